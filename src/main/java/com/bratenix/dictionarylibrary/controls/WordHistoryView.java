/*
 * Shows a themed card with a random word and, optionally, a random phrase, rebuilding that content
 * each time it is attached to a window or briefly tapped. rebuild reads two preference flags: the
 * word status chooses no word, a random dictionary word or a random favorite, and the phrase
 * status decides whether a separator and a phrase summary follow. A touch held for more than a
 * second instead adds the word shown to favorites and shows a confirmation. All content lives in
 * listContainer, whose first child is the word item when one is shown.
 */
package com.bratenix.dictionarylibrary.controls;

import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.catalog.PartOfSpeechNames;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.dialog.AnimatedMessage;

import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;

import app.icons.Icon;

import app.listeners.DictionaryLookup;

import app.phrase.edit.PhraseDatabaseHelper;
import app.phrase.edit.PhraseItem;

import app.language.Language;

import shapes.Segment;
import shapes.ViewFactory;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WordHistoryView extends RelativeLayout {
    private final LinearLayout listContainer;
    /**
     * Time of the last ACTION_DOWN in milliseconds; handleTouch pushes it far ahead to mark a long
     * press as already handled.
     */
    private long lastTouchTime = 0;
    final private Context context;

    /**
     * ACTION_DOWN records the time. An ACTION_UP 1 to 999 ms later counts as a tap and rebuilds
     * with new random content. Any later event more than 1000 ms after the down counts as a long
     * press; adding 100000000 ms then makes the elapsed time negative, so no branch fires again
     * until the next ACTION_DOWN. Returning false leaves the event to the view's normal handling.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchTime = System.currentTimeMillis();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                && System.currentTimeMillis() - lastTouchTime < 1000
                && System.currentTimeMillis() - lastTouchTime > 0) {
            rebuild();
        } else if (System.currentTimeMillis() - lastTouchTime > 1000) {
            lastTouchTime += 100000000;
            // The favorite is added only when the first child is a WordItemView with bound content
            // not already stored for that source code and label, so repeated long presses add no
            // duplicate.
            if (listContainer.getChildCount() > 0
                    && listContainer.getChildAt(0) instanceof WordItemView) {
                WordItemView wordView = (WordItemView) listContainer.getChildAt(0);
                ItemDetails content = wordView.getWordContent();
                if (content != null && !FavoritesDb.getInstance(context).hasFavorite(
                        content.getItem().getSource().getCode(),
                        content.getItem().getLabel())) {
                    FavoritesDb.getInstance(context).add(FavoriteWord.fromItem(content.getItem()));
                    AnimatedMessage.showTextWithSymbol(this,
                            Strings.get(context,"addedFavs") + ": " + content.getItem().getLabel(),
                            Icon.Star);
                }
            }
        }
        return false;
    }

    /**
     * Builds a vertical summary of a dictionary item: a white headline with phonetics and any
     * German article, then up to three grey lines from its first sections.
     */
    public static class WordItemView extends LinearLayout {
        private ItemDetails wordContent;

        public void bind(Context context, ItemDetails wordContent) {
            this.wordContent = wordContent;
            // A null content is stored for getWordContent, and the early return keeps any rows
            // built earlier.
            if (wordContent == null) return;
            if (getChildCount() > 0) removeAllViews();

            // Called on every bind, before the headline and section rows are built.
            wordContent.resolveSections(PartOfSpeechNames.getInstance(context));

            LayoutParams wordLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            wordLp.gravity = Gravity.LEFT;
            wordLp.setMargins(0, 0, 0, 5);
            TextView tv = new TextView(context);
            tv.setTextSize(Prefs.getFontSize());
            tv.setTextColor(ThemeColors.WHITE);
            String wordForPhonetic = wordContent.getItem().getLabel();
            // The headline becomes the label, three spaces, then the phonetic text when the lookup
            // finds one.
            String wlt = DictionaryLookup.lookup(context, wordContent.getItem().getLabel(),
                    wordContent.getItem().getSource());
            if(wlt!=null){
                wordForPhonetic += "   "+wlt;
            }
            // For German source items the article is prepended to the whole headline, phonetics
            // included.
            if("de".equals(wordContent.getItem().getSource().getCode())){
                String deArticle = DatabaseHelper.getDeArticle(context, wordContent.getItem().getLabel());
                if(deArticle != null){
                    wordForPhonetic = deArticle + wordForPhonetic;
                }
            }
            tv.setText(wordForPhonetic);
            tv.setLayoutParams(wordLp);
            addView(tv);

            int maxSuggestions = 3;
            // Only the first three sections are examined; type 17 sections are skipped but still
            // use up one of the three, so sections typed 17, 8, 5, 2 yield lines for the 8 and 5
            // sections only.
            for (int i = 0; i < wordContent.getSections().length && i< maxSuggestions; i++) {
                if(wordContent.getSections()[i].getPartOfSpeech()==17)// skip grammar words
                    continue;
                LayoutParams subLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                subLp.gravity = Gravity.LEFT;
                TextView suggestionLabel = new TextView(context);
                suggestionLabel.setTextSize(Prefs.getFontSize() - 2);
                suggestionLabel.setTextColor(ThemeColors.LIGHT_GREY);
                suggestionLabel.setSingleLine(true);
                StringBuilder sb = new StringBuilder();
                // A non-blank section word is shown in parentheses before the form.
                if(wordContent.getSections()[i].getWord() != null && !wordContent.getSections()[i].getWord().trim().isEmpty()){
                    sb.append("(");
                    sb.append(wordContent.getSections()[i].getWord());
                    sb.append(") ");
                }
                // When the alt source is German, type 8 sections get an article looked up from the
                // section's first form.
                if("de".equals(wordContent.getItem().getAltSource().getCode())){
                    if(wordContent.getSections()[i].getPartOfSpeech() == 8){
                        String deArticle2 = DatabaseHelper.getDeArticle(context, wordContent.getSections()[i].getForms()[0].getText());
                        if(deArticle2 != null){
                            sb.append(deArticle2);
                        }
                    }
                }
                // Every shown section must have at least one form, since index 0 is read without a
                // length check.
                sb.append(wordContent.getSections()[i].getForms()[0].getText());
                // Reuses wlt for the form's phonetic in the alt-source language, appended after
                // three spaces when found.
                wlt = DictionaryLookup.lookup(context, wordContent.getSections()[i].getForms()[0].getText(),
                        wordContent.getItem().getAltSource());
                if(wlt!=null){
                    sb.append("   ");
                    sb.append(wlt);
                }
                suggestionLabel.setText(sb.toString());
                suggestionLabel.setLayoutParams(subLp);
                addView(suggestionLabel);
            }
        }

        ItemDetails getWordContent() {
            return wordContent;
        }

        public WordItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private class SummaryView extends LinearLayout {
        void bindSummary(PhraseItem wordItemDetails) {
            // A null phrase leaves the summary unchanged.
            if (wordItemDetails == null) {
                return;
            }
            if (getChildCount() > 0) {
                removeAllViews();
            }
            LayoutParams phLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            phLp.gravity = Gravity.LEFT;
            TextView mphTv = new TextView(context);
            mphTv.setLayoutParams(phLp);
            mphTv.setTextSize(Prefs.getFontSize());
            mphTv.setTextColor(ThemeColors.WHITE);
            mphTv.setText(wordItemDetails.getSentence1());

            LayoutParams ptLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ptLp.gravity = Gravity.LEFT;
            ptLp.setMargins(0, 5, 0, 0);
            TextView mptTv = new TextView(context);
            mptTv.setLayoutParams(ptLp);
            mptTv.setTextSize(Prefs.getFontSize() - 2);
            mptTv.setTextColor(ThemeColors.LIGHT_GREY);
            mptTv.setText(wordItemDetails.getSentence2());
            // The second sentence is capped at three lines so a long phrase cannot stretch the
            // card.
            mptTv.setMaxLines(3);
            addView(mphTv);
            addView(mptTv);
        }

        public SummaryView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    public void rebuild() {
        // Clears everything first, so each call replaces the card's content rather than adding to
        // it.
        listContainer.removeAllViews();
        // ── Show the single word item ──
        if (Prefs.getRandomWordStatus() > 0) {
            WordItemView wordView = new WordItemView(context);
            listContainer.addView(wordView);
            if(Prefs.getRandomWordStatus() == 1){
                //get a random word
                wordView.bind(context, DatabaseHelper.getRandomWordContent(context));
            }else{
                //get a random favorite
                FavoriteWord wordItemDetails = FavoritesDb.getInstance(context).getRandom();
                // With no favorite available, the word row stays in the list but unbound and
                // empty.
                if(wordItemDetails!=null){
                    wordView.bind(context, DatabaseHelper.getWordContentFor(context, wordItemDetails.getWord(),
                            Language.fromCode(wordItemDetails.getFromLanguage()),
                            Language.fromCode(wordItemDetails.getToLanguage())));
                }
            }
        }
        // ── Separator and random phrase (bar style 1) ──
        if (Prefs.getRandomPhraseStatus() == 1) {
            // The separator is drawn only when something is already above the phrase.
            if (listContainer.getChildCount() > 0) {
                int padding = Dimens.dpToPx(context,10);
                LinearLayout.LayoutParams seplp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                seplp.height = Dimens.dpToPx(context,3);
                // Separator width is the screen width minus listContainer's left and right
                // margins; with 20dp margins at density 2 on a 1080px screen that is 1080 − 80 =
                // 1000px.
                seplp.width = context.getResources().getDisplayMetrics().widthPixels -
                        (((ViewGroup.MarginLayoutParams) listContainer.getLayoutParams()).leftMargin +
                                ((ViewGroup.MarginLayoutParams) listContainer.getLayoutParams()).rightMargin);
                seplp.setMargins(0, padding, 0, 0);
                ViewFactory sep = new ViewFactory(context);
                sep.setColor(Color.argb(180, 250, 250, 250));
                sep.setStrokeWidth(Dimens.dpToPx(context,2));
                // The line runs from x=0 to the full computed width along the top of the separator
                // view.
                sep.setCoordinate(new Segment(0, 0, seplp.width, 0));
                sep.setLayoutParams(seplp);
                listContainer.addView(sep);
            }
            SummaryView summary = new SummaryView(context);
            listContainer.addView(summary);
            summary.bindSummary(PhraseDatabaseHelper.getInstance(context).randomItem());
        }
    }


    public WordHistoryView(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(ThemeColors.getThemeColor());
        // Being clickable makes the view keep receiving the move and up events that follow an
        // ACTION_DOWN, which handleTouch relies on.
        setClickable(true);
        int padding = Dimens.dpToPx(context,20);

        LayoutParams rootLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 20dp side margins and a 10dp bottom margin; rebuild reads the side margins back to size
        // the separator.
        rootLp.setMargins(padding, 0, padding, padding / 2);
        listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setLayoutParams(rootLp);
        addView(listContainer);

        setOnTouchListener(this::handleTouch);
        // Rebuilding on every attach gives fresh random content each time the card is shown again.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                rebuild();
            }
            @Override
            public void onViewDetachedFromWindow(View v) {}
        });
    }
}
