/*
 * Draws one clickable tile with a themed background, holding an icon glyph, a label and an
 * optional count in a horizontal row. The known flag is fixed when the tile is built and tells the
 * page which word set the tile stands for. Text sizes come from a 42dp height: glyph height/1.75,
 * label /2.5 and count /3.75, so at 84px these are 48, 33.6 and 22.4px.
 */
package com.bratenix.dictionarylibrary.training;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

public class WordItemView extends RelativeLayout {

    private final TextView titleView;
    private final TextView meaningView;
    private final TextView countView;
    public final boolean known;

    public void setSymbol(Icon symbol) {
        // The glyph shows as an icon only because titleView uses the icon typeface set in the
        // constructor.
        titleView.setText(symbol.glyph);
    }

    public WordItemView(Context context, boolean known) {
        super(context);
        this.known = known;

        this.setClickable(true);

        this.setBackgroundColor(ThemeColors.getThemeColor());

        // This 5dp value is used as the top and bottom margin of the row and as the left and right
        // margin of the icon.
        final int dpVal = Dimens.dpToPx(context, 5);

        int height = Dimens.dpToPx(context, 42);

        // set layout params

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rParams.setMargins(0, dpVal, 0, dpVal);

        // set root layout
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setLayoutParams(rParams);
        addView(rootLayout);

        // create icon view

        LinearLayout.LayoutParams iconWrapperParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconWrapperParams.setMargins(dpVal, 0, dpVal, 0);
        iconWrapperParams.gravity = Gravity.CENTER_VERTICAL;

        titleView = new TextView(context);

        titleView.setTypeface(IconTextView.loadTypeface(context));

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) height / 1.75f);
        int textColor = ThemeColors.WHITE;
        titleView.setTextColor(textColor);
        titleView.setLayoutParams(iconWrapperParams);

        rootLayout.addView(titleView);

        // create text views
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        textParams.gravity = Gravity.CENTER_VERTICAL;

        meaningView = new TextView(context);
        meaningView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) height / 2.5f);
        meaningView.setTextColor(textColor);
        meaningView.setSingleLine(true);
        meaningView.setLayoutParams(textParams);

        rootLayout.addView(meaningView);

        // *********************** Item Count **************************//
        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) height / 3.75f);
        // The count always stays dim grey at alpha 150, the same color unselected text uses;
        // setIsSelected does not change it.
        countView.setTextColor(Color.argb(150, 230, 230, 230));
        countView.setSingleLine(true);
        countView.setLayoutParams(textParams);

        rootLayout.addView(countView);

    }

    /**
     * A negative count clears the text, and any other value is shown in brackets, for example 7
     * becomes "(7)".
     */
    void setCount(int count) {
        if (count < 0) {
            countView.setText("");
        } else {
            countView.setText("(" + count + ")");
        }
    }

    /**
     * Selected tiles use the theme color with white text, and unselected tiles use the dark theme
     * color with dim grey text.
     */
    public void setIsSelected(boolean isSelected) {
        if (isSelected) {

            this.setBackgroundColor(ThemeColors.getThemeColor());
            titleView.setTextColor(ThemeColors.WHITE);
            meaningView.setTextColor(ThemeColors.WHITE);
        } else {
            this.setBackgroundColor(ThemeColors.getThemeColorDark());
            titleView.setTextColor(Color.argb(150, 230, 230, 230));
            meaningView.setTextColor(Color.argb(150, 230, 230, 230));

        }
    }

    public void setText(String text) {
        meaningView.setText(text);
    }

}
