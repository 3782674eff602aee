/*
 * Renders one selectable answer as a rounded, raised horizontal card that holds an icon-font
 * circle and a single-line word. A first click checks the card, and a click on a card that is
 * already checked reports a tap instead. Both events go to an optional ChoiceListener, which is
 * how the owner learns of them. setState sets the text color and size for the Correct, Wrong or
 * Empty result. The checked flag separately decides whether the circle glyph is filled. Touch
 * events only drive a press-scale animation and are not consumed, so clicks still arrive.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Animations;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

// one answer option shown as a card: a circle icon that fills when checked,
// the word beside it, colored by the result and dimmed when disabled.
class AnswerCircleView extends LinearLayout implements Checkable {

    /**
     * Callbacks for the owner. onTapped fires when an already checked card is clicked.
     * onCheckedChanged fires on each check change, with animate true only when the change came
     * from a user click.
     */
    interface ChoiceListener {
        void onTapped(AnswerCircleView view);
        void onCheckedChanged(AnswerCircleView view, boolean isChecked, boolean animate);
    }

    private final TextView symbolView;
    private final TextView labelView;
    private String word;
    private boolean checked = false;
    /**
     * The result shown by the colors, kept apart from the checked flag.
     */
    private AnswerResult state = AnswerResult.Empty;
    private ChoiceListener listener;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
        labelView.setText(word);
        // A new word resets the colors, sizes and the empty glyph, so no earlier result is shown;
        // the checked flag is left as it is.
        setState(AnswerResult.Empty);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setState(AnswerResult state)
    {
        this.state = state;
        switch (state)
        {
            // Correct and Wrong keep the current glyph, so a checked card stays filled. Text sizes
            // are offsets from the user font size: with 16, Correct gives 23, Wrong 18 and Empty
            // 20.
            case Correct:
                labelView.setTextSize(Prefs.getFontSize() + 7.0f);
                symbolView.setTextColor(ThemeColors.GREEN);
                labelView.setTextColor(ThemeColors.GREEN);
                break;
            case Wrong:
                labelView.setTextSize(Prefs.getFontSize() + 2.0f);
                symbolView.setTextColor(ThemeColors.RED);
                labelView.setTextColor(ThemeColors.RED);
                break;
            case Empty:
                symbolView.setText(Icon.CircleEmpty.glyph);
                symbolView.setTextColor(ThemeColors.getFontColor());
                labelView.setTextColor(ThemeColors.getFontColor());
                labelView.setTextSize(Prefs.getFontSize() + 4.0f);
                break;
        }
    }

    public AnswerCircleView(Context context)
    {
        super(context);
        // p (5dp) sets the corner radius and the margins; innerPad (3dp) sets both the elevation
        // and the icon's side padding.
        int p = Dimens.dpToPx(context, 5.0f);
        int innerPad = Dimens.dpToPx(context, 3.0f);

        GradientDrawable w = new GradientDrawable();
        w.setColor(ThemeColors.getBackColorLight());
        w.setCornerRadius(p);
        setBackground(w);

        this.setClipToPadding(false);
        this.setElevation(innerPad);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setClickable(true);

        // -2 is WRAP_CONTENT. Both children share this params object, so each gets a 10dp left
        // margin and 5dp on the other sides.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(p * 2, p, p, p);

        symbolView = new TextView(context);
        symbolView.setTextSize(Prefs.getFontSize() + 10.0f);
        symbolView.setTextColor(ThemeColors.getFontColor());
        symbolView.setTypeface(IconTextView.loadTypeface(context));
        symbolView.setLayoutParams(lp);
        symbolView.setPadding(innerPad, 0, innerPad, 0);
        symbolView.setText(Icon.CircleEmpty.glyph);

        labelView = new TextView(context);
        labelView.setTextSize(Prefs.getFontSize() + 4.0f);
        labelView.setTextColor(ThemeColors.getFontColor());
        labelView.setLayoutParams(lp);
        labelView.setIncludeFontPadding(false);
        labelView.setSingleLine(true);

        this.addView(symbolView);
        this.addView(labelView);

        this.setOnClickListener(v -> handleClick(v));
        this.setOnTouchListener((v, ev) -> handleTouch(v, ev));
    }

    private void handleClick(View v)
    {
        // first tap checks the option, a tap on a checked option reports it
        if (!this.checked)
        {
            // A user click can only set checked to true. Unchecking happens through setChecked or
            // toggle, which report with animate false.
            this.checked = true;
            this.updateCheck(true);
        }
        else if (listener != null)
        {
            listener.onTapped(this);
        }
    }

    private boolean handleTouch(View v, MotionEvent ev)
    {
        Animations.applyTouchScale(this, ev, 0.97f, 0.97f);
        // Returning false lets the event go on to click handling, so the scale effect and the
        // click both happen.
        return false;
    }

    private void updateCheck(boolean animation)
    {
        // The glyph always follows the checked flag, and the listener is told after the glyph has
        // changed.
        symbolView.setText((checked ? Icon.Circle : Icon.CircleEmpty).glyph);
        if (listener != null)
            listener.onCheckedChanged(this, this.checked, animation);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early on an unchanged value avoids a needless onCheckedChanged callback.
        if (this.checked == checked) return;
        this.checked = checked;
        updateCheck(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Dimming to 70% alpha is the only visual sign of the disabled state; a disabled view also
        // gets no clicks, so handleClick does not run.
        labelView.setAlpha(enabled ? 1.0f : 0.7f);
        symbolView.setAlpha(enabled ? 1.0f : 0.7f);
    }

    @Override
    public void toggle() {
        // Unlike setChecked, toggle always flips the flag and always notifies the listener.
        this.checked = !this.checked;
        updateCheck(false);
    }
}
