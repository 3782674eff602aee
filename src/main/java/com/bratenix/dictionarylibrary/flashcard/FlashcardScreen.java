/*
 * Runs a flashcard trainer: a centered FlashcardView sits above a five-tile footer (previous,
 * memorized, changeSide, listen, next), and every tap is routed by its action key through
 * handleAction. Navigation goes through moveCard, which keeps the ids of up to 25 shown cards so
 * that going back replays earlier cards and going past the newest one draws a fresh random card
 * from the training database. The view reports back through its listener: swipes call moveCard,
 * and each shown card or side change refreshes the footer and speaks the visible word with
 * text-to-speech.
 */
package com.bratenix.dictionarylibrary.flashcard;

import android.app.Activity;
import android.widget.RelativeLayout;

import app.base.AdScaffold;
import app.core.Prefs;
import app.core.Strings;
import app.dialog.AnimatedMessage;
import app.icons.Icon;
import app.listeners.TtsHelper;
import app.ui.SymbolView;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

public class FlashcardScreen extends AdScaffold {
    private final FlashcardView flashcardView;

    // state
    private int cardIndex = -1;

    // database
    private final TrainingDbHelper repository;

    // history
    private final ArrayList<Integer> history = new ArrayList<>();

    /**
     * cardIndex points into history, starts at -1 before any card is shown, and is moved by
     * direction (+1 next, -1 previous). Input is dropped while the view is still swapping cards,
     * so a fast double swipe cannot move the index twice for one visible change.
     */
    private void moveCard(int direction) {
        if(!flashcardView.isReady()) {
            return;
        }

        // get next card from database
        cardIndex += direction;
        // The history keeps the last 25 cards: past the 25th, the oldest is dropped and a new card
        // is fetched.
        if(cardIndex > 24) {
            // Example: with 25 ids held and cardIndex 24, next gives 25, the oldest id goes, the
            // index falls back to 24 and the list size is 24, so the branch below draws a new card
            // and ends with 25 ids again.
            history.remove(0);
            cardIndex = 24;
        }
        if(cardIndex >= history.size()) {
            // First pick honours the selected word list, the memorized-test flag and the max ask
            // count from preferences.
            TrainingItem card = repository.getRandomItemWithCount(WordListManager.getInstance().getSelectedList().getId(),
                WordListManager.getInstance().isMemorizedTest(), Prefs.getMaxAskCount());
            // up to 5 tries to get a different card
            int reps = 0;
            // The body runs at most five times. If every retry still returns an id already in
            // history, that card is used anyway and its id is added a second time.
            while((card == null || history.contains(card.getId())) && (reps++ < 5)) {
                card = repository.getRandomItem();
            }
            // Nothing could be drawn: the index step is undone so it still points at the card on
            // screen.
            if(card == null) {
                cardIndex -= direction;
                return;
            }
            // add new
            history.add(card.getId());
            flashcardView.setCard(card, direction);
            // Re-anchors the index to the newest entry after the append.
            cardIndex = history.size() - 1;
        } else {
            // Going back from the first card clamps to 0, which shows the first card again.
            if(cardIndex < 0) {
                cardIndex = 0;
            }
            flashcardView.setCard(repository.getItemById(history.get(cardIndex)), direction);
        }
    }

    /**
     * Action keys are the tags given to the footer tiles in the constructor.
     */
    private void handleAction(SymbolView v, String action) {
        if("next".equals(action)) {
            moveCard(1);
        } else if("previous".equals(action)) {
            moveCard(-1);
        } else if("listen".equals(action)) {
            speakCurrent();
        } else if("memorized".equals(action)) {
            if(flashcardView.getCard() != null) {
                // Toggles the flag, writes the card back to the database and swaps the heart icon
                // to match.
                flashcardView.getCard().setMemorized(!flashcardView.getCard().isMemorized());
                repository.updateItem(flashcardView.getCard());
                getFooter().findItem("memorized").setSymbol(flashcardView.getCard().isMemorized() ? Icon.Heart : Icon.HeartEmpty);
            }
        } else if("changeSide".equals(action)) {
            flashcardView.setSide(flashcardView.getSide() == FlashcardView.CardSide.Front ?
                FlashcardView.CardSide.Back : FlashcardView.CardSide.Front);
        }
    }

