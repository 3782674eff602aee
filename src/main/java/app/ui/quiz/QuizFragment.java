/*
 * Speaking quiz screen built on BaseTestView, which receives 10 as its second constructor
 * argument. It creates a QuizCardView, routes the card's callbacks to speech output, feedback and
 * hints, and connects a SpeechRecognizerHelper whose results go back into the card. Each question
 * is drawn at random from the selected word list, avoiding repeats where it can, and becomes a
 * QuizItem whose prompt is in the primary language. The test starts at once when the language
 * check allows it; otherwise a voice data dialog is shown.
 */
package app.ui.quiz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import app.base.AdScaffold;
import app.catalog.CatalogItem;
import app.catalog.DatabaseHelper;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.icons.Icon;
import app.listeners.SpeechDialogs;
import app.listeners.SpeechRecognizerHelper;
import app.listeners.TtsHelper;
import app.popup.VoiceDataDialog;

import com.bratenix.dictionarylibrary.controls.TtsErrorDialog;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.BaseTestView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;
import java.util.Iterator;

public class QuizFragment extends BaseTestView {
    /**
     * Created in the constructor with the primary language's locale. It is stopped before the
     * prompt is spoken, destroyed in onShow and cancelled in onHide.
     */
    private final SpeechRecognizerHelper speechController;

    public QuizFragment(Activity activity) {
        super(activity, 10);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        this.questionPanel = new QuizCardView(this.appContext);
        this.questionPanel.setLayoutParams(layoutParams);
        this.questionPanel.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onAnswerChecked(Question question, boolean slow) {
                // A listen request speaks the prompt, slowly when asked.
                QuizFragment.this.showResultAndSpeak(slow);
            }

            private void showResult() {
                QuizFragment.this.showResultAndSpeak(false);
            }

            @Override
            public void onAnswerSubmitted(Question question) {
                QuizFragment.this.showFeedback(question);
            }

            // Records the question through onQuestionAnswered, then speaks the prompt 750 ms later
            // on the main looper.
            @Override
            public void onQuestionShown(Question question) {
                QuizFragment.this.onQuestionAnswered(question);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> showResult(), 750);
            }

