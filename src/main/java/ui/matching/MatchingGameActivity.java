/*
 * Runs a timed matching round. It requests 12 training items from the selected word list, gives
 * them to a MatchingRowView, and reacts to the view's answer and completion callbacks by updating
 * score, mistake count, answer records and feedback sound. When the round completes it adds a
 * bonus, saves a TestResult of test type 6, awards lifetime score, coins and the rating popup
 * unless the test is on memorized words, and then shows a result dialog. From that dialog the user
 * can start another round or open a word list. While a round runs, the roundOver flag makes back
 * navigation ask before leaving, and the speech toggle is cached and persisted under
 * "matchingGameCanListen".
 */
package ui.matching;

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

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.ResultsView;
import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.test.ResultStore;
import com.bratenix.dictionarylibrary.training.RecordDatabase;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import util.ClockUtil;
import timer.TimerView;

public class MatchingGameActivity extends AdScaffold {

    private final TrainingDbHelper wordStore;
    private final TimerView timerView;
    private final ScoreView scoreView;

    private final MatchingRowView matchingView;
    private final FeedbackSound feedbackSound;

    /**
     * Counts wrong pairings in the current round; startRound resets it.
     */
    private int mistakes = 0;
    /**
     * Starts true, is set false by startRound, and is set true again as soon as finishRound runs;
     * onBackPressed reads it.
     */
    private boolean roundOver = true;
    /**
     * -1 means not yet read from Prefs, 1 means speech is on and 0 means it is off.
     */
    private int canListenCache = -1;

    public MatchingGameActivity(Activity activity) {
        super(activity, true, false, false);

        wordStore = TrainingDbHelper.getInstance(appContext);

        ScoreBar scoreBar = new ScoreBar(appContext);
        getContentArea().addView(scoreBar);
        timerView = scoreBar.getTimerView();
        scoreView = scoreBar.getScoreView();

        feedbackSound = new FeedbackSound(appContext);

        final RelativeLayout.LayoutParams matchingParams = new RelativeLayout.LayoutParams(-1, -1);

        matchingView = new MatchingRowView(appContext);
        matchingView.setLayoutParams(matchingParams);
        matchingView.setAutoSpeak(canListen());
        matchingView.setListener(new GridListener() {
            @Override
            public void onComplete() {
                timerView.stop();
                finishRound();
            }

            // Every answer adds a score and is recorded. A wrong pair only raises the mistake
            // count, while a correct one sets the question's penalty to 2; finishRound later sums
            // these penalties into coins.
            @Override
            public void onAnswer(boolean isCorrect, Question question) {
                scoreView.addScore(ScoreUtils.calculateAnswerScore(0, isCorrect));
                RecordDatabase.getInstance(appContext).handleAnswer(appContext, question, isCorrect, getMainArea());
                if (!isCorrect) {
                    mistakes++;
                } else {
                    question.setPenalty(2);
                }
                feedbackSound.play(isCorrect);
            }
        });
        getMainArea().addView(matchingView);

        final IconTextView btnVol = createButton(canListen() ? Icon.VolumeUp : Icon.VolumeOff);
        btnVol.setOnClickListener(view -> onVolumeClicked(btnVol, view));

        startRound();
    }

    /**
     * Prefs is read only once, with speech on by default; after that setCanListen keeps the cache
     * current.
     */
    private boolean canListen() {
        if (canListenCache == -1) {
            canListenCache = Prefs.getInt("matchingGameCanListen", 1);
        }
        return canListenCache == 1;
    }

    private void onVolumeClicked(IconTextView btnVol, View view) {
        setCanListen(!canListen());
        btnVol.setSymbol(canListen() ? Icon.VolumeUp : Icon.VolumeOff);
    }

