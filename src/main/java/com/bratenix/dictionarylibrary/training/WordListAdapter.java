/*
 * Adapts a list of TrainingItem pairs to card rows with favorite, bookmark, delete, info and
 * speech actions, and filters them by word prefix. The list passed to the constructor is both the
 * ArrayAdapter's backing list and visibleWords, so clear and addAll during filtering change what
 * getView reads. allWords keeps a copy of the full set for resets. Row actions write changes
 * straight to TrainingDbHelper and animate the row out. On the next bind, a row is hidden if its
 * item is asked or if its memorized state differs from the adapter's favorites-only mode.
 */
package com.bratenix.dictionarylibrary.training;

import app.catalog.DatabaseHelper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.util.ArrayList;
import java.util.Locale;

import app.icons.Icon;
import app.icons.IconTextView;

import app.dialog.AnimatedMessage;

import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.listeners.Logger;
import app.listeners.TtsHelper;

class WordListAdapter extends ArrayAdapter {

    /**
     * Receives the item of the row whose info button was pressed.
     */
    public interface WordClickListener {
        void onWordClick(TrainingItem pair);
    }

    /**
     * Filters the words by the start of either side.
     */
    private class WordFilter extends Filter {

        /**
         * Keeps items whose first word starts with the query lowercased in the first locale, or
         * whose second word starts with it lowercased in the second. When the query extends a
         * non-empty previous query, only visibleWords is searched: e.g. after "ha" matched two
         * items, "hau" checks only those two instead of the whole list.
         */
        private ArrayList matchWords(String query) {
            final ArrayList filteredWords = new ArrayList();

            // Each side is lowercased with its own language's locale, because case mapping rules
            // differ between languages.
            String word1LowerQuery = query.toLowerCase(firstLocale);
            String word2LowerQuery = query.toLowerCase(secondLocale);

            // narrow the previous result when the query extends the last one
            Iterable<TrainingItem> itemSource =
                    (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery)) ?
                            visibleWords : allWords;

            // check
            for (TrainingItem email : itemSource) {

                // check for word starts with query
                if (email.getWord1().toLowerCase(firstLocale).startsWith(word1LowerQuery) ||
                        email.getWord2().toLowerCase(secondLocale).startsWith(word2LowerQuery))
                    filteredWords.add(email);
            }

            // remember
            lastQuery = query;

            return filteredWords;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields null results, which publishResults treats as no matches,
            // leaving the list empty.
            FilterResults filterResults = null;
            if (constraint != null) {
                // do it
                filteredWords = matchWords(constraint.toString());

                // return
                filterResults = new FilterResults();
                // The same list also stays in the filteredWords field, which publishResults reads
                // instead of results.values.
                filterResults.values = filteredWords;
                filterResults.count = filteredWords.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing empties visibleWords itself, since it is the adapter's backing list; with
            // zero matches the list stays empty instead of reverting to all words.
            clear();
            if (results != null && results.count > 0)
                addAll(filteredWords);
        }
    }

    /**
     * WordRowView: Simple word-row view.
     */
    static class WordRowView extends BaseCard {
        private final Context context;
        private final TextView firstTextView;
        private final TextView secondTextView;
        private final IconTextView deleteButton;
        private final IconTextView bookmarkButton;
        private final IconTextView favoriteButton;
        /**
         * The item currently bound to this recycled row; it is null until the first bind, which is
         * why every click handler checks it.
         */
        private TrainingItem word;

        /**
         * Disables the heart until the next bind, toggles memorized, updates the icon, persists
         * the item and slides the row out, because the new memorized state no longer matches the
         * list the row is shown in.
         */
        private void onFavoriteClick(Context context, View view) {
            favoriteButton.setEnabled(false);

            if (word != null) {
                word.setMemorized(!word.isMemorized());
                favoriteButton.setSymbol(word.isMemorized() ? Icon.Heart : Icon.HeartEmpty);
                favoriteButton.setForeground(word.isMemorized() ? ThemeColors.TRANSLUCENT_RED : ThemeColors.getFontColorDarkest());
                TrainingDbHelper.getInstance(context).updateItem(word);

                slideOutRight();
            }
        }

        /**
         * Toggles the bookmark and persists it; unlike favorite and delete, the row stays in
         * place.
         */
        private void onBookmarkClick(Context context, View view) {
            if (word != null) {
                word.setHasBookmark(!word.hasBookmark());
                bookmarkButton.setSymbol(word.hasBookmark() ? Icon.Bookmark : Icon.BookmarkEmpty);
                bookmarkButton.setForeground(word.hasBookmark() ? ThemeColors.getThemeColor() : ThemeColors.getFontColorDarkest());
                TrainingDbHelper.getInstance(context).updateItem(word);
            }
        }

