/*
 * Runs a speech test stage: questions come from training lines for the chosen word sets, parsed by
 * wordFilter, and each is linked to its stored training item when one matches. Each card speaks
 * its expected answer, and the user answers through the speech recognizer. When the view reports a
 * question unanswered with a Wrong result, a suggestion drawn from similar catalog entries is
 * shown for five seconds. Verify submits, Next and Skip move on through advanceQuestion, and the
 * stage ends in finishStage; onPause releases the sound and destroys the recognizer.
 */
package app.lesson;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.AdScaffold;
import app.catalog.CatalogItem;
import app.catalog.DatabaseHelper;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.listeners.SpeechDialogs;
import app.listeners.SpeechRecognizerHelper;
import app.listeners.TtsHelper;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.NavigationButtonsView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

import app.ui.quiz.QuizCardView;
import app.ui.quiz.QuizItem;

public class SpeechTestStage extends PracticeStage {
    private final QuizCardView questionView;
    private final NavigationButtonsView resultPanel;
    private final SpeechRecognizerHelper speechRecognizer;

    public SpeechTestStage(Activity activity, String[] wordSets) {
        super(activity, wordSets);
        // Stage id 10 is reported through onComplete.
        stageId = 10;
        stageName = Strings.get(context, "speTest");

        // Question view (fixed to bottom, centered)
        RelativeLayout.LayoutParams lpQuestionView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpQuestionView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpQuestionView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Built with the single-argument constructor, unlike the speaking stage's card.
        questionView = new QuizCardView(context);
        questionView.setLayoutParams(lpQuestionView);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            private void speakAnswer(Question question) {
                checkPronunciation(question.getCorrectAnswer(), false);
            }
            // Hides both buttons; for a non-null question it stops any listening and speaks the
            // expected answer after 750 ms at the user's rate.
            public void onQuestionShown(Question question) {
                resultPanel.setNextVisibility(View.INVISIBLE);
                resultPanel.setVerifyVisibility(View.INVISIBLE);
                if (question != null) {
                    speechRecognizer.stopListening();
                    new Handler(Looper.getMainLooper()).postDelayed(()-> speakAnswer(question),750);
                }
            }
            public void onAnswerSubmitted(Question question) {
                resultPanel.setVerifyVisibility(View.INVISIBLE);
                resultPanel.setNextEnabled(true);
                resultPanel.setNextVisibility(View.VISIBLE);
                recordAnswer(question);
            }
            // Speaks the expected answer again after a check: slowly at 0.4 when right, at the
            // user's rate when wrong.
            public void onAnswerChecked(Question question, boolean isTrue) {
                if (question != null) {
                    speechRecognizer.stopListening();
                    checkPronunciation(question.getCorrectAnswer(), isTrue);
                }
            }
            public void onQuestionUnanswered(Question question) {
                resultPanel.setVerifyVisibility(View.VISIBLE);
                // Only a Wrong result gives a hint: similar entries are looked up for the expected
                // answer plus a trailing space, in the primary and selected languages.
                if (question.getResult() == AnswerResult.Wrong) {
                    ArrayList sims = DatabaseHelper.getSimilars(context, question.getCorrectAnswer() + " ", AdScaffold.getAdConfig().getPrimaryLanguage(), AdScaffold.getAdConfig().getSelectedLanguage());
                    // A null or empty list shows nothing; otherwise one entry picked at random is
                    // shown with a microphone icon for 5000 ms.
                    if (sims != null && sims.size() > 0)
                        AnimatedMessage.showTextWithDuration(SpeechTestStage.this,"You can say this: \"" + ((CatalogItem) sims.get(DatabaseHelper.random.nextInt(sims.size()))).getLabel() + "\"", Icon.Microphone, 5000);
                }
            }
        });
        // Speak taps go through the microphone permission check in startRecognition.
        questionView.getSpeakBtn().setOnClickListener((view)->onSpeakClicked(view));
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
                resultPanel.setNextEnabled(false);
                advanceQuestion();
            }
        });
        resultPanel.setLayoutParams(lpResultPanel);
        controlsRow.addView(resultPanel);

        // Skip button (gravity=RIGHT)
        LayoutParams lpSkip = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpSkip.gravity = Gravity.RIGHT;
        TextView butSkip = new TextView(context);
        butSkip.setTextSize(19f);
        butSkip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        butSkip.setLayoutParams(lpSkip);
        butSkip.setText("Skip");
        butSkip.setTextColor(ThemeColors.getThemeColor());
        butSkip.setPadding(padding * 2, padding * 3, padding * 2, padding * 3);
        butSkip.setOnClickListener((view)->onSkipClicked(view));
        addView(butSkip);

        // Speech recognizer setup
        speechRecognizer = new SpeechRecognizerHelper(context, TtsHelper.findLocale(fromLanguage), new SpeechRecognizerHelper.RecognitionCallback() {
            public void onSpeechEnd() {
                questionView.getSpeakBtn().setEnabled(true);
                questionView.getSpeakBtn().setBackColor(ThemeColors.RED);
            }
            public void onResults(ArrayList results) {
                questionView.setUserAnswer(results);
            }
            public void onSpeechStart() {
                // While speech is captured the speak button is disabled and green; onSpeechEnd
                // enables it again and turns it red.
                questionView.getSpeakBtn().setEnabled(false);
                questionView.getSpeakBtn().setBackColor(ThemeColors.GREEN);
            }
            public void onError(int error) {
                SpeechDialogs.showTtsError(activity, SpeechTestStage.this, error);
            }
        });

        // Prepare questions
        ArrayList lines = DatabaseHelper.getTrainingItemLines(context, wordSets);
        // If the lines cannot be read, an error is shown and no questions are added, so start
        // finishes the stage at once.
        if (lines != null) {
            // Each parsed item becomes exactly one question; parseAll is given the source language
            // code.
            ArrayList<StageInfo> items = wordFilter.parseAll(lines, fromLanguage);
            for (StageInfo item : items) {
                // The training item is found by source label and sentence tag; when none matches,
                // -1 is passed as the question's third argument.
                TrainingDbHelper instance = TrainingDbHelper.getInstance(context);
                TrainingItem trainingItem = instance.getItemByWords(item.getSourceLabel(), item.getSentenceTag());
                QuizItem question = new QuizItem(item.getStageId(), item.getAltId(), trainingItem != null ? trainingItem.getId() : -1);
                // Each question is recorded as skill 3, speaking.
                question.setProgress(3);
                questions.add(question);
            }
        } else {
            MessageDialog.showMessage(SpeechTestStage.this, "Error!", "The data file cannot read!");
        }
    }

    private void onSpeakClicked(View view) {
        startRecognition();
    }

    private void onSkipClicked(View view) {
        // Skip moves on without recordAnswer, so the skipped card adds nothing to the stage score.
        advanceQuestion();
    }

    private void advanceQuestion() {

        // Pre-increment from -1: the first call shows index 0 and reports 1 of n; reaching n calls
        // finishStage.
        questionIndex++;
        if (questionIndex >= questions.size()) {
            finishStage();
        } else {
            questionView.setQuestionItem(questions.get(questionIndex));
            reportProgress(questionIndex + 1, questions.size());
        }
    }

    private void startRecognition() {
        // Listening starts only if the permission helper returns true.
        if (SpeechDialogs.ensureMicPermission(activity, SpeechTestStage.this)) {
            speechRecognizer.startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The recognizer field is final, so this stage keeps the destroyed instance afterwards.
        speechRecognizer.destroy();
    }

    @Override
    public void start() {
        // No questions, including when the data file could not be read, means the stage finishes
        // at once.
        if (!questions.isEmpty())
            advanceQuestion();
        else
            finishStage();
    }

}
