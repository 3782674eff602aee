/*
 * Places two ChoiceColumn views side by side, prompts on the left and answers on the right, both
 * built from one list of WordEntry objects converted from training items. Both columns report to
 * one shared listener. That listener can speak the chosen tile aloud, and once both columns have a
 * selection it compares the left tile's couple with the right tile's text. A match retires both
 * tiles and marks the entry correct, while a mismatch unchecks both tiles. Each outcome goes to
 * the GridListener, and onComplete follows once no enabled tile remains on the left.
 */
package ui.matching;

import android.content.Context;
import android.widget.LinearLayout;

import app.base.AdScaffold;
import app.core.Dimens;
import app.listeners.GridListener;
import app.listeners.TtsHelper;
import app.listeners.WordEntry;
import app.quiz.ToggleTile;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

class MatchingRowView extends LinearLayout {

    private GridListener listener;
    private boolean autoSpeak = false;
    /**
     * Entries in the order given to the columns; a tile's question index points into this list.
     */
    private ArrayList items;

    private final ChoiceColumn leftColumn, rightColumn;

    private final ChoiceColumn.SelectionListener choiceListener = new ChoiceColumn.SelectionListener() {
        @Override
        public void onSelected(ChoiceColumn column, ToggleTile tile) {
            // Only checked tiles whose language code equals the primary language are spoken, which
            // matches the left column's tiles.
            if (autoSpeak && tile != null && tile.isChecked() && AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(tile.getLangCode()) && TtsHelper.isSupportedLanguage(tile.getLangCode()) && tile.getText() != null) {
                TtsHelper.speak(tile.getText().toString(), tile.getLangCode());
            }

            if (leftColumn.getSelected() == null || rightColumn.getSelected() == null) {
                return;
            }

            // The match is a text comparison, and the reported entry is always the one behind the
            // left tile. For example, a left tile with couple "dog" matches any right tile showing
            // "dog".
            if (leftColumn.getSelected().getCouple().equals(rightColumn.getSelected().getText().toString())) {
                onCorrectChoice(leftColumn.getSelected().getQuestionItemIndex());
            } else {
                onWrongChoice(leftColumn.getSelected().getQuestionItemIndex());
            }
        }
    };


    public MatchingRowView(Context context) {
        super(context);

        int spacing = Dimens.dpToPx(context, 25);

        setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 2 with weight 1 and zero width per column splits the width evenly, and
        // the two 25dp inner margins leave a 50dp gap.
        setWeightSum(2);

        LayoutParams layoutParams;

        layoutParams = new LayoutParams(-1, -1);
        layoutParams.weight = 1;
        layoutParams.width = 0;
        layoutParams.setMargins(0, 0, spacing, 0);
        leftColumn = new ChoiceColumn(context, 1);
        leftColumn.setLayoutParams(layoutParams);

        layoutParams = new LayoutParams(-1, -1);
        layoutParams.weight = 1;
        layoutParams.width = 0;
        layoutParams.setMargins(spacing, 0, 0, 0);
        rightColumn = new ChoiceColumn(context, 2);
        rightColumn.setLayoutParams(layoutParams);

        leftColumn.setSelectionListener(choiceListener);
        rightColumn.setSelectionListener(choiceListener);

        addView(leftColumn);
        addView(rightColumn);

    }

    /**
     * Scanning only the left column is enough because every correct match disables one tile in
     * each column; it runs only after a correct match.
     */
    private void checkRoundDone() {
        boolean remaining = false;
        for (int i = 0; i < leftColumn.getChildCount(); i++) {
            if (leftColumn.getChildAt(i).isEnabled()) {
                remaining = true;
                break;
            }
        }

        if (!remaining && listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Both tiles are retired before the listener is told, and completion is checked last so that
     * the final answer is recorded before onComplete.
     */
    private void onCorrectChoice(int itemIdx) {
        leftColumn.disableSelected();
        rightColumn.disableSelected();

        final WordEntry item = (WordEntry) items.get(itemIdx);
        item.setUserAnswer(item.getCorrectAnswer());
        item.setAnswerResult(AnswerResult.Correct);

        if (listener != null) {
            listener.onAnswer(true, item);
        }

        checkRoundDone();
    }

    /**
     * Both selections are unchecked so the user starts a new pair; the entry keeps its answer
     * state.
     */
    private void onWrongChoice(int itemIdx) {
        leftColumn.getSelected().setChecked(false);
        rightColumn.getSelected().setChecked(false);

        if (listener != null) {
            listener.onAnswer(false, (Question) items.get(itemIdx));
        }
    }

    public ArrayList getItems() {
        return items;
    }

    public void setAutoSpeak(boolean autoSpeak) {
        this.autoSpeak = autoSpeak;
    }

    /**
     * Builds a new list rather than keeping the caller's. Whichever word carries the primary
     * language code becomes the prompt, so the left column always shows the primary language. Both
     * columns are then filled from the same list.
     */
    public void setQuestions(ArrayList items) {
        this.items = new ArrayList();
        for (TrainingItem item : (ArrayList<TrainingItem>) items) {
            if (AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(item.getLangCode1())) {
                this.items.add(new WordEntry(item.getWord1(), item.getWord2(), item.getId(), 0));
            } else {
                this.items.add(new WordEntry(item.getWord2(), item.getWord1(), item.getId(), 0));
            }
        }

        leftColumn.populate(this.items);
        rightColumn.populate(this.items);
    }

    public void setListener(GridListener listener) {
        this.listener = listener;
    }
}