        /**
         * Deletion takes two clicks: the tag "delete" arms the button and shows a check mark, and
         * the tag "ok" performs the delete. bind resets the tag to "delete", so a recycled row
         * never starts armed.
         */
        private void onDeleteClick(Context context, View view) {
            // 1st state?
            if ("delete".equals(deleteButton.getTag())) {
                deleteButton.setSymbol(Icon.Check);
                deleteButton.setTag("ok");
            } else if ("ok".equals(deleteButton.getTag())) {
                // disable the delete button immediately to prevent further clicks
                deleteButton.setEnabled(false);

                if (word != null) {

                    // check for lists hasn't minimum item count to keep
                    if (!TrainingDbHelper.getInstance(context).deleteItem(word)) {
                        // The item stays, and the button remains disabled until the row is bound
                        // again.
                        AnimatedMessage.showTextWithDuration(this,
                                Strings.get(context, "tooFewWords"),
                                Icon.Exclamation, 3000);
                    } else {
                        // mark as asked so that we not visible anymore
                        word.markAsked();

                        // animate to hide
                        slideOut();

                        Logger.logEvent(context, "WL_removed");
                    }
                }
            }
        }

        /**
         * Forwards the bound item to the listener given to the row's constructor.
         */
        private void onInfoClick(WordClickListener listener, View view) {
            // forward the event
            if (word != null)
                listener.onWordClick(word);
        }

        /**
         * bind: Bind data to the view.
         */
        void bind(TrainingItem pair, boolean onlyMemorized) {
            // Rows are recycled, so bind resets everything a previous item or animation left
            // behind: translation, visibility, button states and the delete tag.
            this.word = pair;

            // Example: in a favorites-only list an item with memorized false is hidden, and in the
            // normal list a memorized item is hidden.
            if (word.isAsked() || onlyMemorized != this.word.isMemorized())
                this.setVisibility(GONE); // hide this row
            else {
                // reset translation
                if (getTranslationX() != 0)
                    setTranslationX(0);

                // set visibility (from hidden in animation)
                if (getVisibility() != View.VISIBLE)
                    setVisibility(VISIBLE);

                // is source direction?
                boolean isFirstLangSource = WordResultList.sourceLang.equals(pair.getLangCode1());
                // The side whose language equals WordResultList.sourceLang goes into the top text,
                // so the display follows the current search direction rather than the storage
                // order.
                if (isFirstLangSource) {
                    // artikel for german words
                    String article = "de".equals(pair.getLangCode1()) ?
                            DatabaseHelper.getDeArticle(context, word.getWord1()) : "";
                    // German words get their article prefixed; a null article from the lookup is
                    // treated as none.
                    firstTextView.setText((article != null ? article : "") + word.getWord1());
                    secondTextView.setText(word.getWord2());
                } else {
                    // de -> artikel
                    String article = "de".equals(pair.getLangCode2()) ?
                            DatabaseHelper.getDeArticle(context, word.getWord2()) : "";
                    firstTextView.setText((article != null ? article : "") + word.getWord2());
                    secondTextView.setText(word.getWord1());
                }

                // setup buttons
                deleteButton.setEnabled(true);
                deleteButton.setSymbol(Icon.TrashBold);
                deleteButton.setTag("delete");

                favoriteButton.setEnabled(true);
                favoriteButton.setSymbol(word.isMemorized() ? Icon.Heart : Icon.HeartEmpty);
                favoriteButton.setForeground(word.isMemorized() ? ThemeColors.TRANSLUCENT_RED : ThemeColors.getFontColorDarkest());

                bookmarkButton.setSymbol(word.hasBookmark() ? Icon.Bookmark : Icon.BookmarkEmpty);
                bookmarkButton.setForeground(word.hasBookmark() ? ThemeColors.getThemeColor() : ThemeColors.getFontColorDarkest());
            }
        }

        /**
         * Builds a vertical card of two rows: heart, first text and bookmark on top, and delete,
         * second text and info below. The listener is captured only for the info button.
         */
        WordRowView(Context context, WordClickListener listener) {
            super(context, LinearLayout.VERTICAL);
            this.context = context;

            // TTS
            View.OnClickListener textClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view tag tells which text was tapped. Each side is spoken only if its
                    // language is supported; otherwise a message is shown instead.
                    if (word != null && view.getTag() != null) {
                        String text, lang;
                        if ("1".equals(view.getTag()) && TtsHelper.isSupportedLanguage(WordResultList.sourceLang)) {
                            text = firstTextView.getText().toString();
                            lang = WordResultList.sourceLang;
                        } else if ("2".equals(view.getTag()) && TtsHelper.isSupportedLanguage(WordResultList.targetLang)) {
                            text = secondTextView.getText().toString();
                            lang = WordResultList.targetLang;
                        } else {
                            AnimatedMessage.showText(WordRowView.this, "This language is not supported.");
                            return;
                        }

                        // speak the text
                        TtsHelper.speak(text, lang);
                    }
                }
            };

            // Obere Zeile: Herz + Text1 + Lesezeichen
            LinearLayout topRowLayout = new LinearLayout(context);
            topRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            topRowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            container.addView(topRowLayout);

