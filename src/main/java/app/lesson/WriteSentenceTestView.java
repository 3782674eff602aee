/*
 * Runs a write-the-sentence stage. For each sentence id it loads the sentence in fromLanguage and
 * in toLanguage. When both exist, it builds a TypedQuestion from the toLanguage text, then the
 * fromLanguage text, with the source locale. The typing view shows one question at a time. A
 * submission records the answer and then asks the view to show the result, while the navigation
 * buttons follow the same hide, Verify and Next cycle as the other stages.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.catalog.DatabaseHelper;
import app.catalog.HashedPair;
import app.core.Strings;

import com.bratenix.dictionarylibrary.makingsentence.TypingView;
import com.bratenix.dictionarylibrary.test.NavigationButtonsView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.Locale;

/**
 * Practice stage — write the full sentence.
 */
public class WriteSentenceTestView extends PracticeStage {

    /**
     * Typing view centred vertically in the question container; it receives each TypedQuestion and
     * raises the callbacks that switch the buttons.
     */
    private final TypingView answerTypingView;
    private final NavigationButtonsView controlView;

    public WriteSentenceTestView(Activity activity, String[] propositions, String[] sentenceIds) {
        super(activity, propositions);

        this.stageId   = 9;
        this.stageName = Strings.get(context, "writeSent");

        RelativeLayout.LayoutParams answerParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        answerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        answerTypingView = new TypingView(activity, false);
        answerTypingView.setLayoutParams(answerParams);
        answerTypingView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override public void onQuestionShown(Question question) {
                controlView.setNextVisibility(View.INVISIBLE);
                controlView.setVerifyVisibility(View.INVISIBLE);
            }
            // Besides switching the buttons, this handler draws the result, and only after
            // recordAnswer has run for the question.
            @Override public void onAnswerSubmitted(Question question) {
                controlView.setVerifyVisibility(View.INVISIBLE);
                controlView.setNextEnabled(true);
                controlView.setNextVisibility(View.VISIBLE);
                recordAnswer(question);
                answerTypingView.showResult(question);
            }
            @Override public void onAnswerChecked(Question question, boolean isCorrect) {}
            @Override public void onQuestionUnanswered(Question question) {
                controlView.setVerifyVisibility(View.VISIBLE);
            }
        });
        questionContainer.addView(answerTypingView);

        LinearLayout.LayoutParams controlsParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        controlsParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Verify asks the typing view to submit, which leads back to onAnswerSubmitted; Next
        // disables itself and advances.
        controlView = new NavigationButtonsView(context, new NavigationButtonsView.NavigationListener() {
            @Override public void onVerify() { answerTypingView.submitAnswer(); }
            @Override public void onNext()   { controlView.setNextEnabled(false); WriteSentenceTestView.this.showNextQuestion(); }
        });
        controlView.setLayoutParams(controlsParams);
        controlsRow.addView(controlView);

        // One locale built from fromLanguage is shared by every question, matching the language of
        // sentBase.
        Locale locale = new Locale(fromLanguage);
        for (String sentenceId : sentenceIds) {
            HashedPair sentBase = DatabaseHelper.getSentence(context, fromLanguage, sentenceId);
            HashedPair sentDest = DatabaseHelper.getSentence(context, toLanguage, sentenceId);
            // An id missing in either language is skipped, so the question count can be lower than
            // sentenceIds.length.
            if (sentBase != null && sentDest != null) {
                questions.add(new TypingView.TypedQuestion(sentDest.getTail(), sentBase.getTail(), locale));
            }
        }
    }

    /**
     * Pre-increments questionIndex. A call after the last question reaches questions.size() and
     * finishes the stage; otherwise progress is reported 1-based.
     */
    private void showNextQuestion() {
        if (++questionIndex >= questions.size()) {
            this.finishStage();
        } else {
            answerTypingView.setQuestionItem(questions.get(questionIndex));
            reportProgress(questionIndex + 1, questions.size());
        }
    }

    @Override
    public void start() {
        // With no usable sentences, the stage finishes at once instead of showing question 0.
        if (questions.size() > 0) showNextQuestion();
        else this.finishStage();
    }
}
