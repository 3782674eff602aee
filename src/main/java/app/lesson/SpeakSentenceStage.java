/*
 * Runs a speaking stage: for each word with a sentence in both languages it shows a quiz card,
 * speaks the expected answer, and lets the user answer by voice. The speak button starts the
 * recognizer once microphone permission is confirmed, recognizer results go into the card, and
 * submitting records the answer and reveals Next. Skip and Next both go through advanceQuestion,
 * which ends the stage with finishStage after the last card. onPause releases the sound and
 * destroys the recognizer.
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

import app.catalog.DatabaseHelper;
import app.catalog.HashedPair;
import app.core.Strings;
import app.core.ThemeColors;
import app.listeners.SpeechDialogs;
import app.listeners.SpeechRecognizerHelper;
import app.listeners.TtsHelper;

import com.bratenix.dictionarylibrary.test.NavigationButtonsView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.ArrayList;

import app.ui.quiz.QuizCardView;
import app.ui.quiz.QuizItem;

public class SpeakSentenceStage extends PracticeStage {
    private final QuizCardView questionView;
    private final NavigationButtonsView resultPanel;
    private final SpeechRecognizerHelper speechRecognizer;

    public SpeakSentenceStage(Activity activity, String[] wordSets, String[] wordBase) {
        super(activity, wordSets);
        stageId = 11;
        stageName = Strings.get(context, "speakSentence");

        // Question view (fixed to bottom, centered)
        RelativeLayout.LayoutParams lpQuestionView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpQuestionView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpQuestionView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The card is built with true here, unlike the speech test stage's card.
        questionView = new QuizCardView(context, true);
        questionView.setLayoutParams(lpQuestionView);
        // These callbacks read resultPanel and speechRecognizer as fields when they run, and both
        // are assigned later in this constructor, so they rely on being invoked only after
        // construction.
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            private void speakAnswer(Question question) {
                checkPronunciation(question.getCorrectAnswer(), false);
            }
            // A null question only hides the buttons; otherwise any listening is stopped and the
            // expected answer is spoken 750 ms later at the user's speech rate.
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
            // Stops listening and speaks the expected answer again, slowly at 0.4 if the answer
            // was right and at the user's rate if not.
            public void onAnswerChecked(Question question, boolean isTrue) {
                if (question != null) {
                    speechRecognizer.stopListening();
                    checkPronunciation(question.getCorrectAnswer(), isTrue);
                }
            }
            public void onQuestionUnanswered(Question question) {
                resultPanel.setVerifyVisibility(View.VISIBLE);
            }
        });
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
        // Added directly to the stage root after the spacer, aligned right, rather than to the
        // controls row.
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
            // While speech is captured the speak button is disabled and green; when it ends it is
            // enabled and red again.
            public void onSpeechEnd() {
                questionView.getSpeakBtn().setEnabled(true);
                questionView.getSpeakBtn().setBackColor(ThemeColors.RED);
            }
            // The recognizer's whole result list is handed to the card as the user's answer.
            public void onResults(ArrayList results) {
                questionView.setUserAnswer(results);
            }
            public void onSpeechStart() {
                questionView.getSpeakBtn().setEnabled(false);
                questionView.getSpeakBtn().setBackColor(ThemeColors.GREEN);
            }
            // Recognition errors go to the shared speech error dialog, shown over this stage.
            public void onError(int error) {
                SpeechDialogs.showTtsError(activity, SpeakSentenceStage.this, error);
            }
        });

        // Prepare questions
        for (String word : wordBase) {
            HashedPair sentenceFrom = DatabaseHelper.getSentence(context, fromLanguage, word);
            HashedPair sentenceTo = DatabaseHelper.getSentence(context, toLanguage, word);
            if (sentenceFrom != null && sentenceTo != null) {
                // Unlike the sentence-making stage, the source-language sentence comes first here;
                // -1 is passed as the third argument for every question.
                QuizItem question = new QuizItem(sentenceFrom.getTail(), sentenceTo.getTail(), -1);
                // Each question is recorded as skill 3, speaking.
                question.setProgress(3);
                questions.add(question);
            }
        }
    }

    private void onSpeakClicked(View view) {
        startRecognition();
    }

    /**
     * Skipping moves on without recordAnswer, so a skipped question adds nothing to the stage
     * score.
     */
    private void onSkipClicked(View view) {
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
        // Listening starts only when the permission helper returns true; otherwise nothing is
        // started here.
        if (SpeechDialogs.ensureMicPermission(activity, SpeakSentenceStage.this)) {
            speechRecognizer.startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after the base release; the recognizer field is final, so this stage keeps the
        // destroyed instance.
        speechRecognizer.destroy();
    }

    @Override
    public void start() {
        // An empty list finishes the stage at once.
        if (!questions.isEmpty())
            advanceQuestion();
        else
            finishStage();
    }




}
