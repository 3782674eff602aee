/*
 * Runs a fill-the-gap practice stage whose questions come from the sentence ids in propositions2.
 * Each id is turned into a Question2 by GapFillQuestionFactory, and ids the factory rejects with
 * null are skipped. In this file the first array is only passed to the base constructor. start
 * steps through the list with showNextQuestion, while the question view's listener and the
 * navigation buttons toggle each other's visibility and record each submitted answer.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.Strings;
import app.gapfill.GapFillQuestionFactory;

import com.bratenix.dictionarylibrary.test.NavigationButtonsView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.Question2;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;

/**
 * Practice stage — fill-the-gap into context sentences.
 */
public class GapFillTestView extends PracticeStage {

    private final QuestionView2        questionView;
    private final NavigationButtonsView controlView;

    public GapFillTestView(Activity activity, String[] propositions, String[] propositions2) {
        super(activity, propositions);

        this.stageId   = 6;
        this.stageName = Strings.get(context, "gapFil");

        RelativeLayout.LayoutParams questionParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        questionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        questionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        questionView = new QuestionView2(context, false, true, 2);
        questionView.setLayoutParams(questionParams);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override public void onQuestionShown(Question question) {
                controlView.setNextVisibility(View.INVISIBLE);
                controlView.setVerifyVisibility(View.INVISIBLE);
            }
            // A submission hides Verify, re-enables the Next that onNext disabled, and passes the
            // question to recordAnswer.
            @Override public void onAnswerSubmitted(Question question) {
                controlView.setVerifyVisibility(View.INVISIBLE);
                controlView.setNextEnabled(true);
                controlView.setNextVisibility(View.VISIBLE);
                recordAnswer(question);
            }
            @Override public void onAnswerChecked(Question question, boolean isCorrect) {}
            // Verify appears only after the view reports an unanswered question, since
            // onQuestionShown hid it.
            @Override public void onQuestionUnanswered(Question question) {
                controlView.setVerifyVisibility(View.VISIBLE);
            }
        });
        questionContainer.addView(questionView);

        LinearLayout.LayoutParams controlsParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        controlsParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Verify routes to questionView.submitAnswer, whose result returns through
        // onAnswerSubmitted; Next turns itself off before advancing.
        controlView = new NavigationButtonsView(context, new NavigationButtonsView.NavigationListener() {
            @Override public void onVerify() { questionView.submitAnswer(); }
            @Override public void onNext()   { controlView.setNextEnabled(false); GapFillTestView.this.showNextQuestion(); }
        });
        controlView.setLayoutParams(controlsParams);
        controlsRow.addView(controlView);

        GapFillQuestionFactory questionFactory =
                new GapFillQuestionFactory(context, fromLanguage, toLanguage, 1);
        // Questions keep the order of propositions2, minus the ids for which the factory returned
        // null.
        for (String sentenceId : propositions2) {
            Question2 question = questionFactory.create(sentenceId);
            if (question != null) questions.add(question);
        }
    }

    /**
     * questionIndex is advanced before the bounds check; reaching questions.size() ends the stage.
     * Otherwise progress shows questionIndex + 1 of size, for example 3 of 8 at index 2.
     */
    private void showNextQuestion() {
        if (++questionIndex >= questions.size()) {
            this.finishStage();
        } else {
            questionView.setQuestionItem(questions.get(questionIndex));
            reportProgress(questionIndex + 1, questions.size());
        }
    }

    @Override
    public void start() {
        // An empty list, for example when every id was rejected, finishes the stage at once.
        if (questions.size() > 0) showNextQuestion();
        else this.finishStage();
    }
}
