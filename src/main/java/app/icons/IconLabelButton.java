/*
 * Builds a rounded-corner horizontal button that holds an icon glyph and a single-line label, with
 * the icon on the left or, on request, on the right. Its sizes and margins derive from a 5 dp
 * corner radius and a 49 dp reference height. On press the touch listener darkens the background
 * and scales the view; the font keeps its color because the pressed font color equals the font
 * color. Disabling switches to a fixed grey placeholder background and a disabled foreground. That
 * foreground is derived from the font color unless it has been set explicitly.
 */
package app.icons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Animations;
import app.core.Dimens;
import app.core.ThemeColors;

public class IconLabelButton extends LinearLayout {

    private final GradientDrawable backgroundDrawable;
    private final TextView iconView;
    private final TextView labelView;
    /**
     * A fixed, semi-transparent grey used as the background whenever the button is disabled.
     * setBackColor does not change it.
     */
    private final int placeholderColor = Color.argb(180, 120, 120, 120);
    private int backColor = ThemeColors.getThemeColor();
    private int fontColor = ThemeColors.WHITE;
    private int disabledForegroundColor;
    private int pressedBackColor;
    private int pressedFontColor;
    /**
     * Once this is true, setFontColor stops overwriting the explicitly chosen disabled foreground.
     */
    private boolean disabledForegroundSet = false;

    public IconLabelButton(Context context) {
        this(context, false);
    }

    /**
     * iconToRight only decides the child order and which side gets the wider margin. It is fixed
     * at construction.
     */
    public IconLabelButton(Context context, boolean iconToRight) {
        super(context);

        // Alpha 180 of 255 keeps about 71% of the font color's opacity.
        disabledForegroundColor = ThemeColors.withAlpha(180, fontColor);
        pressedBackColor = ThemeColors.adjustBrightness(backColor, -0.1f);
        pressedFontColor = fontColor;

        int cornerRadius = Dimens.dpToPx(context, 5.0f);
        int height = Dimens.dpToPx(context, 49.0f);

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(backColor);
        backgroundDrawable.setCornerRadius(cornerRadius);

        setOrientation(HORIZONTAL);
        setBackground(backgroundDrawable);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Icon margins, with r as the corner radius: 2r on the outer edge, r on the side facing
        // the label, and 2r above and below. For r = 10 px with the icon on the left this gives
        // 20, 20, 10, 20. Only the icon has vertical margins, so they set the button's height
        // around the glyph.
        params.setMargins(
                iconToRight ? cornerRadius : cornerRadius * 2,
                cornerRadius * 2,
                iconToRight ? cornerRadius * 2 : cornerRadius,
                cornerRadius * 2);

        iconView = new TextView(context);
        iconView.setTextColor(fontColor);
        iconView.setTypeface(IconTextView.loadTypeface(context));
        iconView.setLayoutParams(params);
        // Icon text is height/1.75 and label text is height/2.5, so 98 px gives 56 px and about 39
        // px.
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 1.75f);
        iconView.setIncludeFontPadding(false);
        iconView.setGravity(Gravity.CENTER);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // The label mirrors the icon: r on the side facing the icon, which puts the two 2r apart,
        // and 2r at the outer edge.
        params.setMargins(iconToRight ? cornerRadius * 2 : cornerRadius, 0, iconToRight ? cornerRadius : cornerRadius * 2, 0);

        labelView = new TextView(context);
        labelView.setTextColor(fontColor);
        labelView.setLayoutParams(params);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2.5f);
        labelView.setSingleLine();
        labelView.setIncludeFontPadding(false);

        // In a horizontal LinearLayout the child order is the left-to-right order.
        if (iconToRight) {
            addView(labelView);
            addView(iconView);
        } else {
            addView(iconView);
            addView(labelView);
        }

        setOnTouchListener((view, event) -> handleTouch(view, event));
    }

    /**
     * Returning false leaves the event to the normal view handling, so a click listener on the
     * button still runs.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        applyPressState(event);
        return false;
    }

    private void applyPressState(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            backgroundDrawable.setColor(pressedBackColor);
            iconView.setTextColor(pressedFontColor);
            labelView.setTextColor(pressedFontColor);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            iconView.setTextColor(fontColor);
            labelView.setTextColor(fontColor);
            backgroundDrawable.setColor(backColor);
        }
        Animations.applyTouchScale(this, event, 0.97f, 0.97f);
    }

    /**
     * While the button is disabled the placeholder stays visible, and the new color appears on the
     * next setEnabled(true).
     */
    public void setBackColor(int color) {
        backColor = color;
        pressedBackColor = ThemeColors.adjustBrightness(backColor, -0.1f);
        if (isEnabled()) {
            backgroundDrawable.setColor(color);
        }
    }

    /**
     * The explicit color also sets disabledForegroundSet, so later font color changes keep it.
     */
    public void setDisabledForeground(int color) {
        disabledForegroundSet = true;
        disabledForegroundColor = color;
        if (!isEnabled()) {
            iconView.setTextColor(color);
            labelView.setTextColor(color);
        }
    }

    @Override
    public void setEnabled(boolean value) {
        if (value == isEnabled()) {
            return;
        }
        super.setEnabled(value);
        if (value) {
            backgroundDrawable.setColor(backColor);
            iconView.setTextColor(fontColor);
            labelView.setTextColor(fontColor);
        } else {
            // The placeholder is applied regardless of backColor, so every disabled button looks
            // the same grey.
            backgroundDrawable.setColor(placeholderColor);
            iconView.setTextColor(disabledForegroundColor);
            labelView.setTextColor(disabledForegroundColor);
        }
    }

    /**
     * The pressed font color is kept equal to the font color, so a press changes only the
     * background.
     */
    public void setFontColor(int color) {
        fontColor = color;
        pressedFontColor = color;
        if (!disabledForegroundSet) {
            disabledForegroundColor = ThemeColors.withAlpha(180, color);
        }
        iconView.setTextColor(color);
        labelView.setTextColor(color);
    }

    /**
     * Only rescales the text, and the height then follows from the text plus the icon's fixed
     * vertical margins. For example, 100 gives a 40 px label and an icon of about 57 px.
     */
    public void setSize(int height) {
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2.5f);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 1.75f);
    }

    public void setSymbol(Icon symbol) {
        iconView.setText(symbol.glyph);
    }

    public void setText(String text) {
        labelView.setText(text);
    }
}
