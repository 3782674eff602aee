/*
 * Feeds translation history entries to a list, one card per row showing the language pair and
 * source text, with a bookmark button and a two-tap delete button. The adapter keeps three pieces
 * of state: the list it displays, a clone of the initial list as the unfiltered source, and the
 * last filter text. applyFilter runs the filter synchronously by calling performFiltering and then
 * publishResults itself, and resetItems refills the displayed list from the clone. Card buttons
 * write bookmark and delete changes to HistoryDatabase and also flag the bound item; bind and
 * refresh read that flag to hide deleted rows.
 */
package app.dictionary.translation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

/**
 * Adapter that renders each {@link TranslationResult2} entry using
 * {@link HistoryItemView}. Provides text filtering based on the source text.
 */
public class HistoryAdapter extends ArrayAdapter {

    /**
     * Backing collection of the adapter; holds the currently shown items.
     */
    private final ArrayList items;

    /**
     * Snapshot of the full list used for filtering.
     */
    private final ArrayList allItems;

    /**
     * Last filter text, or {@code null} before any filtering.
     */
    private String filterText;

    /**
     * Items resulting from the last filter pass.
     */
    private ArrayList filteredItems;

    /**
     * Context used for view creation.
     */
    private final Context context;

    /**
     * Custom filter implementation.
     */
    private final HistoryFilter filter = new HistoryFilter();

    HistoryAdapter(Context context, ArrayList histories) {
        super(context, android.R.layout.simple_list_item_multiple_choice, histories);
        // The same list is handed to super, so the adapter's clear and addAll change items too,
        // and items always matches what the list shows.
        this.items = histories;
        // The clone is shallow, so the snapshot shares the TranslationResult2 objects: bookmark or
        // deleted flags set on a shown item are still there after a reset.
        this.allItems = (ArrayList) histories.clone();
        this.context = context;
    }

    /**
     * Applies the given text to the internal filter. When the text is null or
     * empty the adapter is reset to display all items.
     */
    public void applyFilter(CharSequence text) {
        if (text == null || text.toString().isEmpty()) {
            resetItems();
        } else {
            // The filter's methods are called directly on the caller's thread instead of through
            // Filter.filter, so the list is already updated when applyFilter returns.
            filter.publishResults(text, filter.performFiltering(text));
        }
    }

    @Override
    public android.widget.Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HistoryItemView itemView;
        // The cast is sound because this adapter creates only HistoryItemView rows, so any
        // recycled view it gets back is one.
        if (convertView == null) {
            itemView = new HistoryItemView(context);
        } else {
            itemView = (HistoryItemView) convertView;
        }

