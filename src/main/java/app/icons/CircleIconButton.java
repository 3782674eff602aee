/*
 * Builds a round, clickable button that shows one icon glyph centered on an oval background. The
 * constructor derives pressed and disabled shades from the base back and font colors. The touch
 * listener switches to the pressed shades on down and back to the base shades on up or cancel, and
 * scales the view throughout the gesture. setBackColor and setFontColor recompute the derived
 * shades and repaint for the current enabled state, so they can be called before or after
 * setEnabled.
 */
package app.icons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Animations;
import app.core.ThemeColors;

public class CircleIconButton extends RelativeLayout {

    /**
     * Kept as a field so that color changes repaint this same oval drawable instead of replacing
     * the background.
     */
    private final GradientDrawable backgroundDrawable;
    private final TextView iconView;
    private int backColor = ThemeColors.getBackColor();
    private int fontColor = ThemeColors.getFontColor();
    private int disabledBackColor;
    private int disabledFontColor;
    private int pressedBackColor;
    private int pressedFontColor;

    public CircleIconButton(Context context) {
        super(context);

        // These are the starting shades: disabled at -0.25 and pressed at -0.15 brightness.
        // setBackColor and setFontColor later derive the disabled shade with -0.35.
        disabledBackColor = ThemeColors.adjustBrightness(backColor, -0.25f);
        disabledFontColor = ThemeColors.adjustBrightness(fontColor, -0.25f);
        pressedBackColor = ThemeColors.adjustBrightness(backColor, -0.15f);
        pressedFontColor = ThemeColors.adjustBrightness(fontColor, -0.15f);

        // Being clickable makes the view's own touch handling claim ACTION_DOWN, so the later UP
        // or CANCEL that restores the base colors reaches the listener.
        setClickable(true);
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(backColor);
        backgroundDrawable.setShape(GradientDrawable.OVAL);
        setBackground(backgroundDrawable);

        // The two centering rules keep the wrap-content glyph in the middle of the circle on both
        // axes.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(CENTER_VERTICAL);

        iconView = new TextView(context);
        iconView.setGravity(Gravity.CENTER);
        iconView.setTypeface(IconTextView.loadTypeface(context));
        iconView.setTextColor(fontColor);
        // Dropping font padding keeps the glyph optically centered instead of offset by the font's
        // ascent and descent space.
        iconView.setIncludeFontPadding(false);
        iconView.setLayoutParams(params);

        addView(iconView);
        setOnTouchListener((view, event) -> handleTouch(view, event));
    }

    /**
     * Android calls an OnTouchListener only while the view is enabled, so pressed colors never
     * overwrite the disabled ones. Returning false leaves the event to the view's normal handling,
     * so click listeners still fire.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            iconView.setTextColor(pressedFontColor);
            backgroundDrawable.setColor(pressedBackColor);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            iconView.setTextColor(fontColor);
            backgroundDrawable.setColor(backColor);
        }
        // Runs for every action, not only down and up, so the scale helper sees the whole gesture,
        // with 0.93 passed for both axes.
        Animations.applyTouchScale(this, event, 0.93f, 0.93f);
        return false;
    }

    public void setBackColor(int color) {
        backColor = color;
        pressedBackColor = ThemeColors.adjustBrightness(color, -0.15f);
        disabledBackColor = ThemeColors.adjustBrightness(backColor, -0.35f);
        backgroundDrawable.setColor(isEnabled() ? backColor : disabledBackColor);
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
        } else {
            backgroundDrawable.setColor(disabledBackColor);
            iconView.setTextColor(disabledFontColor);
        }
    }

    public void setFontColor(int color) {
        fontColor = color;
        pressedFontColor = ThemeColors.adjustBrightness(color, -0.15f);
        disabledFontColor = ThemeColors.adjustBrightness(fontColor, -0.35f);
        iconView.setTextColor(isEnabled() ? fontColor : disabledFontColor);
    }

    /**
     * The size is only a minimum, so a parent may make the view larger. The glyph is half the
     * size, so 96 px gives 48 px text.
     */
    public void setSize(int size) {
        setMinimumWidth(size);
        setMinimumHeight(size);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2f);
    }

    /**
     * The symbol must not be null, because its glyph field is read directly.
     */
    public void setSymbol(Icon symbol) {
        iconView.setText(symbol.glyph);
    }
}
