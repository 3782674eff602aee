/*
 * Runs the gap filling test. Each question comes from a random lesson line: a random sentence id
 * is taken from the line's third field, and the factory is asked to turn it into a multiple-choice
 * question. The factory is set up once with the primary and selected language codes and the
 * preferred number of choices. Panel events go on to the base class's question flow.
 */
package app.tools;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.test.BaseTestView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.Question2;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.core.Prefs;
import app.core.TextUtils2;
import app.gapfill.GapFillQuestionFactory;
import app.listeners.LessonFileReader;

// test type 9: gap filling; a sentence of the lessons with one word missing, its translation
// above it, and the user picks the missing word.
public class ToolsPage extends BaseTestView {

    private final GapFillQuestionFactory questionFactory;

    public ToolsPage(Activity activity) {
        super(activity, 9);
        // Settings are read once here, so a new choice count takes effect only on a new page.
        questionFactory = new GapFillQuestionFactory(appContext,
                AdScaffold.getAdConfig().getPrimaryLanguage().getCode(),
                AdScaffold.getAdConfig().getSelectedLanguage().getCode(),
                Prefs.getChoiceCount());

        LinearLayout.LayoutParams questionViewParams = new LinearLayout.LayoutParams(-2, -2);
        questionViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        questionPanel = new QuestionView2(appContext, false, true);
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

    /**
     * A sentence id of a random lesson line ("x|keys|sentId,..."); a few tries, then null.
     */
    private Question2 createQuestion() {
        int lessonCount = LessonFileReader.getInstance().getLessonCount(appContext);
        // At most five draws; with a lesson count of zero the loop is skipped and null is returned
        // at once.
        for (int trial = 0; trial < 5 && lessonCount > 0; trial++) {
            String line = LessonFileReader.getInstance().readLesson(appContext, DatabaseHelper.random.nextInt(lessonCount));
            // Field 2 holds the comma-separated sentence ids. "x|keys|14,27,31" gives "14", "27"
            // and "31", and one of them is picked at random.
            String[] sentenceIds = TextUtils2.splitByChar(TextUtils2.splitByChar(line, '|')[2], ',');
            Question2 question = questionFactory.create(sentenceIds[DatabaseHelper.random.nextInt(sentenceIds.length)]);
            // The factory can return null for a sentence it cannot use; the loop then tries
            // another lesson.
            if (question != null) return question;
        }
        return null;
    }

    @Override
    protected void nextQuestion() {
        // Created lazily, so the first call works when the list has not been set yet.
        if (questions == null) questions = new ArrayList<>();

        Question2 question = createQuestion();
        // Without a usable sentence the current question stays.
        if (question == null) return;

        // Only usable questions are recorded and shown.
        questions.add(question);
        questionPanel.setQuestionItem(question);
    }
}
