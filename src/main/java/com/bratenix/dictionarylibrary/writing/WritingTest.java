/*
 * Each question is a WritingQuestion whose prompt and answer are the same primary-language word,
 * and WritingView is told to hide the prompt, so the user only hears it. Speech goes through
 * speakQuestion, once after each new question is shown and again whenever the view reports
 * onAnswerChecked. Before any question appears, the constructor checks voice data for both
 * configured languages; it starts the test unless the primary language is reported missing.
 */
package com.bratenix.dictionarylibrary.writing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.controls.TtsErrorDialog;
import com.bratenix.dictionarylibrary.test.BaseTestView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.Prefs;
import app.listeners.TtsHelper;
import app.popup.VoiceDataDialog;

// test type 5: listen and write; the word is spoken, not shown, and the user types it.
public class WritingTest extends BaseTestView {

    /**
     * Shows the voice data dialog instead of starting the test when the spoken language has no
     * voice data.
     */
    public WritingTest(Activity activity) {
        super(activity, 5);

        LinearLayout.LayoutParams questionViewParams = new LinearLayout.LayoutParams(-1, -2);
        questionViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        WritingView writingView = new WritingView(appContext, true);
        // Shown text would give the answer away, since prompt and answer are the same word.
        writingView.setIsQuestionVisible(false);
        questionPanel = writingView;
        questionPanel.setLayoutParams(questionViewParams);
        questionPanel.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionShown(Question question) {
                onQuestionAnswered(question);
                // Spoken 750 ms later, once the new question is on screen.
                new Handler(Looper.getMainLooper()).postDelayed(() -> speakQuestion(false), 750);
            }

            @Override
            public void onAnswerSubmitted(Question question) {
                showFeedback(question);
            }

            // The volume control asks for the word again, slowly when slow is true.
            @Override
            public void onAnswerChecked(Question question, boolean slow) {
                speakQuestion(slow);
            }

            @Override
            public void onQuestionUnanswered(Question question) {
                showControls();
            }
        });
        contentLayout.addView(questionPanel, 0);

        // Both codes pass through normalizeLanguage. The selected language is checked too, but
        // only the primary result decides below.
        Boolean[] ttsStatus = TtsHelper.checkLanguages(TtsHelper.normalizeLanguage(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()), TtsHelper.normalizeLanguage(AdScaffold.getAdConfig().getSelectedLanguage().getCode()));
        // Index 0 is the spoken language; a null status skips the check and starts the test.
        if (ttsStatus != null && !ttsStatus[0]) {
            // This branch does not call startTest, so the page shows the dialog and no question.
            new VoiceDataDialog(activity, AdScaffold.getAdConfig().getPrimaryLanguage().getCode()).show(getRootLayout());
        } else {
            startTest();
        }
    }

    private void speakQuestion(boolean slow) {
        // Does nothing while no question is set, for example when a delayed call runs before any
        // item exists.
        if (questionPanel.getQuestionItem() != null) {
            TtsHelper.TtsResult ttsResult = TtsHelper.speakAtRate(questionPanel.getQuestionItem().getPrompt(),
                    AdScaffold.getAdConfig().getPrimaryLanguage().getCode(), slow ? 0.4f : Prefs.getSpeechRate());
            // Every speak result is passed to TtsErrorDialog.show.
            TtsErrorDialog.show(getRootLayout(), activity, ttsResult);
        }
    }

    @Override
    protected void nextQuestion() {
        if (questions == null) questions = new ArrayList<>();

        TrainingItem item = wordStore.getRandomItemWithCount(
                WordListManager.getInstance().getSelectedList().getId(),
                WordListManager.getInstance().isMemorizedTest(),
                Prefs.getMaxAskCount());
        // An empty word table gives no item; the current question then stays.
        if (item == null) return;

        // The heard word, in the spoken language, is both the prompt and the answer.
        String word = AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(item.getLangCode1()) ? item.getWord1() : item.getWord2();
        // Lower-casing uses the Locale from the primary language config, whereas WritingPage
        // builds a new Locale from the language code.
        WritingQuestion question = new WritingQuestion(word, word, item.getId(), AdScaffold.getAdConfig().getPrimaryLanguage().getLocale());
        // Recorded as skill 2, listening.
        question.setProgress(2);
        questions.add(question);
        questionPanel.setQuestionItem(question);
    }
}
