/*
 * BaseTestView, given test type 2, runs the test flow; this class supplies a WritingView and the
 * nextQuestion that builds each question. The factory is made with the primary language code, so
 * createFromItem makes the primary-language word the expected answer. Listener calls go straight
 * to the base class: a shown question to onQuestionAnswered, a submission to showFeedback, an
 * unanswered one to showControls.
 */
package com.bratenix.dictionarylibrary.writing;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.test.BaseTestView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.Prefs;

// test type 2: the word is shown in the native language and the user types it in the language
// being learned.
public class WritingPage extends BaseTestView {

    private final WritingQuestion.QuestionFactory questionFactory;

    public WritingPage(Activity activity) {
        super(activity, 2);
        // The language code is read once here, so the factory keeps that language for the life of
        // the page.
        questionFactory = new WritingQuestion.QuestionFactory(AdScaffold.getAdConfig().getPrimaryLanguage().getCode());

        LinearLayout.LayoutParams questionViewParams = new LinearLayout.LayoutParams(-1, -2);
        questionViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        questionPanel = new WritingView(appContext, false);
        questionPanel.setLayoutParams(questionViewParams);
        questionPanel.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionShown(Question question) {
                onQuestionAnswered(question);
            }

            @Override
            public void onAnswerSubmitted(Question question) {
                showFeedback(question);
            }

            @Override
            public void onAnswerChecked(Question question, boolean slow) {
            }

            @Override
            public void onQuestionUnanswered(Question question) {
                showControls();
            }
        });
        // Index 0 places the question above whatever is already in contentLayout.
        contentLayout.addView(questionPanel, 0);

        // Called last, after questionPanel and its listener are set.
        startTest();
    }

    @Override
    protected void nextQuestion() {
        // The list is created on the first question, and each new question is appended to it.
        if (questions == null) questions = new ArrayList<>();

        // Draws from the selected list, choosing known or unknown words by the memorized flag and
        // passing the max ask count setting.
        TrainingItem item = wordStore.getRandomItemWithCount(
                WordListManager.getInstance().getSelectedList().getId(),
                WordListManager.getInstance().isMemorizedTest(),
                Prefs.getMaxAskCount());
        // An empty word table gives no item; the current question then stays.
        if (item == null) return;

        WritingQuestion question = questionFactory.createFromItem(item);
        // Recorded as skill 1, writing.
        question.setProgress(1);
        questions.add(question);
        questionPanel.setQuestionItem(question);
    }
}
