/*
 * Gives list rows and other cards a shared look: a RelativeLayout holding one rounded, slightly
 * raised LinearLayout that subclasses fill with their own views. It also offers horizontal
 * slide-out animations and a helper for round icon buttons. The constructor builds container
 * before any subclass code runs, so subclasses can add children to it and reuse innerPadding and
 * cornerRadius for their own spacing.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.icons.Icon;
import app.icons.IconTextView;

import app.core.Animations;
import app.core.Dimens;
import app.core.ThemeColors;

public abstract class BaseCard extends RelativeLayout {
    protected final int innerPadding;
    protected final int cornerRadius;
    protected final LinearLayout container;

    /**
     * Builds a 45 dp icon button in the theme's darkest font color on the back color; it is
     * static, so callers need no card instance.
     */
    public static IconTextView createIconButton(Context context, Icon symbol){
        IconTextView infoButton;
        infoButton = new IconTextView(context);
        infoButton.setForeground(ThemeColors.getFontColorDarkest());
        infoButton.setBackground(ThemeColors.getBackColor());
        infoButton.setSize(Dimens.dpToPx(context, 45));
        infoButton.setSymbol(symbol);
        return infoButton;
    }

    protected void slideOut(){
        float from = this.getTranslationX();
        // The target is twice the measured width to the left, e.g. a 400 px card ends at -800 px;
        // a card not yet measured has width 0, so it animates to translation 0.
        float to = this.getMeasuredWidth()*-2f;
        Animations.animateTranslation(this, from, to, 500, 300);
    }

    protected void slideOutRight(){
        float from = this.getTranslationX();
        float to = this.getMeasuredWidth()*2f;
        Animations.animateTranslation(this, from, to, 500, 300);
    }

    public BaseCard(Context context, int orientation){
        super(context);
        innerPadding = Dimens.dpToPx(context, 5);
        cornerRadius = Dimens.dpToPx(context, 3);
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05f));
        gradientDrawable.setCornerRadius(cornerRadius);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(innerPadding, cornerRadius, innerPadding, innerPadding);
        container = new LinearLayout(context);
        container.setOrientation(orientation);
        container.setLayoutParams(layoutParams);
        container.setBackground(gradientDrawable);
        container.setClipToPadding(false);
        container.setElevation(cornerRadius);
        this.addView(container);
    }
}
