/*
 * Plays the practice pages (writing, word filling, listen-and-write, the falling-word game and gap
 * filling) through whole rounds. The main looper and the Choreographer are advanced in 16 ms
 * frames so that timed questions behave as on a device. playRound opens a page and answers ten
 * questions through a page-specific lambda, tapping verify and then next after each one. It then
 * checks that coins rose by the sum of the questions' getPenalty and that ResultStore holds one
 * result with ten right answers. Each test asserts the result's type for its page.
 */
package com.bratenix.dictionarylibrary.writing;

import static com.bratenix.dictionarylibrary.training.Pages.click;
import static com.bratenix.dictionarylibrary.training.Pages.find;
import static com.bratenix.dictionarylibrary.training.Pages.root;
import static com.bratenix.dictionarylibrary.training.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.ResultStore;
import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.training.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import app.base.AdScaffold;
import app.config.AdConfig;
import app.core.AppState;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.filling.WordQuestion;

@RunWith(RobolectricTestRunner.class)
public class PracticePagesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        Pages.firstRun();
        // Animations run with the clock, as on a device, not to their end at once (so a word
        // takes its time to fall).
        ShadowChoreographer.setPaused(true);
        // An Azerbaijani user learning English.
        Prefs.saveString("nativeLangCode", "az");
        AdConfig.getInstance(app).selectLanguage("az");
        // The az language choice is applied to the shared AdConfig before AdScaffold receives it,
        // so every page opened in a test uses it.
        AdScaffold.setAdConfig(AdConfig.getInstance(app));
    }

    @Test
    public void writingTestTypesTheEnglishWordForTheShownOne() {
        TestResult result = playRound(11, (root, question) -> {
            assertTrue(texts(root).contains(question.getPrompt()));
            // The answer is typed in capitals with a trailing space and is still judged Correct.
            type(root, question.getCorrectAnswer().toUpperCase() + " ");
        });
        assertEquals(2, result.getType());
    }

    @Test
    public void aWrongWordShowsTheRightOne() {
        AppsActivity activity = Pages.open(11);
        // One second of frames lets the first question appear.
        idleFor(1000);
        Question question = find(root(activity), QuestionView.class).getQuestionItem();
        type(root(activity), "xyz");
        click(root(activity), Strings.get(app, "verify"));
        assertEquals(AnswerResult.Wrong, question.getResult());
        assertTrue(texts(root(activity)).contains(question.getCorrectAnswer()));
    }

    @Test
    public void wordFillingTypesTheMissingLetters() {
        TestResult result = playRound(12, (root, question) -> {
            // fill("") gives the word with underscores for its blanks. The letters at those
            // positions are typed. With blanks "a_m_" and the answer "alma", the typed text is
            // "la".
            String blanks = ((WordQuestion) question).fill("");
            assertTrue(texts(root).contains(blanks));
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < blanks.length(); i++) {
                if (blanks.charAt(i) == '_') letters.append(question.getCorrectAnswer().charAt(i));
            }
            type(root, letters.toString());
        });
        assertEquals(8, result.getType());
    }

    @Test
    public void listenAndWriteHidesTheWordAndTakesItTyped() {
        TestResult result = playRound(15, (root, question) -> {
            // The prompt is hidden on screen but still held by the question, so the test types it
            // from there.
            assertFalse(texts(root).contains(question.getPrompt()));
            type(root, question.getPrompt());
        });
        assertEquals(5, result.getType());
    }

    @Test
    public void fallGamePicksTheTranslationOfEachFallingWord() {
        TestResult result = playRound(17, (root, question) -> click(root, question.getCorrectAnswer()));
        assertEquals(7, result.getType());
    }

    @Test
    public void aFallingWordThatLandsCountsAsUnanswered() {
        AppsActivity activity = Pages.open(17);
        idleFor(1000);
        Question question = find(root(activity), QuestionView.class).getQuestionItem();
        assertFalse(question.isAnswered());
        // Six more seconds let the word land unanswered, which records AnswerResult.Empty and
        // offers next.
        idleFor(6000);
        assertTrue(question.isAnswered());
        assertEquals(AnswerResult.Empty, question.getResult());
        assertTrue(texts(root(activity)).contains(Strings.get(app, "next")));
    }

    @Test
    public void gapFillingPicksTheMissingWordOfASentence() {
        TestResult result = playRound(18, (root, question) -> {
            assertTrue(question.getPrompt().contains("_____"));
            click(root, question.getCorrectAnswer());
        });
        assertEquals(9, result.getType());
    }

    /**
     * Opens the page, answers its ten questions right, and returns the result it saved; coins
     * must have risen by the sum the questions are worth.
     */
    private TestResult playRound(int pageId, BiConsumer<View, Question> answer) {
        int coins = CoinBalance.getBalance();
        AppsActivity activity = Pages.open(pageId);
        ArrayList<Question> questions = new ArrayList<>();
        // Each round waits one second, reads the shown question, answers, taps verify and then
        // next. The test relies on the page asking exactly ten questions.
        for (int i = 0; i < 10; i++) {
            idleFor(1000);
            Question question = find(root(activity), QuestionView.class).getQuestionItem();
            questions.add(question);
            answer.accept(root(activity), question);
                click(root(activity), Strings.get(app, "verify"));
            assertEquals(AnswerResult.Correct, question.getResult());
            click(root(activity), Strings.get(app, "next"));
        }
        int worth = 0;
        for (Question question : questions) worth += question.getPenalty();
        // Each right answer pays its question's getPenalty, so with worths of 5 and 10 the balance
        // rises by 15.
        assertEquals(coins + worth, CoinBalance.getBalance());

        ArrayList<TestResult> results = ResultStore.getInstance(app).getAllResults();
        // Only this round's result is expected, so the store must be empty when the test starts.
        assertEquals(1, results.size());
        assertEquals(10, results.get(0).getRightCount());
        return results.get(0);
    }

    /** Lets the time pass frame by frame. */
    private static void idleFor(long millis) {
        // Steps of 16 ms are about one 60 Hz frame. For 1000 ms, time runs 0, 16, … 992, which is
        // 63 steps or 1008 ms in all.
        for (long time = 0; time < millis; time += 16) Pages.idleFor(16);
    }

    private static void type(View root, String text) {
        // Types into the first shown EditText, the one nearest the root.
        find(root, EditText.class).setText(text);
    }
}