        // items is the displayed, possibly filtered list, so position indexes exactly what the
        // ListView shows.
        itemView.bind((TranslationResult2) items.get(position));
        return itemView;
    }

    /**
     * Restores the adapter to its unfiltered state.
     */
    public void resetItems() {

        // filterText is left as it was. This is harmless: items then holds every entry, so a later
        // incremental pass over items still sees them all.
        this.clear();
        addAll(allItems);
    }

    private class HistoryFilter extends android.widget.Filter {

        private ArrayList filterItems(String text) {

            ArrayList filtered = new ArrayList();
            // Every entry in allItems is scanned when there is no previous text or the new text
            // does not extend it. For example, "ca" typed after "cat" fails startsWith and
            // triggers the full scan.
            if (filterText == null || filterText.isEmpty() || !text.startsWith(filterText)) {
                for (TranslationResult2 item : (ArrayList<TranslationResult2>) allItems) {
                    // Both strings are lowercased with the item's own source-language locale, so
                    // the test is a case-insensitive prefix match: "Hel" matches "hello".
                    if (
                            item.getSourceText().toLowerCase(item.getSourceLanguage().getLocale())
                                    .startsWith(text.toLowerCase(item.getSourceLanguage().getLocale()))
                    ) {
                        filtered.add(item);
                    }
                }
            } else {
                // The new text extends the previous one, so the current items suffice.
                for (TranslationResult2 item : (ArrayList<TranslationResult2>) items) {
                    if (
                            item.getSourceText().toLowerCase(item.getSourceLanguage().getLocale())
                                    .startsWith(text.toLowerCase(item.getSourceLanguage().getLocale()))
                    ) {
                        filtered.add(item);
                    }
                }
            }

            // Stored after the comparison, so the next call chooses between a full and an
            // incremental scan against this text.
            filterText = text;
            return filtered;
        }

        @Override
        protected android.widget.Filter.FilterResults performFiltering(CharSequence charSequence) {

            // The result is also kept in filteredItems because publishResults reads that field,
            // not filterResults.values.
            filteredItems = filterItems(charSequence.toString());
            android.widget.Filter.FilterResults results = new android.widget.Filter.FilterResults();
            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, android.widget.Filter.FilterResults filterResults) {

            clear();
            // With zero matches the list stays empty after clear, and a longer text then scans the
            // empty items and also finds nothing.
            if (filterResults.count > 0) {
                addAll(filteredItems);
            }
        }
    }

    /**
     * A card with a header row (language pair and bookmark button) and a footer row (one line of
     * source text and delete button). It keeps the bound item so both buttons act on the same
     * object the adapter lists hold.
     */
    static class HistoryItemView extends BaseCard {

        private final TextView wordView;
        private final TextView meaningView;
        private final IconTextView bookmarkButton;
        private final IconTextView deleteButton;
        private TranslationResult2 item;

        public HistoryItemView(Context context) {
            super(context, 1);

            LinearLayout header = new LinearLayout(context);
            header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(header);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(0, 0, 0, innerPadding);
            // Weight 1 lets the text take the width left beside the icon button in the row.
            params.weight = 1.f;

            wordView = new TextView(context);
            wordView.setLayoutParams(params);
            wordView.setTextSize(Prefs.getFontSize() - 4);
            wordView.setTextColor(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
            wordView.setTypeface(IconTextView.loadTypeface(context));
            wordView.setGravity(Gravity.CENTER_HORIZONTAL);
            header.addView(wordView);

            bookmarkButton = createIconButton(context, Icon.BookmarkEmpty);
            bookmarkButton.setOnClickListener(v -> onBookmarkClick(context, v));
            header.addView(bookmarkButton);

            LinearLayout footer = new LinearLayout(context);
            footer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(footer);

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            params.setMargins(innerPadding * 2, innerPadding, innerPadding * 2, innerPadding * 2);
            params.weight = 1.f;

            meaningView = new TextView(context);
            meaningView.setTextColor(ThemeColors.getFontColor());
            meaningView.setTextSize(Prefs.getFontSize());
            meaningView.setLayoutParams(params);
            meaningView.setLines(1);

            footer.addView(meaningView);

            deleteButton = createIconButton(context, Icon.TrashBold);
            // The tag holds the delete button's state: "delete" means not yet armed and "ok" means
            // armed. bind and refresh set it back to "delete".
            deleteButton.setTag("delete");
            deleteButton.setOnClickListener(v -> onDeleteClick(context, v));

            footer.addView(deleteButton);
        }

        private void onBookmarkClick(Context context, View v) {
            if (item != null) {
                // The flag is toggled on the shared item first, and the icon and color follow its
                // new value. The update then targets the row whose id query stored in the item's
                // type.
                item.setBookmarked(!item.isBookmarked());
                bookmarkButton.setSymbol(item.isBookmarked() ? Icon.Bookmark : Icon.BookmarkEmpty);
                bookmarkButton.setForeground(item.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getFontColorDarkest());

                HistoryDatabase db = HistoryDatabase.getInstance(context);
                db.updateBookmark(item);
            }
        }

        /**
         * The first tap arms the delete button, the second one deletes the item.
         */
        private void onDeleteClick(Context context, View v) {

            // The first tap only swaps the icon to a check and arms the button. On the second tap
            // the button is disabled so further taps do nothing until bind or refresh enables it
            // again.
            if ("delete".equals(deleteButton.getTag())) {
                deleteButton.setSymbol(Icon.Check);
                deleteButton.setTag("ok");
            } else if ("ok".equals(deleteButton.getTag())) {
                deleteButton.setEnabled(false);
                if (item != null) {
                    HistoryDatabase db = HistoryDatabase.getInstance(context);
                    db.delete(item);
                    item.setDeleted(true);
                    slideOut();
                }
            }
        }

        public TranslationResult2 getItem() {
            return this.item;
        }

        /**
         * Re-applies the bound item's state to the card without changing which item is bound. It
         * must follow bind, since item is read with no null check.
         */
        public void refresh() {

            if (item.isDeleted()) {
                setVisibility(View.GONE);
            } else {

                // A reused card may have been shifted or hidden while showing an earlier item, so
                // its offset and visibility are reset before the text is filled in.
                if (this.getTranslationX() != 0) {
                    this.setTranslationX(0);
                }

                if (this.getVisibility() != View.VISIBLE) {
                    this.setVisibility(View.VISIBLE);
                }

                // The header reads as source code, arrow glyph, target code.
                wordView.setText(item.getSourceLanguage().getCode() + Icon.ArrowRight.glyph + item.getTargetLanguage().getCode());
                meaningView.setText(item.getSourceText());
                deleteButton.setEnabled(true);
                deleteButton.setSymbol(Icon.TrashBold);
                deleteButton.setTag("delete");
                bookmarkButton.setSymbol(item.isBookmarked() ? Icon.Bookmark : Icon.BookmarkEmpty);
                bookmarkButton.setForeground(item.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getFontColorDarkest());
            }
        }

        /**
         * Called by getView for every row, recycled ones included. It therefore resets everything
         * a previous item could have left on the card: offset, visibility, delete arming and
         * bookmark look.
         */
        public void bind(TranslationResult2 item) {

            this.item = item;
            // Deleted items stay in the adapter's lists and are only hidden with GONE.
            if (this.item.isDeleted()) {
                setVisibility(View.GONE);
            } else {

                if (this.getTranslationX() != 0) {
                    this.setTranslationX(0);
                }

                if (this.getVisibility() != View.VISIBLE) {
                    this.setVisibility(View.VISIBLE);
                }

                wordView.setText(this.item.getSourceLanguage().getCode() + Icon.ArrowRight.glyph + this.item.getTargetLanguage().getCode());

                meaningView.setText(this.item.getSourceText());
                deleteButton.setEnabled(true);
                deleteButton.setSymbol(Icon.TrashBold);
                deleteButton.setTag("delete");
                bookmarkButton.setSymbol(this.item.isBookmarked() ? Icon.Bookmark : Icon.BookmarkEmpty);
                bookmarkButton.setForeground(this.item.isBookmarked() ? ThemeColors.getThemeColor() : ThemeColors.getFontColorDarkest());
            }
        }
    }
}
