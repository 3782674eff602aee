/*
 * Shows one example sentence for a dictionary entry, with its translation below it and each
 * whole-word occurrence of the entry's label coloured and bolded. The entry's titles act as keys:
 * showNextSample moves through them in a cycle, loads the sentence in the entry's source language
 * and in its alternate language, and shows both. highlightMatch marks only matches that are
 * standalone words. When the entry has more than one title, a refresh button on the right steps to
 * the next sample, and the first view in a list also gets a header label.
 */
package com.bratenix.dictionarylibrary.controls;

import app.catalog.HashedPair;
import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

import app.language.Language;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExampleView extends RelativeLayout {
    private final Context context;
    private final TextView sentenceView, translationView;
    private final ItemDetails result;
    /**
     * Position in result.getTitles() of the sample being shown; it starts at -1 so the
     * constructor's first showNextSample call lands on index 0.
     */
    private int sampleIndex = -1;

    public ExampleView(Context context, ItemDetails result, boolean isFirst){
        super(context);
        this.context = context;
        this.result = result;

        int padding = Dimens.dpToPx(context, 5);

        // adjust container
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The 30dp right margin equals the refresh button's size (padding * 6), so the text column
        // does not run under the button.
        params.setMargins(padding * 3, 0, padding * 6, 0);

        // header and label
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        addView(layout);

        if (isFirst){

            TextView headerLabel = new TextView(context);
            headerLabel.setTextSize(Prefs.getFontSize());
            headerLabel.setTextColor(ThemeColors.getThemeColor());
            headerLabel.setText(Strings.get(context, "Samples") + ":");
            headerLabel.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            headerLabel.setAlpha(0.9f);
            layout.addView(headerLabel);
        }

        ViewGroup.MarginLayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params2.setMargins(0, padding, 0, 0);

        sentenceView = new TextView(context);
        sentenceView.setTextColor(ThemeColors.getFontColor());
        // Sentence text is 3 points below the user's font size and the translation 4 below, so the
        // translation reads as secondary.
        sentenceView.setTextSize(Prefs.getFontSize() - 3);
        sentenceView.setLayoutParams(params2);
        sentenceView.setTextIsSelectable(true);
        layout.addView(sentenceView);


        ViewGroup.MarginLayoutParams params3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params3.setMargins(0, padding / 2, 0, padding);

        translationView = new TextView(context);
        translationView.setTextColor(ThemeColors.getFontColorDark());
        translationView.setTextSize(Prefs.getFontSize() - 4);
        translationView.setLayoutParams(params3);
        translationView.setTextIsSelectable(true);
        layout.addView(translationView);

        // Both text views must exist before this call, because it writes into them.
        showNextSample();

        // refresh button
        if (result.getTitles().length > 1) {
            RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            refreshParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // When the header label is present the button moves further down (30dp rather than
            // 10dp) so it lines up with the sentence and not the header.
            refreshParams.setMargins(0, padding * (isFirst? 6: 2), 0, 0);

            IconTextView refreshButton = new IconTextView(context);
            refreshButton.setSymbol(Icon.Refresh);
            refreshButton.setSize(padding * 6);
            refreshButton.setForeground(ThemeColors.getBackColorDarker());
            refreshButton.setLayoutParams(refreshParams);
            refreshButton.setOnClickListener(v -> this.onRefreshClicked(v));
            addView(refreshButton);
        }
    }

    /**
     * Wraps to 0 after the last title, so repeated taps cycle forever. If either lookup returns
     * null, that view keeps its previous text.
     */
    private void showNextSample() {
        sampleIndex++;
        if (sampleIndex >= result.getTitles().length) {
            sampleIndex = 0;
        }

        String title = result.getTitles()[sampleIndex];
        HashedPair sample = DatabaseHelper.getSentence(context, result.getItem().getSource().getCode(), title);
        HashedPair tran = DatabaseHelper.getSentence(context, result.getItem().getAltSource().getCode(), title);
        if (sample != null) {
            sentenceView.setText(highlightMatch(sample.getTail(), result.getItem().getLabel(), result.getItem().getSource()));
        }
        if (tran != null) {
            translationView.setText(tran.getTail());
        }
    }

    /**
     * Finds matches without regard to case using the source language's locale, then skips any
     * match that has a letter right before or after it. Example: full "Cat scatters", matcher
     * "cat": the match at 0 is followed by a space, so 0..3 is styled. The next search from 3
     * finds 5 inside "scatters", where 's' comes before it. That sets skipped, so the search
     * resumes from 6, finds nothing and stops.
     */
    private SpannableString highlightMatch(String full, String matcher, Language source) {

        SpannableString text2 = new SpannableString(full);
        boolean skipped = false;
        String searchText = full.toLowerCase(source.getLocale());
        String searchKey = matcher.toLowerCase(source.getLocale());
        int currentIndex = 0;
        int lastIndex = 0;
        do {
            // Once currentIndex reaches the last character, the search stops.
            if (currentIndex  < searchText.length() - 1){
                lastIndex = searchText.indexOf(searchKey, currentIndex + (skipped? 1: 0));
                skipped = false;
            }
            else {
                lastIndex = -1;
            }

            if (lastIndex == -1)
            {
                text2.setSpan(null, currentIndex, full.length(), 0);
                break;
            }

            text2.setSpan(null, currentIndex, lastIndex, 0);

            // keep current index for next search
            currentIndex = lastIndex + searchKey.length();

            // is in the middle of a word?
            if ((lastIndex > 0 && Character.isLetter(searchText.charAt(lastIndex - 1))) ||
                    (currentIndex < searchText.length() && Character.isLetter(searchText.charAt(currentIndex)))){
                // Rewinding to the rejected match and setting skipped makes the next search start
                // one character later, so the same spot is not found again.
                currentIndex = lastIndex;
                skipped = true ;
                continue;
            }
            text2.setSpan(new ForegroundColorSpan(ThemeColors.getThemeColor()), lastIndex, lastIndex + searchKey.length(), 0);
            text2.setSpan(new StyleSpan(Typeface.BOLD), lastIndex, lastIndex + searchKey.length(), 0);

        } while(true);

        return text2;
    }

    private void onRefreshClicked(View view){
        showNextSample();
    }
}
