/*
 * Builds and runs one spelling stage. The constructor places a WritingView with the word hidden
 * and a NavigationButtonsView, then builds one WritingQuestion per lesson word; start and
 * showNextQuestion step through them using the inherited questionIndex. Showing a question hides
 * the buttons and schedules the spoken word. Submitting reveals Next and records the answer, and
 * Next advances until the list is exhausted and the stage finishes.
 */
package app.lesson;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.catalog.DatabaseHelper;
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
import java.util.Locale;

/**
 * Practice stage — spelling: the word is spoken and the user types it. Needs text-to-speech, so
 * LessonView skips it for languages without it.
 */
public class SpellingTestView extends PracticeStage {

    private final WritingView writingView;
    private final NavigationButtonsView controlView;

    public SpellingTestView(Activity activity, String[] propositions) {
        super(activity, propositions);

        // Stage number 3, labelled with the "listWri" string.
        this.stageId   = 3;
        this.stageName = Strings.get(context, "listWri");

        RelativeLayout.LayoutParams writingParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        writingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        writingView = new WritingView(context, true);
        // The word is only heard.
        writingView.setIsQuestionVisible(false);
        writingView.setLayoutParams(writingParams);
        writingView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override public void onQuestionShown(Question question) {
                // While the word is played both buttons are hidden; Verify returns only through
                // onQuestionUnanswered, and Next only after an answer is submitted.
                controlView.setNextVisibility(View.INVISIBLE);
                controlView.setVerifyVisibility(View.INVISIBLE);
                // Spoken 750 ms later, once the new question is on screen.
                new Handler(Looper.getMainLooper()).postDelayed(() -> checkPronunciation(question.getPrompt(), false), 750);
            }
            @Override public void onAnswerSubmitted(Question question) {
                controlView.setVerifyVisibility(View.INVISIBLE);
                // Re-enabled here because onNext disables it on each tap.
                controlView.setNextEnabled(true);
                controlView.setNextVisibility(View.VISIBLE);
                recordAnswer(question);
            }
            // The volume control asks for the word again, slowly when slow is true.
            @Override public void onAnswerChecked(Question question, boolean slow) {
                if (question != null) checkPronunciation(question.getPrompt(), slow);
            }
            @Override public void onQuestionUnanswered(Question question) {
                controlView.setVerifyVisibility(View.VISIBLE);
            }
        });
        // The writing view goes into the inherited question container and the buttons go into the
        // inherited controls row.
        questionContainer.addView(writingView);

        LinearLayout.LayoutParams controlsParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        controlsParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Assigned after the writing listener that refers to it; the field is read only when a
        // callback runs.
        controlView = new NavigationButtonsView(context, new NavigationButtonsView.NavigationListener() {
            @Override public void onVerify() { writingView.submitAnswer(); }
            // Next is disabled before advancing so a repeated tap cannot skip a question.
            @Override public void onNext()   { controlView.setNextEnabled(false); SpellingTestView.this.showNextQuestion(); }
        });
        controlView.setLayoutParams(controlsParams);
        controlsRow.addView(controlView);

        // The heard word is both the prompt and the answer.
        ArrayList<String> stages = DatabaseHelper.getTrainingItemLines(context, this.wordSets);
        // stages is null when the lines cannot be read; the error dialog is shown and the empty
        // stage finishes on start.
        if (stages != null) {
            for (StageInfo info : wordFilter.parseAll(stages, fromLanguage)) {
                TrainingItem item = TrainingDbHelper.getInstance(context)
                                                    .getItemByWords(info.getSourceLabel(), info.getSentenceTag());
                // getStageId is passed as both prompt and answer; -1 stands for no matching
                // training item, and the Locale is built from the fromLanguage code.
                WritingQuestion wQuestion = new WritingQuestion(info.getStageId(), info.getStageId(),
                        item != null ? item.getId() : -1, new Locale(fromLanguage));
                // Recorded as skill 2, listening.
                wQuestion.setProgress(2);
                questions.add(wQuestion);
            }
        } else {
            MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
        }
    }

    private void showNextQuestion() {
        // Pre-increment: questionIndex moves before the bounds check, so the check compares the
        // index about to be shown.
        if (++questionIndex >= questions.size()) {
            this.finishStage();
        } else {
            writingView.setQuestionItem(questions.get(questionIndex));
            // Reported counting from 1, for example index 0 of 8 questions reports 1 of 8.
            reportProgress(questionIndex + 1, questions.size());
        }
    }

    @Override
    public void start() {
        // An empty question list finishes the stage without showing anything.
        if (questions.size() > 0) showNextQuestion();
        else this.finishStage();
    }
}
