/*
 * A checkbox-style row: a stretching single-line label on the left and a check box glyph on the
 * right, on a rounded background slightly brighter than the theme back color. A click calls
 * toggle, which flips the state, swaps the glyph and notifies the listener. setChecked does the
 * same only when the value actually changes. The touch listener only scales the view, and
 * setEnabled switches the label and icon between the font color and a translucent version of it.
 */
package app.icons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Animations;
import app.core.ThemeColors;

public class ToggleIconView extends LinearLayout implements Checkable {

    private final int checkedColor = ThemeColors.getFontColor();
    /**
     * Alpha 150 of 255 applied to the checked color.
     */
    private final int disabledColor = ThemeColors.withAlpha(150, checkedColor);
    private final TextView textView;
    private final TextView iconView;
    /**
     * Starts unchecked, which matches the empty box glyph set in the constructor. No listener call
     * is made for this initial state.
     */
    private boolean checked = false;
    private OnCheckedChangeListener listener;

    public ToggleIconView(Context context) {
        super(context);

        int margins = Dimens.dpToPx(context, 3.0f);

        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.adjustBrightness(ThemeColors.getBackColor(), 0.05f));
        background.setCornerRadius(Dimens.dpToPx(context, 5.0f));
        setBackground(background);
        setClickable(true);
        setOrientation(HORIZONTAL);

        // MATCH_PARENT with weight 1 lets the label take the remaining width, which pushes the
        // icon to the right edge.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(margins * 3, margins, margins, margins);

        textView = new TextView(context);
        textView.setTextColor(checkedColor);
        textView.setLayoutParams(params);
        // setTextSize(float) uses sp units, so 20 here and 27 for the icon scale with the user's
        // font setting.
        textView.setTextSize(20);
        textView.setSingleLine();
        textView.setIncludeFontPadding(false);
        addView(textView);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(margins, margins * 3, margins * 3, margins * 3);

        iconView = new TextView(context);
        iconView.setTextColor(ThemeColors.getThemeColor());
        iconView.setTypeface(IconTextView.loadTypeface(context));
        iconView.setLayoutParams(params);
        iconView.setTextSize(27);
        iconView.setIncludeFontPadding(false);
        iconView.setGravity(Gravity.CENTER);
        iconView.setText(Icon.CheckBoxEmpty.glyph);
        addView(iconView);

        setOnTouchListener((view, event) -> handleTouch(view, event));
        setOnClickListener(view -> handleClick(view));
    }

    private boolean handleTouch(View view, MotionEvent event) {
        Animations.applyTouchScale(this, event, 0.97f, 0.97f);
        return false;
    }

    private void handleClick(View view) {
        toggle();
    }

    /**
     * Shared by setChecked and toggle. The listener receives the new state after the glyph has
     * changed.
     */
    private void updateState() {
        iconView.setText(checked ? Icon.CheckBoxChecked.glyph : Icon.CheckBoxEmpty.glyph);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean value) {
        // Skipping an equal value keeps the listener from firing when nothing changed.
        if (checked != value) {
            checked = value;
            updateState();
        }
    }

    @Override
    public void setEnabled(boolean value) {
        if (value == isEnabled()) {
            return;
        }
        super.setEnabled(value);
        if (value) {
            iconView.setTextColor(checkedColor);
            textView.setTextColor(checkedColor);
        } else {
            iconView.setTextColor(disabledColor);
            textView.setTextColor(disabledColor);
        }
    }

    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Declared here rather than inherited. Only the label is resized, in sp, and the icon stays at
     * 27 sp.
     */
    public void setTextSize(float fontSize) {
        textView.setTextSize(fontSize);
    }

    @Override
    public void toggle() {
        // Always flips and notifies, unlike setChecked, so each click gives exactly one listener
        // call.
        checked = !checked;
        updateState();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleIconView view, boolean checked);
    }
}