    private void onLeaveChoice(MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            activity.finish();
        }
    }

    /**
     * Choice 1 starts a new round, and any other choice closes the activity.
     */
    private void onRetryChoice(int choice) {
        if (choice == 1) {
            startRound();
        } else {
            activity.finish();
        }
    }

    /**
     * Choice 1 replays at once. Any other choice opens a results view of this round's words, and
     * that view's own choice goes to onRetryChoice.
     */
    private void onFinishChoice(int choice) {
        if (choice == 1) {
            startRound();
        } else {
            final ResultsView resultsView = new ResultsView(activity);
            resultsView.setActionListener(val -> onRetryChoice(val));
            resultsView.showWordList(getMainArea(), matchingView.getItems());
        }
    }

    /**
     * Each round asks the store for a fresh set from the selected list, passing the memorized-test
     * flag and the maximum ask count. The timer, score, mistakes and roundOver are reset only
     * after the new questions are installed.
     */
    private void startRound() {
        matchingView.setQuestions(
                wordStore.getRandomItemsAskingBelow(
                        12,
                        WordListManager.getInstance().getSelectedList().getId(),
                        WordListManager.getInstance().isMemorizedTest(),
                        Prefs.getMaxAskCount()
                )
        );

        timerView.start();
        scoreView.setScore(0);
        mistakes = 0;
        roundOver = false;
    }

    /**
     * The cache, Prefs and the row view are updated together so that canListen and auto-speech
     * always agree.
     */
    private void setCanListen(boolean val) {
        canListenCache = val ? 1 : 0;
        Prefs.saveInt("matchingGameCanListen", val ? 1 : 0);
        matchingView.setAutoSpeak(val);
    }

    private void finishRound() {
        roundOver = true;

        if (matchingView.getItems() == null) {
            return;
        }

        // Sums the penalty of every question in the round; with 12 questions each set to 2 by
        // onAnswer, the total is 24 coins.
        int lifetimePoints = 0;
        for (Question item : (ArrayList<Question>) matchingView.getItems()) {
            lifetimePoints += item.getPenalty();
        }

        final int mistakesVal = mistakes;
        // The round finishes only after every pair is matched, so both the correct count and the
        // item count equal the list size.
        final int correctVal = matchingView.getItems().size();
        final int itemsVal = matchingView.getItems().size();
        // The bonus is added before the TestResult is built, so the saved score and the high-score
        // check both include it.
        scoreView.addScore(ScoreUtils.calculateBonus(correctVal, correctVal, mistakesVal, (int) timerView.getElapsedTime().toSeconds()));
        final TestResult result = new TestResult(6, itemsVal, correctVal, mistakesVal, scoreView.getScore(), (int) timerView.getElapsedTime().toSeconds(), (int) ClockUtil.now().toSeconds());

        // check if user has a point higher than previous results
        int bestPoint = (int) ResultStore.getInstance(appContext).getBestPoint(6);
        String congratsMessage = "";

        if (scoreView.getScore() > bestPoint) { // new high score
            congratsMessage = "\n\n\t\t" + Strings.get(appContext, "congratu")
                    + "\n\t\t" + Strings.get(appContext, "highScore");
        }

        // The result is saved only after the best score was read, so the high-score comparison
        // uses earlier results only and needs a strictly higher score.
        ResultStore.getInstance(appContext).saveResult(result);

        // Tests on memorized words are saved but give no lifetime score, coins or rating popup.
        if (!WordListManager.getInstance().isMemorizedTest()) {
            ScoreUtils.addLifeTimeScore(scoreView.getScore());
            CoinBalance.addCoins(lifetimePoints);
            StarRating.showRatingPopup(getRootLayout());
        }

        TestResult.showResultDialog(activity, result.formatSummary(appContext) + congratsMessage, getMainArea(), choice -> onFinishChoice(choice));
    }

    /**
     * During a round the back press is consumed (false) and a dialog is shown instead; only its OK
     * button closes the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (!roundOver) {
            final MessageDialog messageDialog = new MessageDialog(appContext);
            messageDialog.setTitle(Strings.get(appContext, "testNotOverYet"));
            messageDialog.setMessage(Strings.get(appContext, "wantToLeave"));
            messageDialog.setOkText(Strings.get(appContext, "leave"));
            messageDialog.setOkIcon(Icon.LogOut);
            messageDialog.setCancelText(Strings.get(appContext, "stay"));
            messageDialog.setListener(result -> onLeaveChoice(result));
            messageDialog.show(getMainArea());
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onShow() {
        this.feedbackSound.release();
        super.onShow();
    }
}
