/*
 * A borderless icon view: a TextView that draws glyphs in a shared icon font, is squared by
 * setSize, and rescales its text whenever its height changes. It keeps separate normal, pressed
 * and disabled colors. The touch listener switches to the pressed pair on down and back on up or
 * cancel, and setEnabled chooses the normal or the disabled pair. The other icon views in this
 * package share the static typeface cache.
 */
package app.icons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.core.ThemeColors;

public class IconTextView extends TextView {

    /**
     * Shared by every icon view; loaded on the first request and kept afterwards.
     */
    private static Typeface typeface;

    /**
     * Taken from the initial transparent background and final, so setBackground never changes what
     * a disabled view shows.
     */
    private final int disabledBackgroundColor;
    private int pressedBackgroundColor;
    private int pressedForegroundColor;
    private int backgroundColor = ThemeColors.TRANSPARENT;
    private int foregroundColor = ThemeColors.getFontColor();
    private int disabledForegroundColor;

    public IconTextView(Context context) {
        super(context);
        // With these defaults a press has no visible effect: the pressed background equals the
        // transparent background and the pressed foreground equals the default font color, until
        // the pressed setters are called.
        disabledBackgroundColor = backgroundColor;
        disabledForegroundColor = ThemeColors.withAlpha(63, foregroundColor);
        pressedBackgroundColor = disabledBackgroundColor;
        pressedForegroundColor = ThemeColors.getFontColor();
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        setTypeface(loadTypeface(context));
        setTextColor(foregroundColor);
        setBackgroundColor(backgroundColor);
        setOnTouchListener((view, event) -> handleTouch(view, event));
    }

    /**
     * Only the first call's context is used to read the asset. Later calls return the cached
     * instance whatever context they pass.
     */
    public static Typeface loadTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/seguisym.ttf");
        }
        return typeface;
    }

    /**
     * Returning false leaves the event to TextView's own handling, so clicks are still delivered.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(pressedBackgroundColor);
            setTextColor(pressedForegroundColor);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setTextColor(foregroundColor);
            setBackgroundColor(backgroundColor);
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Keeps the glyph proportional to the laid-out height, so 70 px gives 40 px text. Each
        // layout size change replaces any text size set earlier.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 1.75f);
    }

    /**
     * An overload that takes a color int, separate from View.setBackground(Drawable).
     */
    public void setBackground(int color) {
        backgroundColor = color;
        if (isEnabled()) {
            setBackgroundColor(color);
        }
    }

    public void setDisabledForeground(int color) {
        disabledForegroundColor = color;
        if (!isEnabled()) {
            setTextColor(color);
        }
    }

    @Override
    public void setEnabled(boolean value) {
        if (value == isEnabled()) {
            return;
        }
        super.setEnabled(value);
        setBackgroundColor(value ? backgroundColor : disabledBackgroundColor);
        setTextColor(value ? foregroundColor : disabledForegroundColor);
    }

    public void setForeground(int color) {
        foregroundColor = color;
        setTextColor(color);
    }

    /**
     * Used from the next ACTION_DOWN onward; nothing is repainted now.
     */
    public void setPressedBackground(int color) {
        pressedBackgroundColor = color;
    }

    public void setPressedForeground(int color) {
        pressedForegroundColor = color;
    }

    /**
     * Width and height are set to the same value so the view is square.
     */
    public void setSize(int height) {
        setWidth(height);
        setHeight(height);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 1.75f);
    }

    public void setSymbol(Icon symbol) {
        setText(symbol.glyph);
    }
}
