/*
 * Runs a handwriting practice stage. It loads the training lines for the inherited word sets,
 * parses them, and looks up each entry's stored training item. It then asks a
 * WritingQuestion.QuestionFactory for a question and keeps only the non-null ones. The factory is
 * given the primary language code from AdConfig. start feeds the questions one at a time to the
 * writing view, whose listener works with the navigation buttons to switch visibility, record
 * answers and advance.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.catalog.DatabaseHelper;
import app.config.AdConfig;
import app.core.Strings;
import app.dialog.MessageDialog;

import com.bratenix.dictionarylibrary.test.NavigationButtonsView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.writing.WritingQuestion;
import com.bratenix.dictionarylibrary.writing.WritingView;

import java.util.ArrayList;

/**
 * Practice stage — handwriting.
 */
public class WritingTestView extends PracticeStage {

    /**
     * Writing surface pinned to the bottom of the question container, with the question shown on
     * it; it receives each question and raises the button-switching callbacks.
     */
    private final WritingView writingView;
    private final NavigationButtonsView controlView;

    public WritingTestView(Activity activity, String[] propositions) {
        super(activity, propositions);

        this.stageId   = 4;
        this.stageName = Strings.get(context, "title_activity_writing_test");

        RelativeLayout.LayoutParams writingParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        writingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        writingView = new WritingView(context, false);
        writingView.setIsQuestionVisible(true);
        writingView.setLayoutParams(writingParams);
        writingView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override public void onQuestionShown(Question question) {
                controlView.setNextVisibility(View.INVISIBLE);
                controlView.setVerifyVisibility(View.INVISIBLE);
            }
            // A submission hides Verify, re-enables the Next that onNext disabled, and records the
            // answer through the inherited recordAnswer.
            @Override public void onAnswerSubmitted(Question question) {
                controlView.setVerifyVisibility(View.INVISIBLE);
                controlView.setNextEnabled(true);
                controlView.setNextVisibility(View.VISIBLE);
                recordAnswer(question);
            }
            @Override public void onAnswerChecked(Question question, boolean isCorrect) {}
            // Verify is revealed only when the view reports that the question is unanswered;
            // onQuestionShown hid it.
            @Override public void onQuestionUnanswered(Question question) {
                controlView.setVerifyVisibility(View.VISIBLE);
            }
        });
        questionContainer.addView(writingView);

        LinearLayout.LayoutParams controlsParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        controlsParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Verify asks the writing view to submit, which comes back through onAnswerSubmitted; Next
        // disables itself before moving on.
        controlView = new NavigationButtonsView(context, new NavigationButtonsView.NavigationListener() {
            @Override public void onVerify() { writingView.submitAnswer(); }
            @Override public void onNext()   { controlView.setNextEnabled(false); WritingTestView.this.showNextQuestion(); }
        });
        controlView.setLayoutParams(controlsParams);
        controlsRow.addView(controlView);

        // Built once before the loop from the primary language code, so every question in this
        // stage comes from the same factory settings.
        WritingQuestion.QuestionFactory qFactory =
                new WritingQuestion.QuestionFactory(AdConfig.getInstance(context).getPrimaryLanguage().getCode());

        // A null result means the data file could not be read; the stage then has no questions and
        // start finishes it.
        ArrayList<String> stages = DatabaseHelper.getTrainingItemLines(context, this.wordSets);
        if (stages != null) {
            for (StageInfo info : wordFilter.parseAll(stages, fromLanguage)) {
                // Each parsed entry is matched to a stored training item by source label and
                // sentence tag; with no match, the question gets the id -1.
                TrainingItem item = TrainingDbHelper.getInstance(context)
                                                    .getItemByWords(info.getSourceLabel(), info.getSentenceTag());
                // createFromWord may return null, and such entries are left out, which can make
                // the stage shorter than the number of parsed entries.
                WritingQuestion wQuestion = qFactory.createFromWord(info, item != null ? item.getId() : -1);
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
     * Pre-increments questionIndex and finishes once it reaches questions.size(); otherwise it
     * shows that question and reports progress 1-based, for example 1 of 4 at index 0.
     */
    private void showNextQuestion() {
        if (++questionIndex >= questions.size()) {
            this.finishStage();
        } else {
            writingView.setQuestionItem(questions.get(questionIndex));
            reportProgress(questionIndex + 1, questions.size());
        }
    }

    @Override
    public void start() {
        // An empty list, whether from unreadable data or rejected entries, finishes the stage at
        // once.
        if (questions.size() > 0) showNextQuestion();
        else this.finishStage();
    }
}
