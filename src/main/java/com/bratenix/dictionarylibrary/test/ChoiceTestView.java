/*
 * Runs test type 4, where each question offers several choices and the question word is read aloud
 * through text-to-speech. The constructor connects the question panel's callbacks to the shared
 * steps in the base class and schedules speech 750 ms after each question appears. The test starts
 * only if the voice check does not report missing data for the primary language; otherwise a
 * voice-data dialog is shown instead.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.controls.TtsErrorDialog;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.Prefs;
import app.listeners.TtsHelper;
import app.popup.VoiceDataDialog;

// test type 4: a choice test whose question word is also read aloud.
public class ChoiceTestView extends BaseTestView {

    public ChoiceTestView(Activity activity)
    {
        super(activity, 4);

        LinearLayout.LayoutParams questionViewParams = new LinearLayout.LayoutParams(-2, -2);
        questionViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        questionPanel = new QuestionView2(appContext, true);
        questionPanel.setLayoutParams(questionViewParams);

        questionPanel.setOnQPActionListener(new QuestionView.QuestionActionListener() {

            private void explainLater()
            {
                showExplanation(false);
            }

            @Override
            public void onQuestionShown(Question question) {
                onQuestionAnswered(question);
                Handler handler = new Handler(Looper.getMainLooper());
                // The delay lets the new question appear before the word is spoken at the normal
                // rate.
                handler.postDelayed(() -> explainLater(), 750);
            }

            @Override
            public void onAnswerSubmitted(Question answeredQuestion)
            {
                showFeedback(answeredQuestion);
            }

            @Override
            public void onAnswerChecked(Question question, boolean userTapped)
            {
                // When the user taps an answer, the word is spoken at the slow 0.4 rate.
                showExplanation(userTapped);
            }

            @Override
            public void onQuestionUnanswered(Question question)
            {
                showControls();
            }
        });

        // Index 0 places the panel above the buttons and the spacer that the base class added.
        contentLayout.addView(questionPanel, 0);

        // check if voice data for the test question language exists
        Boolean[] ttsStatus = TtsHelper.checkLanguages(TtsHelper.normalizeLanguage(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()), TtsHelper.normalizeLanguage(AdScaffold.getAdConfig().getSelectedLanguage().getCode()));
        // ttsStatus[0] is the primary language's result; a null result lets the test start as if
        // voice data were present.
        if (ttsStatus != null && !ttsStatus[0])
        {
            VoiceDataDialog vdd = new VoiceDataDialog(activity, AdScaffold.getAdConfig().getPrimaryLanguage().getCode());
            vdd.show(getRootLayout());
        } else {
            startTest();
        }
    }

    private void showExplanation(boolean recommend)
    {
        // speaks the question word, slowly when requested
        if(questionPanel.getQuestionItem() != null) {
            // The rate is 0.4 for a slow repeat; otherwise the user's preferred speech rate
            // applies.
            TtsHelper.TtsResult ttsResult =
                TtsHelper.speakAtRate(
                        questionPanel.getQuestionItem().getPrompt(),
                        AdScaffold.getAdConfig().getPrimaryLanguage().getCode(),
                        recommend? 0.4f : Prefs.getSpeechRate());
            TtsErrorDialog.show(getRootLayout(), activity, ttsResult);
        }
    }

    @Override
    protected void nextQuestion()
    {
        // Covers calls made before startTest has created the list.
        if(questions == null) questions = new ArrayList<>();

        Question2 question = wordStore.getQuestion(
                AdScaffold.getAdConfig().getSelectedLanguage().getCode(),
                WordListManager.getInstance().getSelectedList().getId(),
                WordListManager.getInstance().isMemorizedTest(),
                Prefs.getChoiceCount()
        );

        question.setProgress(2);
        questions.add(question);

        questionPanel.setQuestionItem(question);
    }
}
