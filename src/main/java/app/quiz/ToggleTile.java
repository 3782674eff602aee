/*
 * Provides a rounded, checkable text tile used as a card: a click toggles its checked state and a
 * touch plays scale and alpha feedback. Every state change goes through updateAppearance, which
 * restyles the tile and then notifies the single registered listener. The tile also carries the
 * data a board needs to judge a pair: the partner text, a language code and the index of its
 * question.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.Animations;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

public class ToggleTile extends AppCompatTextView implements Checkable {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(ToggleTile view, boolean checked);
    }

    private boolean checked;
    /**
     * Base text size, three below the stored font size; a checked tile shows it two points larger
     * and in bold.
     */
    private float fontSize = Prefs.getFontSize() - 3;
    private final int normalColor = ThemeColors.getThemeColor();
    private final int textColor = ThemeColors.WHITE;
    private final int checkedColor = ThemeColors.withAlpha(175, ThemeColors.getThemeColor());
    private final int disabledColor = Color.argb(111, 111, 111, 111);
    private final GradientDrawable background;
    private ToggleTile.OnCheckedChangedListener onCheckedChangedListener;
    private String couple;
    private String langCode;

    /**
     * Stays -1 until the board assigns a card index.
     */
    private int questionItemIndex = -1;

    public ToggleTile(Context context) {
        super(context);

        int radius = Dimens.dpToPx(context, 3);

        background = new GradientDrawable();
        background.setColor(normalColor);
        // The corner radius is twice the 3 dp value, i.e. 6 dp.
        background.setCornerRadius(radius * 2);

        setGravity(Gravity.CENTER);
        setBackground(background);
        setTextColor(textColor);
        setTextSize(fontSize);
        setIncludeFontPadding(false);

        setOnClickListener(this::handleClick);
        setOnTouchListener(this::handleTouch);
    }

    private void handleClick(View v) {
        toggle();
    }

    private boolean handleTouch(View view, MotionEvent event) {
        Animations.applyTouchScale(this, event, 0.95f, 0.95f);
        Animations.applyTouchAlpha(this, event, 0.9f);
        // Returning false leaves the event to click handling, so the tap still toggles the tile.
        return false;
    }

    private void updateAppearance() {
        float targetFontSize;

        if (checked) {
            background.setColor(checkedColor);
            setTypeface(null, Typeface.BOLD);
            targetFontSize = fontSize + 2;
        } else {
            background.setColor(normalColor);
            setTypeface(null, Typeface.NORMAL);
            targetFontSize = fontSize;
        }
        setTextSize(targetFontSize);

        // The listener runs after restyling, so it sees the new checked state.
        if (onCheckedChangedListener != null)
            onCheckedChangedListener.onCheckedChanged(this, checked);
    }

    public String getCouple() {
        return couple;
    }

    public String getLangCode() {
        return langCode;
    }

    public int getQuestionItemIndex() {
        return questionItemIndex;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only an actual change restyles and notifies; unchecking an unchecked tile does nothing.
        if (this.checked != checked) {
            this.checked = checked;
            updateAppearance();
        }
    }

    public void setCouple(String couple) {
        this.couple = couple;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling resets the normal colour and disabling greys the tile and draws its text at
        // half alpha; the checked colour is not reapplied here.
        if (enabled) {
            background.setColor(normalColor);
            setTextColor(textColor);
        } else {
            background.setColor(disabledColor);
            setTextColor(ThemeColors.withAlpha(128, textColor));
        }

        super.setEnabled(enabled);
    }

    public void setFontSize(float size) {
        this.fontSize = size;
        setTextSize(size);
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setOnCheckedChangedListener(ToggleTile.OnCheckedChangedListener listener) {
        this.onCheckedChangedListener = listener;
    }

    public void setQuestionItemIndex(int index) {
        this.questionItemIndex = index;
    }

    @Override
    public void toggle() {
        // Unlike setChecked, toggle always flips the state and notifies.
        checked = !checked;
        updateAppearance();
    }
}