            @Override
            public void onQuestionUnanswered(Question question) {
                QuizFragment.this.showControls();
                // After a wrong answer, a random similar database entry for the prompt, with a
                // space appended, is shown for 5000 ms as a phrase the user can say.
                if (question.getResult() == AnswerResult.Wrong) {
                    ArrayList<CatalogItem> similars = DatabaseHelper.getSimilars(appContext, question.getPrompt() + " ", AdScaffold.getAdConfig().getPrimaryLanguage(), AdScaffold.getAdConfig().getSelectedLanguage());
                    if (similars != null && similars.size() > 0) {
                        String label = similars.get(DatabaseHelper.random.nextInt(similars.size())).getLabel();
                        AnimatedMessage.showTextWithDuration(QuizFragment.this.getRootLayout(), "You can say this: " + "\"" + label + "\"", Icon.Microphone, 5000);
                    }
                }
            }
        });
        ((QuizCardView) this.questionPanel).getSpeakBtn().setOnClickListener(view -> onSpeakClicked(view));
        // Index 0 places the card before the existing content.
        this.contentLayout.addView(this.questionPanel, 0);
        // Recognition errors show a dialog, results go into the card, and the microphone button
        // tracks the listening state.
        this.speechController = new SpeechRecognizerHelper(this.appContext, TtsHelper.findLocale(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()), new SpeechRecognizerHelper.RecognitionCallback() {
            @Override
            public void onError(int error) {
                SpeechDialogs.showTtsError(QuizFragment.this.activity, QuizFragment.this.getRootLayout(), error);
            }

            @Override
            public void onResults(ArrayList<String> answers) {
                ((QuizCardView) QuizFragment.this.questionPanel).setUserAnswer(answers);
            }

            // The button is re-enabled and turned red again once speech ends; while speech is in
            // progress it is disabled and green.
            @Override
            public void onSpeechEnd() {
                ((QuizCardView) QuizFragment.this.questionPanel).getSpeakBtn().setEnabled(true);
                ((QuizCardView) QuizFragment.this.questionPanel).getSpeakBtn().setBackColor(app.core.ThemeColors.RED);
            }

            @Override
            public void onSpeechStart() {
                ((QuizCardView) QuizFragment.this.questionPanel).getSpeakBtn().setEnabled(false);
                ((QuizCardView) QuizFragment.this.questionPanel).getSpeakBtn().setBackColor(app.core.ThemeColors.GREEN);
            }
        });
        Boolean[] checkLanguages = TtsHelper.checkLanguages(TtsHelper.normalizeLanguage(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()), TtsHelper.normalizeLanguage(AdScaffold.getAdConfig().getSelectedLanguage().getCode()));
        // A null check result starts the test. Otherwise only the first flag, for the primary
        // language, is consulted.
        if (checkLanguages == null || checkLanguages[0]) {
            startTest();
        } else {
            new VoiceDataDialog(this.activity, AdScaffold.getAdConfig().getPrimaryLanguage().getCode()).show(getRootLayout());
        }
    }

    private QuizItem createQuizItem(TrainingItem trainingItem) {
        // When the primary language is the item's second language, word2 becomes the prompt and
        // word1 the translation; otherwise word1 is the prompt. The item id becomes the QuizItem's
        // id.
        if (AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(trainingItem.getLangCode2())) {
            return new QuizItem(trainingItem.getWord2(), trainingItem.getWord1(), trainingItem.getId());
        }
        return new QuizItem(trainingItem.getWord1(), trainingItem.getWord2(), trainingItem.getId());
    }

    private TrainingItem pickQuestion() {
        TrainingItem trainingItem = null;
        // Draws up to three times. The first draw not already among the questions is returned. If
        // all three draws are repeats, the last draw is returned anyway; if the last draw is null,
        // the result is null even when an earlier draw was not.
        for (int i = 0; i < 3; i++) {
            trainingItem = this.wordStore.getRandomItemWithCount(WordListManager.getInstance().getSelectedList().getId(), WordListManager.getInstance().isMemorizedTest(), Prefs.getMaxAskCount());
            if (trainingItem != null) {
                // Returns the pick unless it was already asked
                Iterator<Question> it = this.questions.iterator();
                do {
                    if (!it.hasNext()) {
                        return trainingItem;
                    }
                } while (it.next().getId() != trainingItem.getId());
            }
        }
        return trainingItem;
    }

    private void onSpeakClicked(View view) {
        startListening();
    }

    private void showResultAndSpeak(boolean slow) {
        // Recognition is stopped before the prompt is spoken. A slow request uses rate 0.4;
        // otherwise the preference rate is used. The result of the speak call goes to
        // TtsErrorDialog.
        this.speechController.stopListening();
        if (((QuizCardView) this.questionPanel).getQuestionItem() != null) {
            TtsErrorDialog.show(getRootLayout(), this.activity, TtsHelper.speakAtRate(((QuizCardView) this.questionPanel).getQuestionItem().getPrompt(), AdScaffold.getAdConfig().getPrimaryLanguage().getCode(), slow ? 0.4f : Prefs.getSpeechRate()));
        }
    }

    private void startListening() {
        // Listening starts only when the microphone permission check returns true.
        if (SpeechDialogs.ensureMicPermission(this.activity, getRootLayout())) {
            this.speechController.startListening();
        }
    }

    @Override
    public void onShow() {
        // The recognizer is destroyed before the base class shows the view.
        this.speechController.destroy();
        super.onShow();
    }

    /**
     * Hides the speak button and cancels any recognition in progress before the base class hides
     * the view.
     */
    @Override
    public void onHide() {
        ((QuizCardView) this.questionPanel).getSpeakBtn().setVisibility(View.INVISIBLE);
        this.speechController.cancel();
        super.onHide();
    }

    @Override
    protected void nextQuestion() {
        // The question list is created on first use.
        if (this.questions == null) {
            this.questions = new ArrayList<>();
        }
        TrainingItem item = pickQuestion();
        if (item != null) {
            QuizItem quizItem = createQuizItem(item);
            // Each new item gets type 3 (speaking); if nothing was picked, the current question
            // stays.
            quizItem.setProgress(3);
            this.questions.add(quizItem);
            this.questionPanel.setQuestionItem(quizItem);
        }
    }

    /**
     * Shows the speak button again, since onHide made it invisible.
     */
    @Override
    protected void startTest() {
        ((QuizCardView) this.questionPanel).getSpeakBtn().setVisibility(View.VISIBLE);
        super.startTest();
    }
}
