/*
 * A tappable word chip with a rounded light background and scale-and-fade touch feedback. It also
 * gives a cheap width estimate that ChipFlowLayout uses to wrap rows without measuring.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.Animations;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

public class WordChip extends AppCompatTextView
{
    // 1: in the answer row, -1: in the word bank
    private int location;
    private final int spacing;
    private final int textSize;

    /**
     * Scales to 95% and fades to 0.9 alpha on touch. Returns false so the event still reaches the
     * click listener.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent)
    {
        Animations.applyTouchScale(this, motionEvent, 0.95f, 0.95f);
        Animations.applyTouchAlpha(this, motionEvent, 0.9f);

        return false;
    }

    public int getCalcutedWidth(){
        // Allows half the text size per character plus 11 spacing units, using integer division.
        // Example: 16 px text, 5 characters and 3 px spacing give 8*5 + 33 = 73. Null text counts
        // as one character.
        return (textSize / 2) * (getText() == null ? 1 : getText().length()) + spacing * 11;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public WordChip(Context context) {
        super(context);

        // The font-size preference is converted from dp to pixels and then applied in pixels
        // below.
        textSize = Dimens.dpToPx(context, Prefs.getFontSize());

        spacing = Dimens.dpToPx(context, 3);

        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.getBackColorLight());
        background.setCornerRadius(spacing);

        setGravity(Gravity.CENTER);
        setBackground(background);
        setTextColor(ThemeColors.getFontColor());

        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        setIncludeFontPadding(true);

        setPadding(spacing * 5,spacing, spacing * 5,spacing);

        setOnTouchListener((v, event) -> handleTouch(v, event));
    }
}
