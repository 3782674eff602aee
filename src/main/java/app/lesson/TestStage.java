/*
 * Runs a reading test stage: each training line for the chosen word sets becomes a Question2 with
 * one distractor taken from another parsed item. Each question is linked to its training item when
 * one matches. Verify submits through the question view, submitted answers are scored and reveal
 * Next, and Next advances through advanceQuestion until finishStage ends the stage.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import app.catalog.DatabaseHelper;
import app.core.Strings;
import app.dialog.MessageDialog;

import com.bratenix.dictionarylibrary.test.NavigationButtonsView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.Question2;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

public class TestStage extends PracticeStage {
    private final QuestionView2 questionView;
    private final NavigationButtonsView resultPanel;

    public TestStage(Activity activity, String[] wordSets) {
        super(activity, wordSets);

        // Stage id 1 is reported through onComplete.
        stageId = 1;
        stageName = Strings.get(context, "title_activity_test");

        // Question view (fixed to bottom, centered)
        RelativeLayout.LayoutParams lpQuestionView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpQuestionView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpQuestionView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        questionView = new QuestionView2(context, false, false, 2);
        questionView.setLayoutParams(lpQuestionView);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            public void onQuestionShown(Question question) {
                resultPanel.setNextVisibility(View.INVISIBLE);
                resultPanel.setVerifyVisibility(View.INVISIBLE);
            }
            // Reveals Next and scores the answer; Verify stays hidden until the view reports the
            // question unanswered again.
            public void onAnswerSubmitted(Question question) {
                resultPanel.setVerifyVisibility(View.INVISIBLE);
                resultPanel.setNextEnabled(true);
                resultPanel.setNextVisibility(View.VISIBLE);
                recordAnswer(question);
            }
            public void onAnswerChecked(Question question, boolean isTrue) {}
            public void onQuestionUnanswered(Question question) {
                resultPanel.setVerifyVisibility(View.VISIBLE);
            }
        });
        questionContainer.addView(questionView);

        // Result panel
        LayoutParams lpResultPanel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpResultPanel.gravity = Gravity.CENTER_HORIZONTAL;
        resultPanel = new NavigationButtonsView(context, new NavigationButtonsView.NavigationListener() {
            @Override
            public void onVerify() {
                questionView.submitAnswer();
            }
            @Override
            public void onNext() {
                // Next stays disabled until the next submitted answer enables it.
                resultPanel.setNextEnabled(false);
                advanceQuestion();
            }
        });
        resultPanel.setLayoutParams(lpResultPanel);
        controlsRow.addView(resultPanel);

        ArrayList lines = DatabaseHelper.getTrainingItemLines(context, wordSets);
        // When the lines cannot be read, an error message is shown and no questions are added, so
        // start finishes the stage at once.
        if (lines != null) {
            ArrayList<StageInfo> stageInfos = wordFilter.parseAll(lines, fromLanguage);
            for (StageInfo stageInfo : stageInfos) {
                // pick a distractor different from the current item (up to 10 tries)
                StageInfo anotherWord = null;
                // Picks are random with replacement and compared by reference, so a different
                // object with the same content still counts as a distractor. With a single item
                // every try returns that item, so after 10 tries the distractor is the item's own
                // alt id.
                for (int trial = 0; trial < 10; trial++) {
                    anotherWord = stageInfos.get(DatabaseHelper.random.nextInt(stageInfos.size()));
                    if (anotherWord != stageInfo)
                        break;
                }
                // When no training item matches, -1 is passed as the question's last argument.
                TrainingDbHelper instance = TrainingDbHelper.getInstance(context);
                TrainingItem trainingItem = instance.getItemByWords(stageInfo.getSourceLabel(), stageInfo.getSentenceTag());
                // anotherWord is set by at least one try, because the list holds the current item
                // and so is not empty.
                Question2 question = new Question2(stageInfo.getStageId(), stageInfo.getAltId(), new String[]{anotherWord.getAltId()}, trainingItem != null ? trainingItem.getId() : -1);
                // Each question is recorded as skill 0, reading.
                question.setProgress(0);
                questions.add(question);
            }
        } else {
            MessageDialog.showMessage(TestStage.this, "Error!", "The data file cannot read!");
        }
    }

    private void advanceQuestion() {
        {
            // Pre-increment from -1: the first call shows index 0 and reports 1 of n; when the
            // index reaches n, finishStage runs.
            questionIndex++;
            if (questionIndex >= questions.size()) {
                finishStage();
            } else {
                questionView.setQuestionItem(questions.get(questionIndex));
                reportProgress(questionIndex + 1, questions.size());
            }
        }
    }

    @Override
    public void start() {
        // An empty list finishes the stage at once, reporting completion without showing results.
        if (questions.size() > 0)
            advanceQuestion();
        else
            finishStage();
    }

}
