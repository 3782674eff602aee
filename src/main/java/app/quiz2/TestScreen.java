/*
 * Hosts a timed test: a ScoreBar with timer and score sits above a QuestionView that fills the
 * main area. Each answer the QuestionView reports adds to the score, goes into answeredList, is
 * passed to RecordDatabase and plays a sound. When the gauge empties, finishQuestion stops the
 * timer and builds and saves a TestResult. Outside memorized tests it also grants lifetime score
 * and coins, then shows a result dialog. That dialog, and the ResultsView it can open, lead either
 * back to resetTest or to finishing the activity.
 */
package app.quiz2;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import app.base.AdScaffold;
import app.core.CoinBalance;
import app.core.Strings;
import app.dialog.MessageDialog;
import app.icons.Icon;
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
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import util.ClockUtil;
import timer.TimerView;

public class TestScreen extends AdScaffold {

    /**
     * Answer entries of the current round, cleared by resetTest and listed by ResultsView.
     */
    private final ArrayList answeredList;
    private final QuestionView questionView;
    private final TimerView timerView;
    private final ScoreView scoreView;
    private final FeedbackSound feedbackSound;

    public TestScreen(Activity activity) {
        super(activity, true, false, false);

        ScoreBar scoreBar = new ScoreBar(appContext);
        timerView = scoreBar.getTimerView();
        scoreView = scoreBar.getScoreView();
        getContentArea().addView(scoreBar);
        answeredList = new ArrayList();

        feedbackSound = new FeedbackSound(appContext);

        questionView = new QuestionView(appContext);
        questionView.setListener(new GridListener() {
            @Override
            public void onComplete() {
                finishQuestion();
            }

            @Override
            public void onAnswer(boolean correct, Question result) {
                // getCorrect still returns the count before this answer, since QuestionView
                // increments it only after onAnswer. The computed score is halved by integer
                // division, e.g. 15 becomes 7.
                scoreView.addScore(ScoreUtils.calculateAnswerScore(questionView.getCorrect(), correct) / 2);
                answeredList.add(result);
                RecordDatabase.getInstance(appContext).handleAnswer(appContext, result, correct, getMainArea());
                feedbackSound.play(correct);
            }
        });

        getMainArea().addView(questionView);

        // -1 is MATCH_PARENT for both width and height.
        questionView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        resetTest();
    }

    private void onLeaveChoice(MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK)
            activity.finish();
    }

    private void onLeaveResult(int result) {
        if (result == 1) {
            resetTest();
        } else {
            activity.finish();
        }
    }

    /**
     * Choice 1 restarts; any other value opens the list of answered words, whose own action again
     * uses 1 to restart and anything else to leave.
     */
    private void onResultChoice(int result) {
        if (result == 1) {
            resetTest();
        } else {
            ResultsView view = new ResultsView(activity);
            view.setActionListener(value -> onLeaveResult(value));
            view.showWordList(getMainArea(), answeredList);
        }
    }

    private void resetTest() {
        answeredList.clear();
        questionView.reset();
        scoreView.setScore(0);
        timerView.start();
    }

    private void finishQuestion() {
        timerView.stop();

        // 3 is passed as the result's first argument and is the same key later given to
        // getBestPoint. Elapsed time and the current clock are both cut to whole seconds.
        TestResult result = new TestResult(3, questionView.getAnswered(), questionView.getCorrect(), questionView.getWrong(), scoreView.getScore(), (int) timerView.getElapsedTime().toSeconds(), (int) ClockUtil.now().toSeconds());

        // The best score is read before saveResult runs, so this round is compared against what
        // was stored before it; a tie gets no message.
        String highScoreMessage = scoreView.getScore() > ResultStore.getInstance(appContext).getBestPoint(3) ? "\n\n\t\t" + Strings.get(appContext, "congratu") + "\n\t\t" + Strings.get(appContext, "highScore") : "";

        ResultStore.getInstance(appContext).saveResult(result);
        if (!WordListManager.getInstance().isMemorizedTest()) {
            ScoreUtils.addLifeTimeScore(scoreView.getScore());
            // One coin per 10 points, rounded down: 257 points give 25 coins.
            CoinBalance.addCoins(scoreView.getScore() / 10);

            StarRating.showRatingPopup(getRootLayout());
        }
        TestResult.showResultDialog(activity, result.formatSummary(appContext) + highScoreMessage, getMainArea(), value -> onResultChoice(value));
    }

    @Override
    public boolean onBackPressed() {
        // While a round runs, back opens a leave/stay dialog and returns false, and choosing leave
        // finishes the activity. After the gauge has emptied, back goes to the base behavior.
        if (!questionView.isPaused()) {
            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle(Strings.get(appContext, "testNotOverYet"));
            dialog.setMessage(Strings.get(appContext, "wantToLeave"));
            dialog.setOkText(Strings.get(appContext, "leave"));
            dialog.setOkIcon(Icon.LogOut);
            dialog.setCancelText(Strings.get(appContext, "stay"));
            dialog.setListener(result -> onLeaveChoice(result));
            dialog.show(getMainArea());
            return false;
        } else
            return super.onBackPressed();
    }

    @Override
    public void onShow() {
        feedbackSound.release();
        super.onShow();
    }

    @Override
    protected void onLayoutSizeChanged(int w, int h) {
        // A zero width hides the content area; any other width shows it.
        setContentVisibility(w == 0 ? View.GONE : View.VISIBLE);
    }

}
