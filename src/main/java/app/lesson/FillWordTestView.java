/*
 * Runs a word-filling practice stage. The constructor reads the training lines for the stage's
 * word sets and parses them into entries. Each entry whose word is longer than three characters
 * becomes a lower-cased WordQuestion in the inherited questions list. start then walks that list
 * through showNextQuestion, which hands each question to the typing view and reports progress. The
 * typing view's listener and the navigation buttons drive each other: a shown question hides both
 * buttons, an unanswered state reveals Verify, and a submission records the answer and brings back
 * an enabled Next.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.catalog.DatabaseHelper;
import app.core.Strings;
import app.dialog.MessageDialog;
import app.filling.WordFillView;
import app.filling.WordQuestion;

import com.bratenix.dictionarylibrary.test.NavigationButtonsView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Practice stage — word filling (so'z to'ldirish).
 */
public class FillWordTestView extends PracticeStage {

    /**
     * Answer input pinned to the bottom of the question container; it receives each question in
     * turn and raises the listener callbacks that switch the navigation buttons.
     */
    private final WordFillView answerTypingView;
    private final NavigationButtonsView controlView;

    public FillWordTestView(Activity activity, String[] propositions) {
        super(activity, propositions);

        this.stageId   = 2;
        this.stageName = Strings.get(context, "wordFilling");

        RelativeLayout.LayoutParams answerParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        answerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        answerTypingView = new WordFillView(context, fromLanguage);
        answerTypingView.setLayoutParams(answerParams);
        answerTypingView.setAutoFocus(true);
        // The callbacks use controlView, which is assigned later in this constructor; in the shown
        // code a question is only set from start, after construction.
        answerTypingView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override public void onQuestionShown(Question question) {
                controlView.setNextVisibility(View.INVISIBLE);
                controlView.setVerifyVisibility(View.INVISIBLE);
            }
            // Next is re-enabled here because onNext disables it before advancing, so it stays off
            // until the current question has been submitted.
            @Override public void onAnswerSubmitted(Question question) {
                controlView.setVerifyVisibility(View.INVISIBLE);
                controlView.setNextEnabled(true);
                controlView.setNextVisibility(View.VISIBLE);
                // Scoring is left to the inherited recordAnswer, called once for each submission.
                recordAnswer(question);
            }
            @Override public void onAnswerChecked(Question question, boolean isCorrect) {}
            // Reveals Verify once the view reports that the question still lacks an answer;
            // onQuestionShown hid it.
            @Override public void onQuestionUnanswered(Question question) {
                controlView.setVerifyVisibility(View.VISIBLE);
            }
        });
        questionContainer.addView(answerTypingView);

        LinearLayout.LayoutParams controlsParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        controlsParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Verify asks the typing view to submit, and the result comes back through
        // onAnswerSubmitted above; Next disables itself before moving to the next question.
        controlView = new NavigationButtonsView(context, new NavigationButtonsView.NavigationListener() {
            @Override public void onVerify() { answerTypingView.submitAnswer(); }
            @Override public void onNext()   { controlView.setNextEnabled(false); FillWordTestView.this.showNextQuestion(); }
        });
        controlView.setLayoutParams(controlsParams);
        controlsRow.addView(controlView);

        // A null result means the data file could not be read; the stage then has no questions and
        // start finishes it.
        ArrayList<String> stages = DatabaseHelper.getTrainingItemLines(context, this.wordSets);
        if (stages != null) {
            // Each parsed entry is matched to a stored training item by its source label and
            // sentence tag; with no match, the question is given the id -1.
            for (StageInfo info : wordFilter.parseAll(stages, fromLanguage)) {
                TrainingItem item = TrainingDbHelper.getInstance(context)
                                                    .getItemByWords(info.getSourceLabel(), info.getSentenceTag());
                WordQuestion wQuestion = createQuestion(info, item != null ? item.getId() : -1);
                if (wQuestion != null) {
                    wQuestion.setProgress(1);
                    questions.add(wQuestion);
                }
            }
        } else {
            MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
        }
    }

    /**
     * Returns null for words of three characters or fewer, and the constructor then drops them.
     * For example, a four-letter word is kept and lower-cased, while a three-letter word yields no
     * question.
     */
    private WordQuestion createQuestion(StageInfo entry, int entryId) {
        if (entry.getStageId().length() > 3) {
            // Lower-casing uses the source language's locale because case mapping differs by
            // language; Turkish dotted and dotless i is one example.
            return new WordQuestion(entry.getStageId().toLowerCase(new Locale(fromLanguage)),
                                    entry.getAltId(), entryId);
        }
        return null;
    }

    /**
     * questionIndex is pre-incremented, so a call made after the last question (index size - 1)
     * reaches size and finishes the stage. Progress is shown 1-based: index 0 of 5 questions
     * reports 1 of 5.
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
        // With an empty list, finishStage runs at once instead of trying to show question 0.
        if (questions.size() > 0) showNextQuestion();
        else this.finishStage();
    }
}
