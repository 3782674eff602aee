/*
 * Builds and runs one listening stage. The constructor lays out a QuestionView2 and a
 * NavigationButtonsView, then builds one two-choice question per lesson word; start and
 * advanceQuestion step through the list using the inherited questionIndex. The two views drive
 * each other through listeners. Showing a question hides both buttons and schedules the spoken
 * word. Submitting shows Next and records the answer, and Next moves on until the list runs out
 * and the stage finishes.
 */
package app.lesson;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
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

/**
 * Listening choice stage: the word is spoken, not shown, and the user picks its translation from
 * two choices. Needs text-to-speech, so LessonView skips it for languages without it.
 */
public class ReadingTestView extends PracticeStage {
    private final QuestionView2 questionView;
    private final NavigationButtonsView resultPanel;

    public ReadingTestView(Activity activity, String[] wordSets) {
        super(activity, wordSets);
        // stageId and stageName are inherited fields that identify this stage as number 5 with the
        // "listTest" label.
        stageId = 5;
        stageName = Strings.get(context, "listTest");

        // Question view (fixed to bottom, centered); the listen feature hides the word.
        RelativeLayout.LayoutParams lpQuestionView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpQuestionView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpQuestionView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        questionView = new QuestionView2(context, true, false, 2);
        questionView.setLayoutParams(lpQuestionView);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            public void onQuestionShown(Question question) {
                // Both buttons stay hidden until the view reports an answer or an unanswered
                // question.
                resultPanel.setNextVisibility(View.INVISIBLE);
                resultPanel.setVerifyVisibility(View.INVISIBLE);
                // Spoken 750 ms later, once the new question is on screen.
                new Handler(Looper.getMainLooper()).postDelayed(() -> checkPronunciation(question.getPrompt(), false), 750);
            }
            public void onAnswerSubmitted(Question question) {
                resultPanel.setVerifyVisibility(View.INVISIBLE);
                // Next has to be re-enabled here because onNext disables it on every tap.
                resultPanel.setNextEnabled(true);
                resultPanel.setNextVisibility(View.VISIBLE);
                recordAnswer(question);
            }
            // The volume control asks for the word again, slowly when slow is true.
            public void onAnswerChecked(Question question, boolean slow) {
                if (question != null) checkPronunciation(question.getPrompt(), slow);
            }
            public void onQuestionUnanswered(Question question) {
                // Verify appears only when the view reports the question as unanswered, so the
                // user can submit it from the panel.
                resultPanel.setVerifyVisibility(View.VISIBLE);
            }
        });
        questionContainer.addView(questionView);

        LayoutParams lpResultPanel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpResultPanel.gravity = Gravity.CENTER_HORIZONTAL;
        // Assigned after the question listener that uses it; that listener reads the field when a
        // callback runs, not when the listener is created.
        resultPanel = new NavigationButtonsView(context, new NavigationButtonsView.NavigationListener() {
            @Override
            public void onVerify() {
                questionView.submitAnswer();
            }
            @Override
            public void onNext() {
                // Disabled before moving on; it is enabled again only when the next answer is
                // submitted.
                resultPanel.setNextEnabled(false);
                advanceQuestion();
            }
        });
        resultPanel.setLayoutParams(lpResultPanel);
        controlsRow.addView(resultPanel);

        // lines is null when the data cannot be read; the error dialog is shown and the empty
        // stage then finishes on start.
        ArrayList<String> lines = DatabaseHelper.getTrainingItemLines(context, wordSets);
        if (lines != null) {
            ArrayList<StageInfo> stageInfos = wordFilter.parseAll(lines, fromLanguage);
            for (StageInfo stageInfo : stageInfos) {
                // The wrong choice is another word of the lesson, as in TestStage.
                StageInfo anotherWord = null;
                // At most ten random draws, so the loop always ends even when no other word can be
                // drawn; the last draw is kept either way.
                for (int trial = 0; trial < 10; trial++) {
                    anotherWord = stageInfos.get(DatabaseHelper.random.nextInt(stageInfos.size()));
                    if (anotherWord != stageInfo)
                        break;
                }
                // The training item is looked up by the parsed word pair; when none matches, -1 is
                // passed as the question id.
                TrainingItem trainingItem = TrainingDbHelper.getInstance(context).getItemByWords(stageInfo.getSourceLabel(), stageInfo.getSentenceTag());
                // The prompt is getStageId and the answer is getAltId, and the wrong choice is the
                // other word's getAltId, so both choices come from the same field.
                Question2 question = new Question2(stageInfo.getStageId(), stageInfo.getAltId(), new String[]{anotherWord.getAltId()}, trainingItem != null ? trainingItem.getId() : -1);
                // Recorded as skill 2, listening.
                question.setProgress(2);
                questions.add(question);
            }
        } else {
            MessageDialog.showMessage(ReadingTestView.this, "Error!", "The data file cannot read!");
        }
    }

    private void advanceQuestion() {
        // The index is incremented before it is read, so showing the first question needs
        // questionIndex to be one below 0 when start runs.
        questionIndex++;
        if (questionIndex >= questions.size()) {
            finishStage();
        } else {
            questionView.setQuestionItem(questions.get(questionIndex));
            // Progress is reported counting from 1: index 2 of ten questions reports 3 of 10.
            reportProgress(questionIndex + 1, questions.size());
        }
    }

    @Override
    public void start() {
        // With no questions, for example after a read error, the stage ends at once.
        if (questions.size() > 0)
            advanceQuestion();
        else
            finishStage();
    }
}
