/*
 * Builds a vertical column of ToggleTile views, one per word entry, in shuffled order, and keeps
 * at most one enabled tile checked at a time. Each newly checked tile is reported to a
 * SelectionListener. populate fills the column; getSelected and disableSelected then act on the
 * current choice. Side 1 shows prompts in the primary language and stores the answer as each
 * tile's couple; any other side does the reverse with the selected language, which lets two
 * columns over the same list be matched against each other.
 */
package ui.matching;

import android.content.Context;
import android.widget.LinearLayout;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Prefs;
import app.listeners.WordEntry;
import app.quiz.ToggleTile;
import app.catalog.DatabaseHelper;

import java.util.ArrayList;

class ChoiceColumn extends LinearLayout {

    private final Context context;
    /**
     * 1 means the prompt column; every other value builds the answer column.
     */
    private final int side;

    /**
     * The tile currently checked, or null when nothing is selected.
     */
    private ToggleTile selectedView;
    private ArrayList items;
    private SelectionListener listener;

    /**
     * A check unchecks the previous tile and notifies the listener. An uncheck clears the
     * selection only when it hits the current tile, so the old tile being unchecked inside
     * setSelected does not wipe the new selection.
     */
    private final ToggleTile.OnCheckedChangedListener checkedListener = new ToggleTile.OnCheckedChangedListener() {
        @Override
        public void onCheckedChanged(ToggleTile view, boolean checked) {
            if (checked) {
                setSelected(view);

                if (listener != null) {
                    listener.onSelected(ChoiceColumn.this, selectedView);
                }
            } else {
                if (selectedView == view) {
                    selectedView = null;
                }
            }
        }
    };

    public ChoiceColumn(Context context, int side) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        this.side = side;
    }

    /**
     * Disabled tiles are skipped because they are already matched and were unchecked when they
     * were retired.
     */
    private void setSelected(ToggleTile view) {
        if (selectedView != null && selectedView.isEnabled()) {
            selectedView.setChecked(false);
        }

        selectedView = view;
    }

    public ToggleTile getSelected() {
        return selectedView;
    }

    /**
     * Requires a current selection. The matched tile is removed and re-added at index 0, so
     * retired tiles collect at the top of the column, unchecked and disabled.
     */
    public void disableSelected() {
        ToggleTile view = selectedView;
        removeView(view);
        view.setChecked(false);
        view.setEnabled(false);
        addView(view, 0);
    }

    /**
     * The weight sum equals the item count and each tile has weight 1, so 12 items give each tile
     * 1/12 of the height. A null or empty list leaves the column empty. One LayoutParams object is
     * shared by all tiles.
     */
    public void populate(ArrayList val) {
        items = val;
        removeAllViews();

        if (items == null || items.isEmpty()) {
            return;
        }

        setWeightSum(items.size());

        int margin = Dimens.dpToPx(context, 1);

        ToggleTile view;
        WordEntry item;
        LinearLayout.LayoutParams layoutParams = new LayoutParams(-1, -1);
        layoutParams.weight = 1;
        layoutParams.setMargins(margin, margin, margin, margin);

        final String leftLang = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();
        final String rightLang = AdScaffold.getAdConfig().getSelectedLanguage().getCode();

        // Inserting each new tile at a random index from 0 to the current child count produces a
        // random order for the whole column.
        for (int i = 0; i < items.size(); i++) {
            item = (WordEntry) items.get(i);

            view = new ToggleTile(context);
            view.setFontSize(Prefs.getFontSize());
            view.setLayoutParams(layoutParams);
            // The position in the shared list is the same for both columns, so the index
            // identifies the pair after a match.
            view.setQuestionItemIndex(i);
            if (side == 1) {
                view.setText(item.getPrompt());
                view.setCouple(item.getCorrectAnswer());
                view.setLangCode(leftLang);
            } else {
                view.setText(item.getCorrectAnswer());
                view.setCouple(item.getPrompt());
                view.setLangCode(rightLang);
            }

            view.setOnCheckedChangedListener(checkedListener);

            // insert at a random position so the column is shuffled
            addView(view, DatabaseHelper.random.nextInt(getChildCount() + 1));
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    interface SelectionListener {
        void onSelected(ChoiceColumn column, ToggleTile tile);
    }
}
