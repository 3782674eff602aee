/*
 * Shows saved words as cards in a ListView and lets the user remove them or narrow the list by
 * prefix. setItems installs a fresh adapter over the given list, and filter rebuilds that list
 * from the adapter's full copy. A delete tap goes to the onDelete callback, and the card leaves
 * the list only if the callback marked the word deleted. Recycled cards are rebound on every
 * getView, which also resets the delete button's confirm state.
 */
package app.dictionary;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Consumer;

import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

/**
 * The saved words as cards: the word, its meaning and a delete button. filter narrows the list to
 * the words or meanings starting with the query.
 */
class WordListView extends ListView {
    /**
     * Expected to remove the word from its store and set its deleted flag.
     */
    private final Consumer<FavoriteWord> onDelete;
    /**
     * With true the delete button asks for a second tap (trash, then check) before deleting.
     */
    private final boolean confirmDelete;
    /**
     * Read when a row is bound, so a new setItems also changes the hints of rows bound later.
     */
    private String fromName = "", toName = "";

    WordListView(Context context, Consumer<FavoriteWord> onDelete, boolean confirmDelete) {
        super(context);
        this.onDelete = onDelete;
        this.confirmDelete = confirmDelete;
        // The cards keep their own margins.
        setDividerHeight(0);
    }

    /**
     * The language names show in place of an empty word or meaning.
     */
    void setItems(ArrayList items, String fromName, String toName) {
        this.fromName = fromName;
        this.toName = toName;
        setAdapter(new WordAdapter(getContext(), items));
    }

    void filter(String query) {
        // Before setItems there is no adapter and the call does nothing.
        if (getAdapter() != null) ((WordAdapter) getAdapter()).applyFilter(query);
    }

    private class WordAdapter extends ArrayAdapter {
        /**
         * words is the list given to the ArrayAdapter, so clear and addAll change it and getView
         * reads the same positions; allWords is the full copy.
         */
        private final ArrayList words, allWords;

        WordAdapter(Context context, ArrayList words) {
            super(context, android.R.layout.simple_list_item_1, words);
            this.words = words;
            // Copied before any filtering, so an empty query can bring every word back.
            allWords = (ArrayList) words.clone();
        }

        void applyFilter(String query) {
            // A null query becomes "", which every word starts with, so the whole list comes back.
            String lowerQuery = query == null ? "" : query.toLowerCase(Locale.ROOT);
            ArrayList matches = new ArrayList();
            for (Object item : allWords) {
                FavoriteWord word = (FavoriteWord) item;
                // Case-insensitive prefix match on word or meaning: "ha" matches word "Haus" or
                // meaning "hallo". The word must not be null; the meaning may be.
                if (word.getWord().toLowerCase(Locale.ROOT).startsWith(lowerQuery)
                        || (word.getMeaning() != null && word.getMeaning().toLowerCase(Locale.ROOT).startsWith(lowerQuery))) {
                    matches.add(word);
                }
            }
            // The adapter's list is rebuilt in place, which changes the list the caller passed to
            // setItems too.
            clear();
            addAll(matches);
        }

        void removeWord(FavoriteWord word) {
            // Removed from the full copy as well, so a later filter does not bring it back.
            allWords.remove(word);
            remove(word);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new card is tied to this adapter, which is the one its delete button will update.
            WordRowView row = convertView == null ? new WordRowView(getContext(), this) : (WordRowView) convertView;
            row.bind((FavoriteWord) words.get(position));
            return row;
        }
    }

    /**
     * One card: the word and meaning stacked on the left, taking the spare width, and the delete
     * button on the right.
     */
    private class WordRowView extends BaseCard {
        private final TextView wordView, meaningView;
        private final IconTextView deleteButton;
        private FavoriteWord word;

        WordRowView(Context context, WordAdapter adapter) {
            super(context, LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            textsParams.weight = 1;
            textsParams.gravity = Gravity.CENTER_VERTICAL;
            // The left margin is double the others, set off from the card edge.
            textsParams.setMargins(innerPadding * 2, innerPadding, innerPadding, innerPadding);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setLayoutParams(textsParams);
            container.addView(texts);

            wordView = new TextView(context);
            // The word is 2 sp larger than the meaning.
            wordView.setTextSize(Prefs.getFontSize() + 2);
            wordView.setTextColor(ThemeColors.getFontColor());
            texts.addView(wordView);

            meaningView = new TextView(context);
            meaningView.setTextSize(Prefs.getFontSize());
            meaningView.setTextColor(ThemeColors.getFontColorDark());
            texts.addView(meaningView);

            deleteButton = createIconButton(context, Icon.TrashBold);
            deleteButton.setOnClickListener(v -> onDeleteClick(adapter));
            container.addView(deleteButton);
        }

        void bind(FavoriteWord word) {
            this.word = word;
            wordView.setText(word.getWord());
            // The hints show the language names when a word or meaning is empty.
            wordView.setHint(fromName);
            meaningView.setText(word.getMeaning());
            meaningView.setHint(toName);
            deleteButton.setSymbol(Icon.TrashBold);
            // Resetting symbol and tag clears a pending confirm left on a recycled card.
            deleteButton.setTag(null);
        }

        private void onDeleteClick(WordAdapter adapter) {
            // With confirmation on, the first tap only switches to the check icon and tags the
            // button; the second tap deletes.
            if (confirmDelete && deleteButton.getTag() == null) {
                deleteButton.setSymbol(Icon.Check);
                deleteButton.setTag("ok");
                return;
            }
            onDelete.accept(word);
            // The card goes only if the callback set deleted, so a delete that did not happen
            // leaves it shown.
            if (word.deleted) adapter.removeWord(word);
        }
    }
}
