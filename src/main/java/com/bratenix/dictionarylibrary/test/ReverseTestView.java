/*
 * Runs a multiple-choice test whose question direction can be flipped, with the choice kept in
 * Prefs under "testQuestionIsReverse". The setting is read once and cached in reverseSetting.
 * nextQuestion asks wordStore for a question in the primary language when reversed, or the
 * selected language otherwise. Each question comes from the selected word list with the
 * memorized-test flag and the choice count, and is appended to questions and shown. The
 * constructor builds a QuestionView2, wires its listener to the base view's handlers, and adds the
 * switch icon before starting the test.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.base.AdScaffold;
import app.core.Prefs;
import app.icons.Icon;
import app.icons.IconTextView;

import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

public class ReverseTestView extends BaseTestView {

    /**
     * -1 means not yet read; otherwise 1 for reversed and 0 for normal.
     */
    private int reverseSetting = -1;
    private boolean isReversed() {
        if (reverseSetting == -1) {
            reverseSetting = Prefs.getInt("testQuestionIsReverse", 0);
        }
        return reverseSetting == 1;
    }
    /**
     * The icon is fully opaque when reversed and 0.6 otherwise. The change applies to the next
     * question requested.
     */
    private void onReverseClick(IconTextView circleManagerIcon, View v) {
        setReversed(!isReversed());
        circleManagerIcon.setAlpha(isReversed() ? 1f : 0.6f);
    }
    /**
     * Updates the cache and Prefs together, so later isReversed calls need no lookup.
     */
    private void setReversed(boolean set) {
        reverseSetting = set ? 1 : 0;
        Prefs.saveInt("testQuestionIsReverse", set ? 1 : 0);
    }

    @Override
    protected void nextQuestion() {
        if (this.questions == null) {
            this.questions = new ArrayList<>();
        }
        Question2 question2 = wordStore.getQuestion((isReversed() ? AdScaffold.getAdConfig().getPrimaryLanguage() : AdScaffold.getAdConfig().getSelectedLanguage()).getCode(),
                WordListManager.getInstance().getSelectedList().getId(),
                WordListManager.getInstance().isMemorizedTest(),
                Prefs.getChoiceCount());
        // Each new question starts with progress 0 before it is stored and shown.
        question2.setProgress(0);
        this.questions.add(question2);
        questionPanel.setQuestionItem(question2);
    }

    public ReverseTestView(Activity activity) {
        super(activity, 0);
        LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams1.gravity = Gravity.CENTER_HORIZONTAL;
        questionPanel = new QuestionView2(appContext);
        questionPanel.setLayoutParams(lParams1);
        questionPanel.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionShown(Question qItem) {
                // Showing a question calls onQuestionAnswered.
                onQuestionAnswered(qItem);
            }
            @Override
            public void onAnswerSubmitted(Question qItem) {
                showFeedback(qItem);
            }
            @Override
            public void onAnswerChecked(Question qItem, boolean isCorrect) {
            }
            @Override
            public void onQuestionUnanswered(Question qItem) {
                showControls();
            }
        });
        // Index 0 puts the question panel above anything already in contentLayout.
        contentLayout.addView(questionPanel, 0);

        IconTextView circleManagerIcon = createButton(Icon.Switch);
        circleManagerIcon.setAlpha(isReversed() ? 1f : 0.6f);
        circleManagerIcon.setOnClickListener(v -> onReverseClick(circleManagerIcon, v));
        // startTest runs last, once questionPanel and its listener exist.
        startTest();
    }
}