            // Herz-Button (zum Favorisieren)
            favoriteButton = createIconButton(context, Icon.HeartEmpty);
            favoriteButton.setOnClickListener(v -> this.onFavoriteClick(context, v));
            topRowLayout.addView(favoriteButton);

            // text1
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Weight 1 lets the text take all the space between the two icons; the same params are
            // reused for the second text.
            textParams.weight = 1; // Nimmt den verfügbaren Platz ein
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textParams.setMargins(this.innerPadding, 0, this.innerPadding, 0);

            firstTextView = new TextView(context);
            firstTextView.setTextSize(Prefs.getFontSize() + 2);
            firstTextView.setTextColor(ThemeColors.getFontColor());
            firstTextView.setLayoutParams(textParams);
            firstTextView.setTag("1");
            firstTextView.setOnClickListener(textClickListener);
            topRowLayout.addView(firstTextView);

            // Lesezeichen-Button
            bookmarkButton = createIconButton(context, Icon.BookmarkEmpty);
            bookmarkButton.setOnClickListener(v -> this.onBookmarkClick(context, v));
            topRowLayout.addView(bookmarkButton);

            // Untere Zeile: Trash + Text2 + Info
            LinearLayout bottomRowLayout = new LinearLayout(context);
            bottomRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomRowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            container.addView(bottomRowLayout);

            // Trash-Button (zum Löschen)
            deleteButton = createIconButton(context, Icon.TrashBold);
            // Starting tag for the two-step delete in onDeleteClick.
            deleteButton.setTag("delete");
            deleteButton.setOnClickListener(v -> this.onDeleteClick(context, v));
            bottomRowLayout.addView(deleteButton);

            // TextView2
            secondTextView = new TextView(context);
            secondTextView.setTextSize(Prefs.getFontSize() + 2);
            secondTextView.setTextColor(ThemeColors.getFontColorDark());
            secondTextView.setLayoutParams(textParams);
            secondTextView.setTag("2");
            secondTextView.setOnClickListener(textClickListener);
            bottomRowLayout.addView(secondTextView);

            // Info-Button
            View btnInfo = createIconButton(context, Icon.Info);
            btnInfo.setOnClickListener(v -> this.onInfoClick(listener, v));
            bottomRowLayout.addView(btnInfo);
        }

    }

    /**
     * Passed to every bind, where it chooses between showing the memorized rows and the
     * non-memorized ones.
     */
    private final boolean favoritesOnly;
    /**
     * Same object as the ArrayAdapter's backing list, so clear and addAll change it, and getView
     * reads from it by position.
     */
    private final ArrayList visibleWords;
    /**
     * Shallow clone of the initial list: the items are shared, so changes such as markAsked show
     * in both lists, but filtering never removes anything from it.
     */
    private final ArrayList allWords;
    private final WordFilter filter = new WordFilter();
    private final Context context;
    private final WordClickListener listener;
    private final Locale firstLocale;
    private final Locale secondLocale;
    private ArrayList filteredWords;
    /**
     * Previous query, which matchWords compares against to decide whether it can narrow the
     * search.
     */
    private String lastQuery;

    /**
     * Filters synchronously on the calling thread by calling performFiltering and publishResults
     * directly, instead of going through the Filter's background filter call; a null or empty
     * query restores the full list.
     */
    public void applyFilter(CharSequence query) {
        if (query != null && query.length() != 0) {

            filter.publishResults(query, filter.performFiltering(query));

        } else
            resetList();
    }

    /**
     * Puts every item from allWords back into the backing list, including items marked asked,
     * which bind then hides.
     */
    public void resetList() {
        clear();
        addAll(allWords);
    }

    /**
     * The ArrayAdapter keeps the given list by reference rather than copying it, so the caller's
     * list changes as the adapter filters.
     */
    WordListAdapter(Context context, ArrayList pairs, boolean favoritesOnly, WordClickListener listener) {
        super(context, android.R.layout.list_content, pairs);

        visibleWords = pairs;
        allWords = (ArrayList) pairs.clone();

        this.context = context;
        this.favoritesOnly = favoritesOnly;
        this.listener = listener;

        // obtain the language locale
        if (allWords.size() > 0) {
            // Locales are taken from the first item only and used for lowercasing every item; an
            // empty list falls back to English.
            firstLocale = new Locale(((TrainingItem) allWords.get(0)).getLangCode1());
            secondLocale = new Locale(((TrainingItem) allWords.get(0)).getLangCode2());
        } else {
            firstLocale = new Locale("en");
            secondLocale = new Locale("en");
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Reuses convertView as a WordRowView and binds the item at this position in visibleWords; a
     * hidden item still occupies its position but its row is shown as GONE.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // create new or reuse existing row
        WordRowView rowView = convertView == null ?
                new WordRowView(context, listener) : (WordRowView) convertView;

        // display data
        rowView.bind((TrainingItem) visibleWords.get(position), favoritesOnly);

        // return the view
        return rowView;
    }
}
