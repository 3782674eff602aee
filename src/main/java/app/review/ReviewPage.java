/*
 * Runs the word filling test. Each question comes from a random training item of the selected
 * list. The word in the primary language, lowercased, is the answer, and the other word is its
 * clue. The fill view gets the primary language code and focuses itself when shown. Its shown,
 * submitted and unanswered events are passed on to the base class's question flow.
 */
package app.review;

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
import app.filling.WordFillView;
import app.filling.WordQuestion;
import app.language.Language;

// test type 8: word filling; a word of the language being learned is shown with letters missing,
// its translation as the clue, and the user types the missing letters.
public class ReviewPage extends BaseTestView {

    /**
     * Read once in the constructor; a later change of primary language does not reach this page.
     */
    private final Language language;

    public ReviewPage(Activity activity) {
        super(activity, 8);
        language = AdScaffold.getAdConfig().getPrimaryLanguage();

        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the panel spans the full width and wraps
        // its height.
        LinearLayout.LayoutParams questionViewParams = new LinearLayout.LayoutParams(-1, -2);
        questionViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        WordFillView fillView = new WordFillView(appContext, language.getCode());
        fillView.setAutoFocus(true);
        questionPanel = fillView;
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
        contentLayout.addView(questionPanel, 0);

        startTest();
    }

    @Override
    protected void nextQuestion() {
        // Created lazily, so the first call works when the list has not been set yet.
        if (questions == null) questions = new ArrayList<>();

        TrainingItem item = wordStore.getRandomItemWithCount(
                WordListManager.getInstance().getSelectedList().getId(),
                WordListManager.getInstance().isMemorizedTest(),
                Prefs.getMaxAskCount());
        // An empty word table gives no item; the current question then stays.
        if (item == null) return;

        // An item may store its pair either way round, so the side whose language code equals the
        // primary one is asked. With primary "en" and langCode2 "en", word2 is the answer and
        // word1 the clue.
        boolean first = language.getCode().equals(item.getLangCode1());
        // Only the answer is lowercased, and with the language's own locale, since case rules
        // differ between languages.
        WordQuestion question = new WordQuestion((first ? item.getWord1() : item.getWord2()).toLowerCase(language.getLocale()),
                first ? item.getWord2() : item.getWord1(), item.getId());
        // Recorded as skill 1, writing.
        question.setProgress(1);
        questions.add(question);
        questionPanel.setQuestionItem(question);
    }
}
