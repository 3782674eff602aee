/*
 * Runs a timed matching round: the constructor builds a score bar, a MatchBoard and a sound
 * toggle, then starts a round. MatchBoard reports each pair attempt through onAnswer, which adds
 * score, records the answer, counts mistakes and plays feedback. onComplete stops the timer, and
 * finishRound then scores the round, stores the result and shows a dialog. That dialog's choice
 * either loads a new round or shows the word list, whose own choice restarts or closes the
 * activity. The gameEnded flag is cleared by startNewRound and set by finishRound, and it decides
 * whether back press asks before leaving.
 */
package app.quiz;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import app.base.AdScaffold;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.icons.IconTextView;
import app.listeners.FeedbackSound;
import app.listeners.GridListener;
import app.listeners.ScoreUtils;
import app.popup.ScoreBar;
import app.popup.ScoreView;
import app.popup.StarRating;
import util.ClockUtil;
import timer.TimerView;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.ResultsView;
import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.test.ResultStore;
import com.bratenix.dictionarylibrary.training.RecordDatabase;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

public class DualGameScreen extends AdScaffold {

    private final MatchBoard matchBoard;
    private final TimerView timerView;
    private final ScoreView scoreView;
    /**
     * Wrong pair attempts in the current round; startNewRound resets it, and finishRound feeds it
     * into the bonus and the stored result.
     */
    private int mistakes = 0;
    /**
     * True before the first round starts and again once a round finishes; while it is false, back
     * press shows a leave dialog instead of closing.
     */
    private boolean gameEnded = true;
    /**
     * Cached sound preference: -1 means not yet read, 1 means on and 0 means off, so Prefs is read
     * only on first use.
     */
    private int canListenCache = -1;
    private final FeedbackSound soundPlayer;
    private final TrainingDbHelper settings = TrainingDbHelper.getInstance(appContext);

    public DualGameScreen(Activity context) {
        super(context, true, false, false);

        ScoreBar scoreBar = new ScoreBar(appContext);
        timerView = scoreBar.getTimerView();
        scoreView = scoreBar.getScoreView();
        getContentArea().addView(scoreBar);

        soundPlayer = new FeedbackSound(appContext);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );

        matchBoard = new MatchBoard(appContext);
        matchBoard.setContainerLayoutParams(layoutParams);
        // The board gets the stored sound setting before any tile can be tapped.
        matchBoard.setSoundOn(canListen());
        matchBoard.setListener(new GridListener() {
            @Override
            public void onComplete() {
                timerView.stop();
                finishRound();
            }

            @Override
            public void onAnswer(boolean correct, Question question) {
                scoreView.addScore(ScoreUtils.calculateAnswerScore(0, correct));

                RecordDatabase.getInstance(appContext).handleAnswer(appContext, question, correct, getMainArea());

                // A correct match sets the question's penalty to 3, and finishRound sums penalties
                // as coins, so a fully matched round of 16 pairs earns 48.
                if (!correct)
                    mistakes++;
                else
                    question.setPenalty(3);

                soundPlayer.play(correct);
            }
        });

        getMainArea().addView(matchBoard.getContainer());

        IconTextView soundButton = createButton(
                canListen() ? Icon.VolumeUp : Icon.VolumeOff
        );
        // The click handler flips the stored setting and swaps the icon to match it.
        soundButton.setOnClickListener(view -> toggleSound(soundButton, view));

