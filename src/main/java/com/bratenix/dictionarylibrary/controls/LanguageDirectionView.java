/*
 * Shows a translation direction as "source → target" and lets the user reverse it with one tap
 * anywhere on the row. The two language names and the two Language fields change together through
 * setFromLanguage and setToLanguage. setLanguages and swapLanguages then report the new pair once
 * to the DirectionChangeListener. Both languages should be set with setLanguages before the row is
 * tapped or swapLanguages or swapIfLanguageChanged is called, since those read and rename the
 * current pair.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icons.Icon;
import app.icons.IconTextView;

import app.core.Dimens;
import app.core.ThemeColors;

import app.listeners.DirectionChangeListener;

import app.language.Language;

public class LanguageDirectionView extends LinearLayout {
    private final TextView fromText;
    private final TextView toText;

    private Language fromLanguage;
    private Language toLanguage;

    private DirectionChangeListener directionListener;

    public LanguageDirectionView(Context context){
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 2 and each name at weight 1 and width 0, the two names split the
        // width left over after the arrow equally, keeping the arrow in the middle.
        setWeightSum(2f);
        LinearLayout.LayoutParams fromParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fromParams.gravity=Gravity.CENTER_VERTICAL;
        fromParams.weight=1f;
        fromParams.width=0;
        fromText = new TextView(context);
        fromText.setTextSize(21);
        fromText.setTextColor(ThemeColors.WHITE);
        fromText.setTypeface(null, Typeface.BOLD);
        fromText.setLayoutParams(fromParams);
        // Right-aligning the source name and left-aligning the target name keeps both names
        // pressed against the arrow.
        fromText.setGravity(Gravity.RIGHT);
        fromText.setMaxLines(1);

        toText = new TextView(context);
        toText.setTextSize(21);
        toText.setTextColor(ThemeColors.WHITE);
        toText.setTypeface(null, Typeface.BOLD);
        // toText reuses fromParams, so it gets the same weight, zero width and vertical centering.
        toText.setLayoutParams(fromParams);
        toText.setGravity(Gravity.LEFT);
        toText.setMaxLines(1);

        LinearLayout.LayoutParams paramsArrow = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsArrow.setMargins(Dimens.dpToPx(context, 10), 0, Dimens.dpToPx(context, 10), 0);
        paramsArrow.gravity = Gravity.CENTER_VERTICAL;
        TextView arrowText = new TextView(context);
        // The arrow is a glyph drawn with the icon typeface, not an image.
        arrowText.setTypeface(IconTextView.loadTypeface(context));
        arrowText.setText(Icon.ArrowRight.glyph);
        arrowText.setTextSize(21);
        arrowText.setIncludeFontPadding(false);
        arrowText.setGravity(Gravity.TOP);
        arrowText.setTextColor(ThemeColors.WHITE);
        arrowText.setLayoutParams(paramsArrow);

        addView(fromText);
        addView(arrowText);
        addView(toText);

        // ===== Click => Swap =====
        this.setOnClickListener(view -> onSwapClicked(view));
    }

    /**
     * Swap languages when layout is clicked.
     */
    private void onSwapClicked(View v) {
        swapLanguages();
    }

    /**
     * Notify listener that direction has changed.
     */
    private void notifyDirectionChanged() {
        // Stays silent until a listener exists and both languages are set.
        if (directionListener != null && fromLanguage != null && toLanguage != null) {
            directionListener.onDirectionChanged(fromLanguage, toLanguage);
        }
    }

    private void setFromLanguage(Language fromLanguage) {
        this.fromLanguage = fromLanguage;
        fromText.setText(fromLanguage.getName());
    }

    private void setToLanguage(Language toLanguage) {
        this.toLanguage = toLanguage;
        toText.setText(toLanguage.getName());
    }

    /**
     * Set both languages at once and notify listener.
     */
    public void setLanguages(Language fromLanguage, Language toLanguage) {
        setFromLanguage(fromLanguage);
        setToLanguage(toLanguage);
        notifyDirectionChanged();
    }

    /**
     * Swaps fromLanguage and toLanguage. Triggers listener callback.
     */
    public void swapLanguages() {
        // fromLanguage is saved first because setFromLanguage overwrites it; the listener hears
        // only the final pair, never the half-swapped state.
        Language temp = fromLanguage;
        setFromLanguage(toLanguage);
        setToLanguage(temp);
        notifyDirectionChanged();
    }

    public void swapIfLanguageChanged(String fromLanguageCode){
        // fromLanguage must be set. If the current source has code "en" and "de" is passed, the
        // pair is swapped; passing "en" leaves it alone. The code is never compared with
        // toLanguage.
        if(!fromLanguage.getCode().equals(fromLanguageCode)){
            swapLanguages();
        }
    }

    public Language getFromLanguage() {
        return fromLanguage;
    }

    public Language getToLanguage() {
        return toLanguage;
    }

    /**
     * Optional: set a DirectionChangeListener.
     */
    public void setDirectionChangedListener(DirectionChangeListener listener) {
        this.directionListener = listener;
    }
}
