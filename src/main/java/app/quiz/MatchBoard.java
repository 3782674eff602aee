/*
 * Lays out a shuffled grid of tiles, two per word pair, and checks taps in pairs. loadPairs turns
 * training items into WordEntry cards with the primary-language word as the prompt, then places a
 * prompt tile and an answer tile for each card at random positions. Each tile's checked change
 * reaches onCardChecked, which may speak the word and, once two tiles are checked, hands them to
 * checkPair. A match disables both tiles and marks the card correct, and when no tile is left
 * enabled the listener's onComplete fires.
 */
package app.quiz;

import android.content.Context;

import app.base.AdScaffold;
import app.base.ColumnGrid;
import app.catalog.DatabaseHelper;
import app.core.Dimens;
import app.listeners.GridListener;
import app.listeners.TtsHelper;
import app.listeners.WordEntry;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;
import java.util.Random;

class MatchBoard extends ColumnGrid {

    private boolean soundOn = false;
    /**
     * WordEntry cards of the current round; each tile's question item index points into this list.
     */
    private ArrayList cards;
    private GridListener listener;

    private final Context context;
    private final ToggleTile.OnCheckedChangedListener cardClickListener = this::onCardChecked;

    public MatchBoard(Context context) {
        super(context);
        this.context = context;
        setRowCount(8);
        setColumnWeight(4);
    }

    private void checkPair(
            ToggleTile firstCard,
            ToggleTile secondCard
    ) {
        // Unchecking both first matters because each setChecked call calls back into
        // onCardChecked, and by then at most one tile is still checked, so checkPair is not
        // entered again.
        firstCard.setChecked(false);
        secondCard.setChecked(false);

        // Tiles of one card hold each other's text as couple, e.g. a prompt tile with text A and
        // couple B and an answer tile with text B and couple A, so a card's two tiles match each
        // other.
        if (firstCard.getText().equals(secondCard.getCouple())) {
            firstCard.setEnabled(false);
            secondCard.setEnabled(false);

            // The answer is recorded on the card indexed by the first tile.
            WordEntry wordEntry = (WordEntry) cards.get(firstCard.getQuestionItemIndex());
            wordEntry.setUserAnswer(wordEntry.getCorrectAnswer());
            wordEntry.setAnswerResult(AnswerResult.Correct);

            if (listener != null)
                listener.onAnswer(true, wordEntry);

            notifyIfAllMatched();
        } else {
            if (listener != null)
                listener.onAnswer(false, (Question) cards.get(firstCard.getQuestionItemIndex()));
        }
    }

    private void notifyIfAllMatched() {
        // Any tile that is still enabled means unmatched pairs remain.
        for (int i = 0; i < getViewCount(); i++) {
            if (getViewAt(i).isEnabled())
                return;
        }

        if (listener != null)
            listener.onComplete();
    }

    private ArrayList getCheckedCards() {
        ArrayList cards = new ArrayList();
        for (int i = 0; i < getViewCount(); i++) {
            if (((ToggleTile) getViewAt(i)).isChecked())
                cards.add((ToggleTile) getViewAt(i));

            if (cards.size() == 2)
                break;
        }

        return cards;
    }

    private void onCardChecked(ToggleTile view, boolean checked) {
        // Speaks only when sound is on, the tile was just checked, its language is the primary
        // language and TTS supports that language.
        if (soundOn && checked && AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(view.getLangCode()) && TtsHelper.isSupportedLanguage(view.getLangCode()) && view.getText() != null)
            TtsHelper.speak(view.getText().toString(), view.getLangCode());

        ArrayList checkedCards = getCheckedCards();
        if (checkedCards.size() == 2)
            checkPair((ToggleTile) checkedCards.get(0), (ToggleTile) checkedCards.get(1));
    }

    public ArrayList getCards() {
        return cards;
    }

    public void setSoundOn(boolean enabled) {
        soundOn = enabled;
    }

    public void setListener(GridListener listener) {
        this.listener = listener;
    }

    public void loadPairs(ArrayList wordList) {
        cards = new ArrayList();
        // When word1 is in the primary language it becomes the prompt; otherwise word2 is used as
        // the prompt.
        for (TrainingItem trainingItem : (ArrayList<TrainingItem>) wordList) {
            if (AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(trainingItem.getLangCode1()))
                cards.add(new WordEntry(trainingItem.getWord1(), trainingItem.getWord2(), trainingItem.getId(), 0));
            else
                cards.add(new WordEntry(trainingItem.getWord2(), trainingItem.getWord1(), trainingItem.getId(), 0));
        }

        // Old tiles are cleared even when the new list is empty, which leaves an empty board.
        removeAllViews();
        if (cards.size() == 0)
            return;

        int margin = Dimens.dpToPx(context, 1);
        for (int i = 0; i < cards.size(); i++) {
            WordEntry cardDef = (WordEntry) cards.get(i);

            ToggleTile tile1 = new ToggleTile(context);
            tile1.setText(cardDef.getPrompt());
            tile1.setCouple(cardDef.getCorrectAnswer());
            tile1.setLangCode(AdScaffold.getAdConfig().getPrimaryLanguage().getCode());
            tile1.setQuestionItemIndex(i);

            ToggleTile tile2 = new ToggleTile(context);
            tile2.setText(cardDef.getCorrectAnswer());
            tile2.setCouple(cardDef.getPrompt());
            tile2.setLangCode(AdScaffold.getAdConfig().getSelectedLanguage().getCode());
            tile2.setQuestionItemIndex(i);

            tile1.setOnCheckedChangedListener(cardClickListener);
            tile2.setOnCheckedChangedListener(cardClickListener);

            // Each tile goes in at a random index from 0 to the current count, which shuffles the
            // board: the first tile lands at 0, the second at 0 or 1, and so on.
            Random random = DatabaseHelper.random;
            this.addViewAt(tile1, random.nextInt(getViewCount() + 1), margin);
            this.addViewAt(tile2, random.nextInt(getViewCount() + 1), margin);
        }
    }
}