        startNewRound();
    }

    private boolean canListen() {
        if (canListenCache == -1)
            canListenCache = Prefs.getInt("dualGameCanListen", 1);

        return canListenCache == 1;
    }

    private void toggleSound(IconTextView button, View view) {
        setCanListen(!canListen());
        button.setSymbol(canListen() ? Icon.VolumeUp : Icon.VolumeOff);
    }

    private void onLeaveChoice(MessageDialog.Result result) {
        // Only OK, labelled leave, closes the activity; cancel keeps the round running.
        if (result == MessageDialog.Result.OK)
            activity.finish();
    }

    private void onRestartChoice(int result) {
        // A result of 1 starts a fresh round; any other value finishes the activity.
        if (result == 1)
            startNewRound();
        else
            activity.finish();
    }

    private void onResultChoice(int result) {
        // Any choice other than 1 lists this round's cards, and the choice made in that list then
        // goes to onRestartChoice.
        if (result == 1) {
            startNewRound();
        } else {
            ResultsView resultsView = new ResultsView(activity);
            resultsView.setActionListener(this::onRestartChoice);
            resultsView.showWordList(getMainArea(), matchBoard.getCards());
        }
    }

    private void startNewRound() {
        // Asks for up to 16 items from the selected list within the configured max ask count; each
        // item becomes a pair of tiles on the board.
        ArrayList<TrainingItem> wordList = settings.getRandomItemsAskingBelow(16, WordListManager.getInstance().getSelectedList().getId(), WordListManager.getInstance().isMemorizedTest(), Prefs.getMaxAskCount());
        matchBoard.loadPairs(wordList);

        // Timer, score and mistakes restart together, so the bonus and the result reflect only
        // this round.
        timerView.start();
        scoreView.setScore(0);

        mistakes = 0;
        gameEnded = false;
    }

    private void setCanListen(boolean canListen) {
        // Cache, stored preference and board are updated together, so canListen and the board
        // always agree.
        canListenCache = canListen ? 1 : 0;
        Prefs.saveInt("dualGameCanListen", canListen ? 1 : 0);

        matchBoard.setSoundOn(canListen);
    }

    private void finishRound() {
        // Set first, so back press stops asking even when there are no cards.
        gameEnded = true;

        if (matchBoard.getCards() == null)
            return;

        int totalCoinEarned = 0;
        for (Question item : (ArrayList<Question>) matchBoard.getCards())
            totalCoinEarned += item.getPenalty();

        // Both counts are the card count because finishRound runs only from onComplete, after
        // every pair is matched.
        int correct = matchBoard.getCards().size();
        int total = matchBoard.getCards().size();
        // The bonus uses the card count, the mistakes and the timer's elapsed seconds; onComplete
        // has already stopped the timer.
        scoreView.addScore(ScoreUtils.calculateBonus(correct, total, mistakes, (int) timerView.getElapsedTime().toSeconds()));

        // The result is stored under test type 1, the same key getBestPoint reads below.
        TestResult testResult = new TestResult(
                1,
                correct,
                total,
                mistakes,
                scoreView.getScore(),
                (int) timerView.getElapsedTime().toSeconds(),
                (int) ClockUtil.now().toSeconds()
        );

        String highscoreEmoji = "";
        // This check runs before saveResult, so the best score it compares against does not yet
        // include this round.
        if (scoreView.getScore() > ResultStore.getInstance(appContext).getBestPoint(1))
            highscoreEmoji = "\n\n\t\t" + Strings.get(appContext, "congratu") + "\n\t\t" + Strings.get(appContext, "highScore");

        ResultStore.getInstance(appContext).saveResult(testResult);

        // Memorized tests skip the lifetime score, the coins and the rating popup.
        if (!WordListManager.getInstance().isMemorizedTest()) {
            ScoreUtils.addLifeTimeScore(scoreView.getScore());
            CoinBalance.addCoins(totalCoinEarned);
            StarRating.showRatingPopup(getRootLayout());
        }

        TestResult.showResultDialog(activity, testResult.formatSummary(appContext) + highscoreEmoji, getMainArea(), this::onResultChoice);
    }

    @Override
    protected void onLayoutSizeChanged(int w, int h) {
        matchBoard.setOrientation(w);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false after showing the dialog keeps the screen open, and the dialog's
        // listener decides whether to finish.
        if (!gameEnded) {
            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle(Strings.get(appContext, "testNotOverYet"));
            dialog.setMessage(Strings.get(appContext, "wantToLeave"));
            dialog.setOkText(Strings.get(appContext, "leave"));
            dialog.setOkIcon(Icon.LogOut);
            dialog.setCancelText(Strings.get(appContext, "stay"));
            dialog.setListener(this::onLeaveChoice);
            dialog.show(getMainArea());
            return false;
        }

        return super.onBackPressed();
    }

    @Override
    public void onShow() {
        // Sound is prepared before the base class shows the screen.
        soundPlayer.prepare();
        super.onShow();
    }
}
