/*
 * Drives the lesson pages under Robolectric: a tap in the main menu's learning grid, the coin
 * charge, the lesson wheel and its twelve stages. Each test starts from a reset AppState and a
 * first-run setup with Azerbaijani as the native language. It then either opens the grid from
 * MainActivity, or stores lesson 0 at a chosen state and opens page 29 directly. The static
 * LessonView.currentLesson links the two steps: the grid and saveLesson set it, and the page reads
 * it when it opens. Assertions check shown texts, the coin balance and the LessonState kept in
 * LessonDb.
 */
package app.lesson;

import static com.bratenix.dictionarylibrary.training.Pages.click;
import static com.bratenix.dictionarylibrary.training.Pages.find;
import static com.bratenix.dictionarylibrary.training.Pages.idleFor;
import static com.bratenix.dictionarylibrary.training.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.azeengfree.MainActivity;
import com.bratenix.dictionarylibrary.training.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.config.AdConfig;
import app.core.AppState;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.filling.WordFillView;
import app.filling.WordQuestion;
import app.icons.Icon;
import app.menu.MainMenuView;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before anything reads the application, so static state left by an earlier test does
        // not reach firstRun or the language choice below.
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        Pages.firstRun();
        // Every test keeps this Azerbaijani-native setup except
        // stagesThatSpeakAreSkippedWhenTheLanguageHasNoSpeech, which switches it afterwards.
        learnEnglish(true);
    }

    /** An Azerbaijani user learns English (the lesson words are English); false: the other way. */
    private void learnEnglish(boolean english) {
        // The stored native code is the opposite side of the lesson language: "az" for a learner
        // of English, "en" for the reverse.
        Prefs.saveString("nativeLangCode", english ? "az" : "en");
        AdConfig.getInstance(app).selectLanguage(english ? "az" : "en");
        // The same AdConfig instance gets its language first and is then handed to AdScaffold, so
        // pages built later see the chosen language.
        AdScaffold.setAdConfig(AdConfig.getInstance(app));
    }

    @Test
    public void aLessonTapOpensTheLessonWhenCoinsSufficeElseOffersStars() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView lessons = learningTab(activity);
        // In this first-run setup the learning grid lists four lessons.
        assertEquals(4, lessons.getAdapter().getCount());

        // With coins available, position 1 starts AppsActivity on page 29, the lesson page, and
        // leaves 1 in LessonView.currentLesson.
        lessons.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(29, started.getIntExtra("pageId", -1));
        assertEquals(1, LessonView.currentLesson);

        // Spending the whole balance leaves zero, so the next lesson cannot be paid for: no
        // activity starts and the not-enough-stars title is shown instead.
        CoinBalance.spendCoins(CoinBalance.getBalance());
        lessons.performItemClick(null, 2, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(texts(root(activity)).contains(Strings.get(app, "inadequateStarsTitle")));
    }

    @Test
    public void openingALessonSpendsItsCoinsOnceAndShowsTheWheel() {
        learningTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Set by hand, because the grid is not tapped in this test.
        LessonView.currentLesson = 0;
        int coins = CoinBalance.getBalance();

        AppsActivity activity = Pages.open(29);
        // A first opening costs exactly 1000 coins.
        assertEquals(coins - 1000, CoinBalance.getBalance());
        // Paying marks the stored lesson as started, and the wheel's next button appears.
        assertTrue(LessonDb.getInstance(app).findLesson(0).isStarted());
        assertTrue(texts(root(activity)).contains(Strings.get(app, "next")));
        activity.finish();

        // The lesson is now started, so opening it again charges nothing and the balance stays at
        // coins - 1000.
        Pages.open(29);
        assertEquals(coins - 1000, CoinBalance.getBalance());
    }

    @Test
    public void aLessonWithoutALineShowsTheError() {
        // Index 99 has no entry to read, so the page shows the read error instead of the wheel.
        LessonView.currentLesson = 99;
        assertTrue(texts(root(Pages.open(29))).contains("Lesson could not read from the file!"));
    }

    @Test
    public void theFillWordStageAddsTenCoinsARightWordAndMovesTheLessonOn() {
        // State 2 puts the wheel before its third stage, word filling, so one tap on next opens
        // it.
        saveLesson(2);
        AppsActivity activity = Pages.open(29);
        click(root(activity), Strings.get(app, "next"));
        // Advances the looper clock so the stage's delayed setup runs before its texts are read.
        idleFor(1000);
        assertTrue(texts(root(activity)).contains(Strings.get(app, "wordFilling")));
        int coins = CoinBalance.getBalance();

        int words = 0;
        // Loops as long as a WordFillView is still shown. When find returns null the stage has
        // ended, and words holds the number of questions answered.
        for (WordFillView view; (view = find(root(activity), WordFillView.class)) != null; words++) {
            WordQuestion question = (WordQuestion) view.getQuestionItem();
            // Types only the hidden letters; see missingLetters.
            find(view, EditText.class).setText(missingLetters(question));
            click(root(activity), Strings.get(app, "verify"));
            // Verifying must fill the question's user answer with the full correct word.
            assertEquals(question.getCorrectAnswer(), question.getUserAnswer());
            click(root(activity), Strings.get(app, "next"));
            idleFor(1000);
        }
        assertTrue(words > 0);
        // Each right word earns 10 coins. For example, three words leave the balance 30 above its
        // value before the stage.
        assertEquals(coins + 10 * words, CoinBalance.getBalance());
        // Finishing the stage moves the stored state from 2 to 3.
        assertEquals(3, LessonDb.getInstance(app).findLesson(0).getState());
    }

    @Test
    public void backAsksBeforeLeavingAStage() {
        // State 1 opens the test stage on the next tap, so there is a stage to leave.
        saveLesson(1);
        AppsActivity activity = Pages.open(29);
        click(root(activity), Strings.get(app, "next"));
        // Back inside a stage asks whether to leave instead of closing the page.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(texts(root(activity)).contains(Strings.get(app, "wantToLeave")));
        // The question is the last overlay, so its buttons are looked for there and not in the
        // page behind it.
        click(lastChild(activity), Strings.get(app, "stay"));
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        click(lastChild(activity), Strings.get(app, "leave"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWheelLeadsThroughTheTwelveStagesInOrder() {
        // From state 0 the loop walks every stage once. names[state] is the string key of the
        // title that stage shows.
        saveLesson(0);
        AppsActivity activity = Pages.open(29);
        String[] names = {"Flashcard", "title_activity_test", "wordFilling", "listWri", "title_activity_writing_test", "listTest",
                "gapFil", "listenMakeSent", "makeSent", "writeSent", "speTest", "speakSentence"};
        for (int state = 0; state < 12; state++) {
            click(root(activity), Strings.get(app, "next"));
            assertTrue(names[state], texts(root(activity)).contains(Strings.get(app, names[state])));
            // The forward glyph asks to skip the stage, and the overlay that follows confirms it.
            click(root(activity), Icon.Forward.glyph);
            click(lastChild(activity), Strings.get(app, "skip"));
            // Two seconds of looper time let the stage close and the wheel come back.
            idleFor(2000);
            // every stage but the flashcards has questions and lists them at its end
            if (state > 0) click(lastChild(activity), Strings.get(app, "ok"));
            // Each skipped stage raises the stored state by one, so after the twelfth it reads 12
            // and the lesson counts as finished.
            assertEquals(state + 1, LessonDb.getInstance(app).findLesson(0).getState());
        }
        assertTrue(LessonDb.getInstance(app).findLesson(0).isFinished());
        // The completion view shows both strings in one text, joined by a newline.
        assertTrue(texts(root(activity)).contains(Strings.get(app, "congratu") + "\n" + Strings.get(app, "lessonCompMes")));

        // Refresh restarts the lesson, setting the stored state back to 0.
        click(root(activity), Strings.get(app, "refresh"));
        assertEquals(0, LessonDb.getInstance(app).findLesson(0).getState());
        // the wheel leaves at once
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stagesThatSpeakAreSkippedWhenTheLanguageHasNoSpeech() {
        // With English as the native language, the lesson side is Azerbaijani. This test expects
        // the stages that speak to be passed over.
        learnEnglish(false);
        // From state 10 only the two speaking stages remain. Skipping both means one next tap
        // reaches the completion text.
        saveLesson(10);
        AppsActivity activity = Pages.open(29);
        click(root(activity), Strings.get(app, "next"));
        assertTrue(texts(root(activity)).contains(Strings.get(app, "congratu") + "\n" + Strings.get(app, "lessonCompMes")));
        // the lesson counts as finished, so replaying it earns no more coins
        assertTrue(LessonDb.getInstance(app).findLesson(0).isFinished());

        LessonDb.getInstance(app).clearLessons();
        // State 3 is the listening-and-writing stage. Without speech the wheel is expected to go
        // on to state 4, the writing test.
        saveLesson(3);
        activity = Pages.open(29);
        click(root(activity), Strings.get(app, "next"));
        assertTrue(texts(root(activity)).contains(Strings.get(app, "title_activity_writing_test")));
    }

    /** Lesson 0, already paid for and at the given state, as LearningMenuView and LessonView keep it. */
    private void saveLesson(int state) {
        // Builds lesson 0 through the factory. Marking it started means opening it charges no
        // coins, and it is stored as the only lesson.
        LessonState lesson = new LessonState.LessonStateFactory(app).createLesson(0);
        lesson.setStarted(true);
        lesson.setState(state);
        ArrayList<LessonState> lessons = new ArrayList<>();
        lessons.add(lesson);
        LessonDb.getInstance(app).saveLessons(lessons);
        // Points the next Pages.open(29) at lesson 0.
        LessonView.currentLesson = 0;
    }

    private static String missingLetters(WordQuestion question) {
        // Relies on fill("") matching getCorrectAnswer character by character. Where it shows '_',
        // the correct letter at the same index must be typed. For example, a blanked "h_us_" of
        // "house" gives "oe".
        String blanks = question.fill("");
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < blanks.length(); i++) {
            if (blanks.charAt(i) == '_') letters.append(question.getCorrectAnswer().charAt(i));
        }
        return letters.toString();
    }

    private static ViewGroup root(Activity activity) {
        // The content frame's first child is the page's own layout. Overlays are added to it as
        // later children, which lastChild relies on.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The overlay shown last, such as a dialog. */
    private static View lastChild(Activity activity) {
        // The highest index is the child added last.
        return root(activity).getChildAt(root(activity).getChildCount() - 1);
    }

    private static GridView learningTab(MainActivity activity) {
        // The main menu's third child holds the tab buttons, and its second button is the learning
        // tab. Idling afterwards builds the grid before find looks for it.
        MainMenuView menu = (MainMenuView) root(activity).getChildAt(0);
        ((ViewGroup) menu.getChildAt(2)).getChildAt(1).performClick();
        Pages.idle();
        return find(menu, GridView.class);
    }
}
