/*
 * Overlay panel that lists the words a sound was generated from, each as a card with the word and
 * its translation. show stores the SoundInfo, shows the panel, then sets a new WordAdapter over
 * the info's word entries. Entries saved without text are filled in as rows are drawn, from the
 * training, phrase or favorites database picked by the info's source type, so the text side is in
 * the primary language. Each row adds a German article and a word-type note where available, and
 * hides itself while its text or translation is missing.
 */
package app.sounds;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dialog.OverlayPanel;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.language.Language;
import app.listeners.DictionaryLookup;
import app.phrase.edit.PhraseDatabaseHelper;
import app.phrase.edit.PhraseItem;

class TranslationPopup extends OverlayPanel {

    private final ListView wordList;
    private SoundInfo soundInfo;

    TranslationPopup(Context _appContext) {
        super(_appContext);

        createCloseButton();

        int radius = Dimens.dpToPx(context, 10f);
        int shadow = Dimens.dpToPx(context, 5f);

        int backPanelColor = ThemeColors.getBackColor();
        GradientDrawable backPanelShape = new GradientDrawable();
        backPanelShape.setColor(backPanelColor);
        backPanelShape.setCornerRadius(radius);

        RelativeLayout.LayoutParams backPanelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are 5dp at the sides, 50dp at the top and 10dp at the bottom.
        backPanelParams.setMargins(shadow, radius * 5, shadow, radius);
        backPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout backPanel = new RelativeLayout(context);
        backPanel.setBackground(backPanelShape);
        backPanel.setLayoutParams(backPanelParams);
        backPanel.setElevation(shadow);

        getContainer().addView(backPanel);

        RelativeLayout.LayoutParams listParams  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        listParams.setMargins(radius, radius, radius, radius);

        wordList = new ListView(context);
        wordList.setLayoutParams(listParams);
        wordList.setDividerHeight(0);
        backPanel.addView(wordList);
    }

    private void populateList() {
        wordList.setAdapter(new WordAdapter(context, soundInfo));
    }

    /**
     * The adapter is made after super.show and again on every call, so a reused popup shows the
     * new info.
     */
    public void show(View showWhere, SoundInfo info) {
        soundInfo = info;

        super.show(showWhere);

        populateList();
    }

    private static class WordAdapter extends android.widget.ArrayAdapter {

        private final ArrayList items;
        private final Context context;
        private final SoundInfo info;
        private final String sourceLanguage;
        private final String targetLanguage;

        WordAdapter(Context _context, SoundInfo _info) {
            // The adapter is backed by getWords, and getView also reads the entries it draws from
            // getWords.
            super(_context, android.R.layout.simple_spinner_dropdown_item, _info.getWords());

            this.context = _context;
            this.items = _info.getWords();
            this.info = _info;
            // The languages are read once, when the adapter is built; the primary language decides
            // which side of a stored pair becomes the text.
            this.sourceLanguage = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();
            this.targetLanguage = AdScaffold.getAdConfig().getSelectedLanguage().getCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordRowView rowView;
            // The cast holds because this adapter only ever creates WordRowView rows.
            if (convertView == null) {
                rowView = new WordRowView(context);
            } else {
                rowView = (WordRowView) convertView;
            }

            final SoundInfo.WordEntry item = (SoundInfo.WordEntry) items.get(position);

            // Entries saved without text are filled in from the list they were generated from
            if (item.getText() == null) {
                // Source type picks the database: 0 training, 1 phrases, 2 favorites. Other values
                // leave the entry empty, so its row stays hidden. Found values are stored on the
                // entry, so later draws skip the lookup; an item that is not found is looked up
                // again on the next draw.
                switch (info.getSourceType()) {
                    case 0: { // training list
                        TrainingDbHelper dbHelper = TrainingDbHelper.getInstance(context);
                        TrainingItem trainingItem = dbHelper.getItemById(item.getId());
                        if (trainingItem != null) {
                            item.setSourceLanguage(sourceLanguage);

                            // When the primary language is the item's first language, word1 is the
                            // text and word2 the translation; otherwise they swap, so primary "en"
                            // with a "de"/"en" pair shows word2 as the text.
                            if (sourceLanguage.equals(trainingItem.getLangCode1())) {
                                item.setText(trainingItem.getWord1());
                                item.setTranslation(trainingItem.getWord2());
                            } else {
                                item.setText(trainingItem.getWord2());
                                item.setTranslation(trainingItem.getWord1());
                            }
                        }
                    }
                    break;
                    case 1: { // phrases
                        PhraseDatabaseHelper dbHelper = PhraseDatabaseHelper.getInstance(context);
                        PhraseItem phraseItem = dbHelper.findItem(item.getId());
                        if (phraseItem != null) {
                            item.setSourceLanguage(sourceLanguage);

                            if (sourceLanguage.equals(phraseItem.getLangCode1())) {
                                item.setText(phraseItem.getSentence1());
                                item.setTranslation(phraseItem.getSentence2());
                            } else {
                                item.setText(phraseItem.getSentence2());
                                item.setTranslation(phraseItem.getSentence1());
                            }
                        }
                    }
                    break;
                    case 2: { // favorites
                        FavoritesDb dbHelper = FavoritesDb.getInstance(context);
                        FavoriteWord wordItem = dbHelper.findById(item.getId());
                        if (wordItem != null) {

                            item.setSourceLanguage(sourceLanguage);

                            // The stored language is passed through Language.fromCode before it is
                            // compared with the primary code.
                            if (sourceLanguage.equals(Language.fromCode(wordItem.getFromLanguage()).getCode())) {
                                item.setText(wordItem.getWord());
                                item.setTranslation(wordItem.getMeaning());
                            } else {
                                item.setText(wordItem.getMeaning());
                                item.setTranslation(wordItem.getWord());
                            }
                        }
                    }
                    break;
                }
            }

            // The row is bound even when no text was found; bind then hides it.
            rowView.bind(item);

            return rowView;
        }
    }

