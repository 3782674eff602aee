/*
 * Builds an overlay panel with rows of three option cells, plus Cancel and OK buttons. Each
 * selectable cell carries a tag from -1 to 1. Clicking a cell passes its row and tag through
 * OnOptionClickListener to updateRow, which stores the tag as the row's selected index and redraws
 * the checkbox glyphs. OK dismisses the panel and reports the bookmark and known rows' selected
 * indexes to the OnSelectListener as a new FilterState. restoreState sets both rows from a given
 * FilterState and then shows the panel with those checks already in place.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.OverlayPanel;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.icons.IconTextView;

public class FilterDialogView extends OverlayPanel {
    /**
     * These two rows supply the indexes read on OK and written by restoreState.
     */
    private final FilterOptionRow bookmarkRow, knownRow;
    /**
     * May be null, in which case OK only dismisses the panel.
     */
    private OnSelectListener selectListener;

    public FilterDialogView(Context context) {
        super(context);
        int spacing = Dimens.dpToPx(context, 10);
        int halfSpacing = Dimens.dpToPx(context, 5);
        int backColor = ThemeColors.getThemeColor();
        int foreColor = ThemeColors.WHITE;
        var buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        buttonParams.setMargins(halfSpacing, spacing, halfSpacing, spacing);
        var btnOk = new IconLabelButton(context);
        btnOk.setBackColor(foreColor);
        btnOk.setFontColor(backColor);
        btnOk.setText(Strings.get(context, "ok"));
        btnOk.setSymbol(Icon.Check);
        btnOk.setLayoutParams(buttonParams);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is dismissed before the listener runs. The rows are read at click
                // time, so the state includes every cell clicked since the panel opened.
                dismiss();
                if (selectListener != null)
                    selectListener.onSelect(
                            new FilterState(bookmarkRow.getSelectedIndex(), knownRow.getSelectedIndex()));
            }
        });

        var btnCancel = new IconLabelButton(context);
        btnCancel.setFontColor(backColor);
        btnCancel.setBackColor(foreColor);
        btnCancel.setText(Strings.get(context, "cancel"));
        btnCancel.setSymbol(Icon.Cancel);
        btnCancel.setLayoutParams(buttonParams);
        btnCancel.setOnClickListener(view -> onCancelClicked(view));

        var buttonContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonContainerParams.setMargins(halfSpacing, spacing, halfSpacing, spacing);
        var buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setLayoutParams(buttonContainerParams);
        // A weightSum of 2 matches the two buttons' weight of 1 each, so Cancel and OK split the
        // width evenly. Cancel sits on the left because it is added first.
        buttonContainer.setWeightSum(2);
        buttonContainer.addView(btnCancel);
        buttonContainer.addView(btnOk);

        var containerDrawable = new GradientDrawable();
        containerDrawable.setColor(backColor);
        containerDrawable.setCornerRadius(spacing);
        // CENTER_VERTICAL centres the card vertically in the overlay's container, with a 10dp
        // margin on each side.
        var containerParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(spacing, 0, spacing, 0);
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        var container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(containerDrawable);
        container.setLayoutParams(containerParams);
        container.setElevation(halfSpacing);

        // Shared by both selectable rows. It only moves the check mark; nothing reaches the select
        // listener until OK is pressed.
        var optionListener =
                (OnOptionClickListener) (row, index) -> FilterDialogView.updateRow(row, index);

        // Passing true makes this a header row, so its cells get no tags and no click listener and
        // only show the labels set below.
        var categoryRow = new FilterOptionRow(context, "", true);
        // setLabels needs exactly three strings, one per cell: a text cell followed by two icon
        // glyphs.
        categoryRow.setLabels(new String[]{Strings.get(context, "noFilter"),
                Icon.BookmarkEmpty.glyph,
                Icon.Bookmark.glyph
        });

        // Selectable rows show no glyphs until setSelectedIndex runs, because the constructor
        // leaves their cells without text.
        bookmarkRow = new FilterOptionRow(context, Strings.get(context, "bookmark"), false);
        bookmarkRow.setOptionClickListener(optionListener);

        knownRow = new FilterOptionRow(context, Strings.get(context, "known"), false);
        knownRow.setOptionClickListener(optionListener);

        container.addView(categoryRow);
        container.addView(bookmarkRow);
        container.addView(buttonContainer);
        this.getContainer().addView(container);
    }

    private void onCancelClicked(View view) {
        this.dismiss();
    }

    /**
     * Static, so the lambda that calls it captures nothing from the dialog. The row passed in is
     * the one whose cell was clicked.
     */
    private static void updateRow(FilterOptionRow row, int index) {
        row.setSelectedIndex(index);
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * An index outside -1..1 leaves every cell of that row unchecked.
     */
    public void restoreState(View parent, FilterState filterState) {
        bookmarkRow.setSelectedIndex(filterState.bookmarkIndex);
        knownRow.setSelectedIndex(filterState.knownIndex);
        this.show(parent);
    }

    public interface OnSelectListener {
        void onSelect(FilterState filterState);
    }

    /**
     * Holds a snapshot of the filter choices. Indexes that come from option rows are -1, 0 or 1,
     * with -1 meaning the first cell.
     */
    public static class FilterState {
        /**
         * Stays -1 under both constructors; only setCategoryIndex changes it.
         */
        private int categoryIndex = -1;
        private int bookmarkIndex;
        private int knownIndex;

        public FilterState() {
            bookmarkIndex = knownIndex = -1;
        }

        /**
         * price fills bookmarkIndex and favorite fills knownIndex, while categoryIndex keeps its
         * -1.
         */
        public FilterState(int price, int favorite) {
            this.bookmarkIndex = price;
            this.knownIndex = favorite;
        }

        public int getBookmarkIndex() {
            return bookmarkIndex;
        }

        public int getCategoryIndex() {
            return categoryIndex;
        }

        public int getKnownIndex() {
            return knownIndex;
        }

        /**
         * Compares all three indexes field by field. A null argument throws NullPointerException.
         */
        public boolean isSameAs(FilterState filterState) {
            return this.categoryIndex == filterState.categoryIndex &&
                    this.bookmarkIndex == filterState.bookmarkIndex &&
                    this.knownIndex == filterState.knownIndex;
        }

        public void setBookmarkIndex(int bookmarkIndex) {
            this.bookmarkIndex = bookmarkIndex;
        }

        public void setCategoryIndex(int categoryIndex) {
            this.categoryIndex = categoryIndex;
        }

        public void setKnownIndex(int knownIndex) {
            this.knownIndex = knownIndex;
        }
    }

    private interface OnOptionClickListener {
        void onOptionClick(FilterOptionRow optionRow, int index);
    }

    /**
     * A title cell followed by three option cells. selectedIndex holds the tag of the checked cell
     * and is 0 until it is first set.
     */
    private static class FilterOptionRow extends LinearLayout {
        private int selectedIndex;
        private OnOptionClickListener optionClickListener;

        public FilterOptionRow(Context context, String label, boolean isFilterRow) {
            super(context);

            int spacing = Dimens.dpToPx(context, 5);
            var rowParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(0,
                    Dimens.dpToPx(context, 1),
                    0,
                    Dimens.dpToPx(context, 1));
            this.setOrientation(HORIZONTAL);
            this.setBackgroundColor(Color.argb(25, 255, 255, 255));
            this.setLayoutParams(rowParams);
            // 4.6 equals the title's weight of 1 plus three options at 1.2 each. The title
            // therefore gets about 22 percent of the width and each option about 26 percent.
            this.setWeightSum(4.6f);

            var titleLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            // A width of 0 makes LinearLayout divide the row width by weight alone.
            titleLayoutParams.width = 0;
            titleLayoutParams.setMargins(spacing, 0, spacing, 0);
            titleLayoutParams.weight = 1;

            var titleView = new TextView(context);
            titleView.setText(label);
            titleView.setTextColor(ThemeColors.LIGHT_GREY);
            titleView.setTextSize(15);
            titleView.setLayoutParams(titleLayoutParams);
            this.addView(titleView);

            View.OnClickListener optionClickListener = (view -> onOptionClicked(view));

            var optionLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            optionLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            optionLayoutParams.width = 0;
            optionLayoutParams.weight = 1.2f;
            optionLayoutParams.setMargins(Dimens.dpToPx(context, 1), 0, Dimens.dpToPx(context, 1), 0);

            // Exactly three option cells are created, which setLabels and the -1..1 tag range both
            // rely on.
            for (int i = 0; i < 3; i++) {
                var optionView = new TextView(context);
                optionView.setTextColor(ThemeColors.WHITE);
                optionView.setBackgroundColor(Color.argb(25, 255, 255, 255));
                optionView.setLayoutParams(optionLayoutParams);
                optionView.setPadding(spacing, spacing * 3, spacing, spacing * 3);
                optionView.setMinHeight(spacing * 8);
                optionView.setGravity(Gravity.CENTER);
                // Selectable rows use the icon typeface at size 29 for checkbox glyphs and get
                // both tags and clicks. Header rows get neither.
                if (!isFilterRow) {
                    optionView.setTypeface(IconTextView.loadTypeface(context));
                    // option tags run from -1 to 1
                    optionView.setTag(i - 1);
                    optionView.setOnClickListener(optionClickListener);
                    optionView.setTextSize(29);
                }
                else {
                    // In a header row, the first cell shows plain text and the other two show
                    // glyphs, so only those two use the icon typeface.
                    if (i == 0) {
                        optionView.setTextSize(15);
                    }
                    else {
                        optionView.setTypeface(IconTextView.loadTypeface(context));
                        optionView.setTextSize(20);
                    }
                }
                this.addView(optionView);
            }
        }

        private void onOptionClicked(View view) {
            // Cells without a tag, such as header cells, do nothing on click. The boxed tag is
            // unboxed to int, so the middle cell gives 0.
            if (optionClickListener != null && view.getTag() != null)
                optionClickListener.onOptionClick(this, (int) view.getTag());
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            // child 0 is the title, so option child i carries the tag i - 2
            for (int i = 1; i < this.getChildCount(); i++) {
                var optionView = (TextView) this.getChildAt(i);
                optionView.setText((index == i - 2 ?
                        Icon.CheckBoxChecked : Icon.CheckBoxEmpty).glyph);
            }
        }

        public void setLabels(String[] labels) {
            // Any other length is silently ignored and the cells keep their text.
            if (labels.length != 3)
                return;
            for (int i = 1; i < this.getChildCount(); i++) {
                var optionView = (TextView) this.getChildAt(i);
                // labels[0] goes to child 1, the first option cell after the title.
                optionView.setText(labels[i - 1]);
            }
        }

        public void setOptionClickListener(OnOptionClickListener optionClickListener) {
            this.optionClickListener = optionClickListener;
        }
    }
}
