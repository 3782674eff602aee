/*
 * Runs the fall test. The question text is moved 250 dp down onto the answer choices at a steady
 * speed over six seconds, and reaching the bottom submits whatever is selected. Each shown
 * question starts a fresh fall, and a user answer cancels it. A per-animation flag keeps a
 * cancelled fall's end callback from submitting a second time. nextQuestion draws a
 * multiple-choice question for the selected list and adds it to the questions list before showing
 * it.
 */
package app.portrait;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.test.BaseTestView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.Question2;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Prefs;

// test type 7: the fall game; each word falls from the top of the screen onto the choices, and
// the user picks its translation before it lands. A word that lands unanswered counts as empty.
// AppsActivity keeps this page in portrait.
public class PortraitPage extends BaseTestView {

    /**
     * Time a word takes to fall onto the choices.
     */
    private static final int FALL_MILLIS = 6000;
    /**
     * First child of the question panel, captured once. The fall changes only its translationY, so
     * the panel's layout does not move.
     */
    private final View fallingWord;
    /**
     * The current fall; null until the first question is shown, then replaced for each question.
     */
    private ObjectAnimator fall;

    public PortraitPage(Activity activity) {
        super(activity, 7);

        LinearLayout.LayoutParams questionViewParams = new LinearLayout.LayoutParams(-2, -2);
        questionViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        questionPanel = new QuestionView2(appContext);
        questionPanel.setLayoutParams(questionViewParams);
        // QuestionView2 adds the question text as its first child; it falls from above the panel,
        // so neither the panel nor the column may clip it.
        fallingWord = questionPanel.getChildAt(0);
        questionPanel.setClipChildren(false);
        contentLayout.setClipChildren(false);
        questionPanel.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionShown(Question question) {
                onQuestionAnswered(question);
                startFall();
            }

            @Override
            public void onAnswerSubmitted(Question question) {
                // Answered in time: the word stops where it is.
                if (fall != null) fall.cancel();
                showFeedback(question);
            }

            @Override
            public void onAnswerChecked(Question question, boolean slow) {
            }

            @Override
            public void onQuestionUnanswered(Question question) {
                showControls();
            }
        });
        contentLayout.addView(questionPanel, 0);

        startTest();
    }

    private void startFall() {
        // A fall still running from the previous question is cancelled. That sets that animator's
        // own cancelled flag, so it does not submit the new question.
        if (fall != null) fall.cancel();
        // Starts 250 dp above the resting place and ends at 0, the layout position. With the
        // linear interpolator the word is 125 dp above after 3000 ms.
        fall = ObjectAnimator.ofFloat(fallingWord, "translationY", -Dimens.dpToPx(appContext, 250), 0f);
        fall.setDuration(FALL_MILLIS);
        fall.setInterpolator(new LinearInterpolator());
        fall.addListener(new AnimatorListenerAdapter() {
            // One flag for each animation. An ObjectAnimator's cancel also calls onAnimationEnd,
            // so without this flag every cancelled fall would submit.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Landed: the question is submitted with whatever is chosen, usually nothing.
                if (!cancelled) questionPanel.submitAnswer();
            }
        });
        fall.start();
    }

    @Override
    protected void nextQuestion() {
        // Created lazily, so the first call works when the list has not been set yet.
        if (questions == null) questions = new ArrayList<>();

        // The word falls in the language being learned and its translation is picked.
        Question2 question = wordStore.getQuestion(
                AdScaffold.getAdConfig().getSelectedLanguage().getCode(),
                WordListManager.getInstance().getSelectedList().getId(),
                WordListManager.getInstance().isMemorizedTest(),
                Prefs.getChoiceCount());
        // Recorded as skill 0, reading.
        question.setProgress(0);
        // Kept in the order shown, one entry per question asked.
        questions.add(question);
        questionPanel.setQuestionItem(question);
    }
}
