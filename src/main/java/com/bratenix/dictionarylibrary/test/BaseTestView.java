/*
 * Drives one timed round of up to ten questions for a test screen, with each subclass supplying
 * questions through nextQuestion. startTest clears the list, starts the timer and asks for the
 * first question. The question panel then calls onQuestionAnswered, showControls and showFeedback
 * to show or hide the verify and next buttons. Next asks for another question, or once the counter
 * reaches maxCount it ends the round through resumeTest, which submits the current answer, stops
 * the timer and scores everything in showResults. The finished flag guards both ends, and while it
 * is false the back key asks before leaving.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Strings;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.listeners.FeedbackSound;
import app.listeners.ScoreUtils;
import app.popup.CountTimerRow;
import app.popup.CountView;
import app.popup.StarRating;
import timer.TimerView;
import util.ClockUtil;

// Shared logic for the test screens: a timer/counter row, the question view
// and the verify/next buttons. Subclasses supply nextQuestion().
public abstract class BaseTestView extends AdScaffold {
    /**
     * Position in TestResult.getTestTitles; also picks the layout and files and compares best
     * scores.
     */
    private final int testType;
    protected final TrainingDbHelper wordStore;
    private final NavigationButtonsView controlBar;
    protected final LinearLayout contentLayout;
    private final TimerView timerView;
    private final CountView countView;
    /**
     * Questions per round, compared with the count in countView rather than with questions.size().
     */
    private final int maxCount = 10;
    private final FeedbackSound feedbackSound;
    protected QuestionView questionPanel;
    /**
     * Raw list of this round's Question objects in the order asked; null until the first start.
     */
    protected ArrayList questions;
    /**
     * Starts true so startTest can run; it is false only while a round is in progress.
     */
    protected boolean finished = true;

    protected final void showResults()
    {
        // With no round started there is nothing to score.
        if (questions == null) return;
        int totalScore = 0;
        int totalCorrect = 0;
        int totalWrong = 0;

        // Penalties add up to the coin award; an Empty result counts as neither right nor wrong.
        for(Question question : (ArrayList<Question>) questions) {
            totalScore += question.getPenalty();
            if (question.getResult() == AnswerResult.Correct)
                totalCorrect++;
            else if (question.getResult() == AnswerResult.Wrong)
                totalWrong++;
        }

        // Elapsed time is cut to whole seconds both for scoring and for the stored record.
        int points = ScoreUtils.calculateScore(questions.size(), totalCorrect, totalWrong, (int)timerView.getElapsedTime().toSeconds());
        TestResult result = new TestResult(testType, questions.size(), totalCorrect, totalWrong, points, (int)timerView.getElapsedTime().toSeconds(), (int)ClockUtil.now().toSeconds());

        String additionalMessage = "";
        // The best score is read before saveResult, so the new result is compared only with
        // earlier ones; a tie shows no high-score message.
        if (points > ResultStore.getInstance(appContext).getBestPoint(testType))
        {
            additionalMessage = "\n\n\t\t" + Strings.get(appContext, "congratu") + "\n" +
                    "\t\t" + Strings.get(appContext, "highScore");
        }

        ResultStore.getInstance(appContext).saveResult(result);

        // scores and coins are not counted for memorized-word tests
        if (!WordListManager.getInstance().isMemorizedTest())
        {
            ScoreUtils.addLifeTimeScore(points);
            CoinBalance.addCoins(totalScore);
            StarRating.showRatingPopup(getRootLayout());
        }

        String msg = result.formatSummary(appContext) + additionalMessage;
        // The dialog reports 1 for refresh and 0 otherwise, and showRestartDialog maps these to a
        // restart or to the answer list.
        TestResult.showResultDialog(activity, msg, getMainArea(), index -> showRestartDialog(index));
    }

    private void showRestartDialog(int index)
    {
        // 1 restarts the test, otherwise the answered questions are listed
        if(index == 1) {
            startTest();
        } else {
            ResultsView resultsView = new ResultsView(activity);
            // From the answer list, a choice of 1 restarts the test and any other choice closes
            // the activity.
            resultsView.setActionListener(selection -> onRetryChoice(selection));
            resultsView.showWordList(getMainArea(), questions);
        }
    }

    private void onRetryChoice(int choice)
    {
        if (choice == 1)
            startTest();
        else
            activity.finish();
    }

    @Override
    public boolean onBackPressed() {
        // don't allow leaving in the middle of a test without asking
        if (!finished) {
            MessageDialog messageDialog = new MessageDialog(appContext);

            messageDialog.setTitle(Strings.get(appContext, "testNotOverYet"));
            messageDialog.setMessage(Strings.get(appContext, "wantToLeave"));
            messageDialog.setOkText(Strings.get(appContext, "leave"));
            messageDialog.setOkIcon(Icon.LogOut);
            messageDialog.setCancelText(Strings.get(appContext, "stay"));
            messageDialog.setListener(result -> this.onLeaveChoice(result));
            messageDialog.show(getMainArea());
            // Returning false keeps the screen open; the dialog's answer decides whether the
            // activity finishes.
            return false;
        } else {
            return super.onBackPressed();
        }
    }

    private void onLeaveChoice(MessageDialog.Result result)
    {
        if (result == MessageDialog.Result.OK)
            activity.finish();
    }

    @Override
    public void onShow() {
        // The sound is prepared before the screen shows, so feedback can play from the first
        // answer.
        feedbackSound.prepare();
        super.onShow();
    }

    @Override
    protected void onLayoutSizeChanged(int w, int h) {
        // Test types 2, 5 and 8 get a wider question panel: full width when stacked, or a width
        // derived from h when side by side.
        boolean switchToVertical = false;
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(-1, -2);

        if (testType == 2 || testType == 8 || testType == 5)
            switchToVertical = true;

        // A w of 0 selects the side-by-side layout; any other width stacks the question above the
        // buttons.
        if(w == 0) {
            // horizontal - question and controls side by side
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setLayoutParams(rootParams);

            if(questionPanel != null) {
                LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(-2, -2);

                if(switchToVertical) {
                    // For example, h = 1000 px on a 3x screen, where 240dp is 720 px, gives a 280
                    // px wide panel.
                    questionParams.width = h - Dimens.dpToPx(appContext, 240.0f);
                } else {
                    questionParams.gravity = Gravity.CENTER_VERTICAL;
                    questionParams.setMargins(Dimens.dpToPx(appContext, 30.0f), 0, 0, 0);
                }

                questionPanel.setLayoutParams(questionParams);
            }

            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-2, -2);
            // The buttons sit 60dp to the right of the question, unless the panel is the wide
            // kind.
            barParams.setMargins(switchToVertical? 0 : Dimens.dpToPx(appContext, 60.0f), 0, 0, 0);
            barParams.gravity = Gravity.CENTER_VERTICAL;
            controlBar.setLayoutParams(barParams);
        } else {
            // vertical - everything stacked
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setLayoutParams(rootParams);

            if(questionPanel != null) {
                LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(
                        switchToVertical ? -1 : -2, -2);

                if(!switchToVertical)
                    questionParams.gravity = Gravity.CENTER_HORIZONTAL;

                questionPanel.setLayoutParams(questionParams);
            }

            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-2, -2);
            barParams.gravity = Gravity.CENTER_HORIZONTAL;
            controlBar.setLayoutParams(barParams);
        }
    }

    protected void resumeTest()
    {
        // A second call is ignored. finished is set first, so repeated Next taps cannot score the
        // round twice.
        if(finished) return;

        finished = true;

        // With no questions the round ends without scoring or a dialog.
        if (questions != null && questions.size() != 0) {
            // The answer on screen is submitted before the timer stops, so the last question is
            // judged before scoring.
            questionPanel.submitAnswer();
            timerView.stop();

            showResults();
        }
    }

    protected final void showControls()
    {
        controlBar.setVerifyVisibility(View.VISIBLE);
    }

    protected final void onQuestionAnswered(Question question)
    {
        if(question != null && questions != null) {
            // The position is 1-based; a question missing from the list gives indexOf -1 and so a
            // count of 0.
            int idx = questions.indexOf(question) + 1;
            countView.setCountAndTotal(idx, maxCount);
            // Both buttons stay hidden while a new question waits for an answer; showControls and
            // showFeedback bring them back.
            controlBar.setNextVisibility(View.INVISIBLE);
            controlBar.setVerifyVisibility(View.INVISIBLE);
        }
    }

    protected final void showFeedback(Question question)
    {
        controlBar.setVerifyVisibility(View.INVISIBLE);
        // Next is re-enabled here because onNext disables it to block double taps while the next
        // question loads.
        controlBar.setNextEnabled(true);
        controlBar.setNextVisibility(View.VISIBLE);
        feedbackSound.play(question.getResult() == AnswerResult.Correct);
    }

    protected void startTest()
    {
        // Ignored while a round runs, so a restart can only follow resumeTest.
        if(!finished) return;

        finished = false;
        questions = new ArrayList<>();
        timerView.start();

        nextQuestion();
    }

    protected abstract void nextQuestion();

    public BaseTestView(Activity activity, int testType)
    {
        super(activity, true, false, false);
        this.testType = testType;
        this.wordStore = TrainingDbHelper.getInstance(this.appContext);

        // timer and question counter row
        CountTimerRow timerRow = new CountTimerRow(appContext);

        this.timerView = timerRow.getTimerView();
        this.countView = timerRow.getCountView();
        getContentArea().addView(timerRow);

        // content column pinned to the bottom of the screen
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -2);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        onAdjustLayout(contentParams);

        contentLayout = new LinearLayout(this.appContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(contentParams);
        getMainArea().addView(contentLayout);

        // navigation buttons - verify to submit, next to move on
        LinearLayout.LayoutParams actionBarParams = new LinearLayout.LayoutParams(-2, -2);
        actionBarParams.gravity = Gravity.CENTER_HORIZONTAL;

        this.controlBar = new NavigationButtonsView(this.appContext, new NavigationButtonsView.NavigationListener() {
            @Override
            public void onVerify() {
                questionPanel.submitAnswer();
            }

            @Override
            public void onNext() {
                controlBar.setNextEnabled(false);
                // countView holds the position of the question just shown, so with maxCount 10 the
                // tenth Next ends the round instead of asking an eleventh question.
                if(countView.getCount() >= maxCount) {
                    resumeTest();
                } else {
                    nextQuestion();
                }
            }
        });

        controlBar.setLayoutParams(actionBarParams);
        contentLayout.addView(controlBar);

        // invisible spacer below the buttons
        LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(-2, -2);
        // A blank 20x40dp view keeps the buttons off the bottom edge.
        paddingParams.width = Dimens.dpToPx(this.appContext, 20.0f);
        paddingParams.height = Dimens.dpToPx(this.appContext, 40.0f);
        View paddingView = new View(this.appContext);
        paddingView.setVisibility(View.INVISIBLE);
        paddingView.setLayoutParams(paddingParams);
        contentLayout.addView(paddingView);

        // Created last; onShow prepares it before each showing.
        this.feedbackSound = new FeedbackSound(this.appContext);
    }
}