    private static class WordRowView extends BaseCard {

        private final TextView wordView;
        private final TextView translationView;
        private final Context context;

        private WordRowView(Context _context) {
            super(_context, 1);

            this.context = _context;

            LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both text views share this params object, so each gets double padding on the left
            // and single padding elsewhere.
            wordParams.setMargins(innerPadding * 2, innerPadding, innerPadding, innerPadding);

            wordView = new TextView(_context);
            wordView.setTextSize(Prefs.getFontSize());
            wordView.setTextColor(ThemeColors.getFontColor());
            wordView.setLayoutParams(wordParams);

            container.addView(wordView);

            translationView = new TextView(_context);
            translationView.setTextSize(Prefs.getFontSize());
            translationView.setTextColor(ThemeColors.getFontColor());
            translationView.setLayoutParams(wordParams);

            container.addView(translationView);
        }

        /**
         * A row missing text or translation goes INVISIBLE, which keeps its height in the list
         * instead of collapsing it.
         */
        private void bind(SoundInfo.WordEntry item) {
            if (item.getText() != null && item.getTranslation() != null) {
                setVisibility(View.VISIBLE);

                String originalWord = item.getText();
                String originalWordArticle = null;
                String targetWordTypeName = null;

                // German words get their article put directly before them, so any space has to
                // come from the article string itself.
                if ("de".equals(item.getLanguage()))
                    originalWordArticle = DatabaseHelper.getDeArticle(context, originalWord);

                if (DictionaryLookup.isAvailable(item.getLanguage()))
                    targetWordTypeName = DictionaryLookup.lookup(context, originalWord, new Language(item.getLanguage()));

                String text = (originalWordArticle == null? "": originalWordArticle) + originalWord +
                        (targetWordTypeName != null? "\t\t" + targetWordTypeName: "");

                SpannableString ss = new SpannableString(text);
                if (originalWordArticle != null)
                    ss.setSpan(new ForegroundColorSpan(ThemeColors.getFontColorDark()), 0, originalWordArticle.length(), 0);

                if (targetWordTypeName != null) {
                    // The note's span starts after the article, the word and the two tab
                    // characters: article "der " (4) and word "Hund" (4) give start 10, so the
                    // tabs themselves get no style.
                    int start = (originalWordArticle == null? 0: originalWordArticle.length()) + originalWord.length() + 2;
                    ss.setSpan(new ForegroundColorSpan(ThemeColors.getFontColorDark()), start, ss.length(), 0);
                    ss.setSpan(new StyleSpan(Typeface.ITALIC), start, ss.length(), 0);
                    // The word-type note is drawn darker, in italic and at 80% size.
                    ss.setSpan(new RelativeSizeSpan(0.8F), start, ss.length(), 0);
                }

                wordView.setText(ss);

                translationView.setText(item.getTranslation());

            } else {
                setVisibility(View.INVISIBLE);
            }
        }
    }
}