    /**
     * Speaks the word on the side now showing, in that side's language; does nothing without a
     * card or for a language TtsHelper does not support.
     */
    private void speakCurrent() {
        // is supported
        if(flashcardView.getCard() == null || !TtsHelper.isSupportedLanguage(flashcardView.getSpeechLanguage())) {
            return;
        }

        // speech
        TtsHelper.TtsResult result = TtsHelper.speak(flashcardView.getSpeechText(), flashcardView.getSpeechLanguage());
        if(result.getStatus() != TtsHelper.TtsStatus.SUCCESS) {
            // not initialized
            if(result.getStatus() == TtsHelper.TtsStatus.NOT_OPENED) {
                // The engine is only started here; the current word is not spoken until the next
                // speak request.
                TtsHelper.init(appContext, flashcardView.getSpeechLanguage());
            } else {
                AnimatedMessage.showTextWithDuration(getRootLayout(), result.getMessage() != null ? result.getMessage() : "Unknown error!",
                    Icon.Exclamation, 3000);
            }
        }
    }

    /**
     * Builds the card area and the footer, then loads the first card. The listener below uses the
     * flashcardView field, which is set by the time any callback fires.
     */
    public FlashcardScreen(Activity context) {
        super(context, false, false, true);
        this.repository = TrainingDbHelper.getInstance(appContext);

        // playground
        RelativeLayout.LayoutParams flashcardViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flashcardViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flashcardViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // flashcard content
        flashcardView = new FlashcardView(appContext, new FlashcardView.FlashcardListener() {
            @Override
            public void onSwipe(int direction) {
                moveCard(direction);
            }

            @Override
            public void onCardShown(TrainingItem card) {
                // Called once the new card has slid in, so cardIndex is already updated; previous
                // is enabled only when an earlier card exists in history.
                if(card == null) {
                    return;
                }
                getFooter().findItem("memorized").setEnabled(true);
                getFooter().findItem("previous").setEnabled(cardIndex > 0);
                getFooter().findItem("listen").setEnabled(TtsHelper.isSupportedLanguage(flashcardView.getSpeechLanguage()));
                getFooter().findItem("memorized").setSymbol(card.isMemorized() ? Icon.Heart : Icon.HeartEmpty);
                speakCurrent();
            }

            @Override
            public void onSideChanged(FlashcardView.CardSide side) {
                if(flashcardView.getCard() == null) {
                    return;
                }
                // Flipping changes the speech language, so listen is re-enabled or disabled for
                // the side now visible.
                getFooter().findItem("listen").setEnabled(TtsHelper.isSupportedLanguage(flashcardView.getSpeechLanguage()));
                speakCurrent();
            }

            @Override
            public void onCardDoubleTapped() {
                speakCurrent();
            }
        });
        flashcardView.setLayoutParams(flashcardViewLayoutParams);
        getMainArea().addView(flashcardView);

        // footer buttons
        getFooter().setColumns(5);
        // Tiles are placed left to right in this order across the five columns.
        getFooter().addTile(Icon.Backward, Strings.get(appContext, "previous"), "previous");
        getFooter().addTile(Icon.HeartEmpty, Strings.get(appContext, "memorized"), "memorized");
        getFooter().addTile(Icon.Sort, Strings.get(appContext, "changeSide"), "changeSide");
        getFooter().addTile(Icon.VolumeUp, Strings.get(appContext, "listen"), "listen");
        getFooter().addTile(Icon.Forward, Strings.get(appContext, "next"), "next");

        // set state
        getFooter().findItem("previous").setEnabled(false);
        getFooter().findItem("listen").setEnabled(false);
        getFooter().findItem("memorized").setEnabled(false);

        // set event listeners
        getFooter().setListener((v, action) -> handleAction(v, action));

        // cardIndex goes from -1 to 0, which is past the empty history, so a first random card is
        // drawn.
        moveCard(1);
    }

}
