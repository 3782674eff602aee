/*
 * Robolectric tests for the practice pages opened in AppsActivity by page id: flashcards (7), the
 * choice test (8), the dual (9), matching (10), true/false (13), listening (14), speaking (16) and
 * find-word (25) games. setUp resets app state, runs the shared first-run setup, takes the
 * training database and makes English and Azerbaijani speech available. Each test opens a page,
 * plays it through the Pages helpers and the local answer, tiles and endAnimations helpers, then
 * checks the saved TestResult, the coin balance or the database. Results are read only after
 * idleFor(1500) following the last move, which leaves time for the finished test to be saved.
 */
package com.bratenix.dictionarylibrary.test;

import static com.bratenix.dictionarylibrary.training.Pages.all;
import static com.bratenix.dictionarylibrary.training.Pages.click;
import static com.bratenix.dictionarylibrary.training.Pages.find;
import static com.bratenix.dictionarylibrary.training.Pages.firstRun;
import static com.bratenix.dictionarylibrary.training.Pages.idle;
import static com.bratenix.dictionarylibrary.training.Pages.idleFor;
import static com.bratenix.dictionarylibrary.training.Pages.open;
import static com.bratenix.dictionarylibrary.training.Pages.root;
import static com.bratenix.dictionarylibrary.training.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.base.FullScreenLayout;
import app.core.AppState;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.icons.Icon;
import app.listeners.TtsHelper;
import app.quiz.ToggleTile;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    private Application app;
    private TrainingDbHelper db;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        firstRun();
        db = TrainingDbHelper.getInstance(app);
        // Registered for every test, so pages that check speech support for both languages find
        // it.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("az"));
    }

    @Test
    public void aFlashcardFlipsToItsBackAndNextAndPreviousMoveThroughTheCards() {
        FullScreenLayout root = root(open(7));
        View back = null;
        // The card's back is the view flipped 180° on X; it starts fully transparent, and its
        // first sibling is the front.
        for (View view : all(root)) {
            if (view.getRotationX() == 180) back = view;
        }
        assertEquals(0f, back.getAlpha(), 0f);
        View front = ((ViewGroup) back.getParent()).getChildAt(0);
        String firstWord = texts(front).get(0);

        click(root, Strings.get(app, "changeSide"));
        // One simulated second lets the flip animation finish before the alpha is checked.
        idleFor(1000);
        assertEquals(1f, back.getAlpha(), 0f);
        // the back is the English side, spoken when it shows
        String backWord = texts(back).get(0);
        // Showing the back speaks its first text through the shared TTS engine.
        assertEquals(backWord, shadowOf(TtsHelper.getEngine()).getLastSpokenText());

        click(root, Strings.get(app, "memorized"));
        // Marking the card memorized puts exactly one item in the memorized count.
        assertEquals(1, db.countByCorrectAndMemorized(0, true));

        click(root, Strings.get(app, "next"));
        idleFor(1000);
        // Next must change the front's word and Previous must restore it, after each animation has
        // run.
        assertNotEquals(firstWord, texts(front).get(0));
        click(root, Strings.get(app, "previous"));
        idleFor(1000);
        assertEquals(firstWord, texts(front).get(0));
    }

    @Test
    public void nextKeepsFetchingNewCardsPastTwentyFive() {
        FullScreenLayout root = root(open(7));
        View front = null;
        for (View view : all(root)) {
            if (view.getRotationX() == 180) front = ((ViewGroup) view.getParent()).getChildAt(0);
        }
        HashSet<String> words = new HashSet<>();
        words.add(texts(front).get(0));
        // 27 taps show 28 cards. More than 25 distinct words means new cards kept coming after the
        // 25th, where a fixed set of 25 could give at most 25.
        for (int i = 0; i < 27; i++) {
            click(root, Strings.get(app, "next"));
            idleFor(1000);
            words.add(texts(front).get(0));
        }
        assertTrue(words.size() > 25);
    }

    @Test
    public void aTestOfTenQuestionsSavesItsResultAndAddsCoins() {
        AppsActivity activity = open(8);
        FullScreenLayout root = root(activity);
        int coins = CoinBalance.getBalance();
        // Ten right answers finish the test.
        for (int i = 0; i < 10; i++) answer(root, true);
        idleFor(1500);

        ArrayList<TestResult> results = ResultStore.getInstance(app).getAllResults();
        assertEquals(1, results.size());
        // Type 0 identifies this test in the stored result.
        assertEquals(0, results.get(0).getType());
        assertEquals(10, results.get(0).getRightCount());
        // each right answer gives its option count (3)
        assertEquals(coins + 30, CoinBalance.getBalance());

        // the word table, whose row actions act on the word
        click(root, Strings.get(app, "testRes"));
        // The result table lists one row per question, 10 here.
        ListView table = find(root, ListView.class);
        assertEquals(10, table.getCount());
        View row = table.getChildAt(0);
        // An item click on the first row shows that row's actions, among them the empty heart that
        // marks the word memorized.
        table.performItemClick(row, 0, 0);
        idle();
        click(row, Icon.HeartEmpty.glyph);
        assertEquals(1, db.countByCorrectAndMemorized(0, true));

        // Refresh removes the table and starts over while the activity stays open.
        click(root, Strings.get(app, "refresh"));
        assertEquals(null, find(root, ListView.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSwitchTurnsTheTestRoundAndWrongAnswersAreColouredAndCounted() {
        FullScreenLayout root = root(open(8));
        // The switch persists reverse mode as 1 in prefs.
        click(root, Icon.Switch.glyph);
        assertEquals(1, Prefs.getInt("testQuestionIsReverse", 0));
        answer(root, false);
        idle();
        Question question = find(root, QuestionView2.class).getQuestionItem();
        TrainingItem item = db.getItemById(question.getId());
        // In reverse mode the correct answer is the item's Azerbaijani word, whichever column
        // holds it.
        assertEquals("az".equals(item.getLangCode1()) ? item.getWord1() : item.getWord2(), question.getCorrectAnswer());
        for (int i = 1; i < 10; i++) answer(root, true);
        idleFor(1500);
        // One wrong answer out of ten is stored as exactly one wrong.
        assertEquals(1, ResultStore.getInstance(app).getAllResults().get(0).getWrongCount());
    }

    @Test
    public void aMemorizedWordsTestAddsNoCoins() {
        // The memorized-words flag must be set before the page opens.
        WordListManager.getInstance().setMemorizedTest(true);
        FullScreenLayout root = root(open(8));
        int coins = CoinBalance.getBalance();
        for (int i = 0; i < 10; i++) answer(root, true);
        idleFor(1500);
        assertEquals(1, ResultStore.getInstance(app).getAllResults().size());
        assertEquals(coins, CoinBalance.getBalance());
    }

    @Test
    public void backDuringATestAsksBeforeLeaving() {
        AppsActivity activity = open(8);
        // Back during a test shows a confirm dialog instead of finishing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(texts(root(activity)).contains(Strings.get(app, "testNotOverYet")));
        click(root(activity), Strings.get(app, "leave"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDualGameEndsWhenEveryPairIsMatched() {
        FullScreenLayout root = root(open(9));
        ArrayList<ToggleTile> tiles = tiles(root);
        // 32 tiles, grouped by question index into 16 pairs.
        assertEquals(32, tiles.size());
        LinkedHashMap<Integer, ArrayList<ToggleTile>> pairs = new LinkedHashMap<>();
        for (ToggleTile tile : tiles) pairs.computeIfAbsent(tile.getQuestionItemIndex(), k -> new ArrayList<>()).add(tile);
        // one wrong pair first
        pairs.get(0).get(0).performClick();
        pairs.get(1).get(0).performClick();
        for (ArrayList<ToggleTile> pair : pairs.values()) {
            pair.get(0).performClick();
            pair.get(1).performClick();
        }
        idleFor(1500);
        TestResult result = ResultStore.getInstance(app).getAllResults().get(0);
        assertEquals(1, result.getType());
        assertEquals(1, result.getWrongCount());
        assertTrue(texts(root).contains(Strings.get(app, "testRes")));
    }

    @Test
    public void theMatchingGameEndsWhenEveryRowIsMatched() {
        FullScreenLayout root = root(open(10));
        ArrayList<ToggleTile> tiles = tiles(root);
        // The parent of the first tile is the left column, and its child count is the number of
        // rows.
        ViewGroup left = (ViewGroup) tiles.get(0).getParent();
        int count = left.getChildCount();
        for (int i = 0; i < count; i++) {
            // For each index, the left tile is tapped first and then its partner in the other
            // column.
            for (ToggleTile tile : tiles) if (tile.getParent() == left && tile.getQuestionItemIndex() == i) tile.performClick();
            for (ToggleTile tile : tiles) if (tile.getParent() != left && tile.getQuestionItemIndex() == i) tile.performClick();
        }
        idleFor(1500);
        TestResult result = ResultStore.getInstance(app).getAllResults().get(0);
        assertEquals(6, result.getType());
        assertEquals(count, result.getRightCount());
    }

    @Test
    public void theTrueFalseTestEndsWhenTheGaugeIsEmpty() {
        FullScreenLayout root = root(open(13));
        // Up to 40 rounds, ending early once a result has been saved.
        for (int i = 0; i < 40 && ResultStore.getInstance(app).getAllResults().isEmpty(); i++) {
            endAnimations(root);
            // the card above the buttons: a word and a translation; the wrong answer each time
            View yes = null;
            // The Check button is found by its glyph, and the last match is taken. Three parents
            // up is the quiz container, whose child 1 holds the card with the word and
            // translation.
            for (View view : all(root)) if (view instanceof android.widget.TextView && Icon.Check.glyph.equals(((android.widget.TextView) view).getText().toString())) yes = view;
            ViewGroup quiz = (ViewGroup) yes.getParent().getParent().getParent();
            ArrayList<String> card = texts(((ViewGroup) quiz.getChildAt(1)).getChildAt(0));
            boolean match = false;
            // The card is a true pair if it equals any item's two words in either order. The tap
            // then answers the opposite way, so each answer is wrong and wrong answers drain the
            // gauge.
            for (TrainingItem item : db.getRandomItems(200)) {
                if (item.getWord1().equals(card.get(0)) && item.getWord2().equals(card.get(1))
                        || item.getWord2().equals(card.get(0)) && item.getWord1().equals(card.get(1))) match = true;
            }
            click(root, (match ? Icon.Cancel : Icon.Check).glyph);
            // The answer starts animations that no frame will run here, so they are forced to
            // their end before the next round.
            endAnimations(root);
        }
        TestResult result = ResultStore.getInstance(app).getAllResults().get(0);
        assertEquals(3, result.getType());
        assertTrue(result.getWrongCount() > 0);
    }

    @Test
    public void theFindWordGameEndsWhenEveryWordIsFound() {
        FullScreenLayout root = root(open(25));
        // Waits up to 200 × 25 ms of looper time for the grid to be built.
        for (int i = 0; i < 200 && tiles(root).isEmpty(); i++) idleFor(25);
        ArrayList<ToggleTile> tiles = tiles(root);
        // Tiles must come in row-major order, so cell (r, c) is index r * cols + c; for example 64
        // tiles in rows of 8 give 8 rows.
        int cols = ((ViewGroup) tiles.get(0).getParent()).getChildCount();
        int rows = tiles.size() / cols;
        HashSet<String> words = new HashSet<>();
        for (TrainingItem item : db.getRandomItems(200)) {
            words.add(("az".equals(item.getLangCode1()) ? item.getWord1() : item.getWord2()).toLowerCase(new Locale("az")));
        }
        // every straight run of 4 to 8 letters that is a word, both ways, tapped first and last cell
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Right, down, left and up from each start cell.
                for (int[] step : new int[][]{{0, 1}, {1, 0}, {0, -1}, {-1, 0}}) {
                    StringBuilder run = new StringBuilder();
                    for (int k = 0; k < 8; k++) {
                        int rr = r + step[0] * k, cc = c + step[1] * k;
                        if (rr < 0 || rr >= rows || cc < 0 || cc >= cols) break;
                        run.append(tiles.get(rr * cols + cc).getText());
                        // k ≥ 3 means a run of at least 4 letters. Both end cells must still be
                        // enabled, so words already found are not tapped again.
                        if (k >= 3 && words.contains(run.toString()) && tiles.get(r * cols + c).isEnabled() && tiles.get(rr * cols + cc).isEnabled()) {
                            tiles.get(r * cols + c).performClick();
                            tiles.get(rr * cols + cc).performClick();
                        }
                    }
                }
            }
        }
        idleFor(1500);
        TestResult result = ResultStore.getInstance(app).getAllResults().get(0);
        assertEquals(11, result.getType());
        assertTrue(result.getRightCount() > 0);
    }

    @Test
    public void theListeningTestSpeaksEachPrompt() {
        // A voice for each language lets the listening test speak its prompts.
        ShadowTextToSpeech.addVoice(voice("az"));
        ShadowTextToSpeech.addVoice(voice("en"));
        FullScreenLayout root = root(open(14));
        idleFor(1000);
        Question question = find(root, QuestionView2.class).getQuestionItem();
        // The prompt shown must be the last text spoken.
        assertEquals(question.getPrompt(), shadowOf(TtsHelper.getEngine()).getLastSpokenText());
        for (int i = 0; i < 10; i++) answer(root, true);
        idleFor(1500);
        assertEquals(4, ResultStore.getInstance(app).getAllResults().get(0).getType());
    }

    @Test
    public void withoutAVoiceForTheLanguageTheVoiceDataDialogShowsInstead() {
        // Only English has a voice, so the Azerbaijani prompts cannot be spoken.
        ShadowTextToSpeech.addVoice(voice("en"));
        FullScreenLayout root = root(open(14));
        idleFor(1000);
        assertTrue(texts(root).contains(Strings.get(app, "installVoiceData")));
        // The dialog replaces the test, so no question is loaded.
        assertEquals(null, find(root, QuestionView2.class).getQuestionItem());
    }

    @Test
    public void theSpeakingTestTakesTheRecognizedWords() {
        ShadowTextToSpeech.addVoice(voice("az"));
        ShadowTextToSpeech.addVoice(voice("en"));
        // Granted up front, so the microphone tap starts recognition without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FullScreenLayout root = root(open(16));
        for (int i = 0; i < 10; i++) {
            idleFor(1000);
            Question question = find(root, QuestionView.class).getQuestionItem();
            assertEquals(question.getPrompt(), shadowOf(TtsHelper.getEngine()).getLastSpokenText());
            click(root, Icon.Microphone.glyph);
            Bundle results = new Bundle();
            // The recognizer returns the prompt itself, which must count as a correct answer.
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.List.of(question.getPrompt())));
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
            idle();
            assertEquals(AnswerResult.Correct, question.getResult());
            click(root, Strings.get(app, "next"));
        }
        idleFor(1500);
        TestResult result = ResultStore.getInstance(app).getAllResults().get(0);
        // Type 10 identifies the speaking test.
        assertEquals(10, result.getType());
        assertEquals(10, result.getRightCount());
    }

    @Test
    public void theTrueFalseTestOpensOnAnEmptyWordTable() {
        // a restored backup without words leaves the table empty
        db.deleteAll();
        AppsActivity activity = open(13);
        assertFalse(activity.isFinishing());
        assertTrue(ResultStore.getInstance(app).getAllResults().isEmpty());
    }

    @Test
    public void aMicrophoneRefusedForGoodLeadsToTheAppSettings() {
        ShadowTextToSpeech.addVoice(voice("az"));
        ShadowTextToSpeech.addVoice(voice("en"));
        AppsActivity activity = open(16);
        idleFor(1000);
        click(root(activity), Icon.Microphone.glyph);
        // Without the permission, the first tap asks for RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // refused for good, the system asks no more, so the second tap offers the settings
        click(root(activity), Icon.Microphone.glyph);
        // The settings choice opens the app's details screen in system settings.
        click(root(activity), Strings.get(app, "title_activity_settings"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Taps an option of the shown question twice (choose, then submit), then Next. */
    private void answer(View root, boolean right) {
        idleFor(1000);
        Question question = find(root, QuestionView2.class).getQuestionItem();
        // Picks the last shown option that has a word and whose word equals the correct answer
        // when right is true, or differs from it when false. With no such option this throws.
        AnswerCircleView option = null;
        for (View view : all(root)) {
            if (view instanceof AnswerCircleView && view.isShown() && ((AnswerCircleView) view).getWord() != null
                    && right == question.getCorrectAnswer().equals(((AnswerCircleView) view).getWord()))
                option = (AnswerCircleView) view;
        }
        option.performClick();
        option.performClick();
        idle();
        // The tap must produce the result that matches the option chosen.
        assertEquals(right ? AnswerResult.Correct : AnswerResult.Wrong, question.getResult());
        click(root, Strings.get(app, "next"));
    }

    /**
     * Every ToggleTile in the order that Pages.all returns them; the grid tests rely on that
     * order.
     */
    private static ArrayList<ToggleTile> tiles(View root) {
        ArrayList<ToggleTile> tiles = new ArrayList<>();
        for (View view : all(root)) if (view instanceof ToggleTile) tiles.add((ToggleTile) view);
        return tiles;
    }

    /** Runs the views' legacy animations to their end, which a drawn frame would do. */
    private static void endAnimations(View root) {
        for (View view : all(root)) {
            Animation animation = view.getAnimation();
            if (animation != null && !animation.hasEnded()) {
                // An animation that has never started is initialized with 1×1 sizes. Asking for
                // its transformation far past its start then pushes it to its end, which would
                // otherwise wait for a drawn frame.
                if (!animation.isInitialized()) animation.initialize(1, 1, 1, 1);
                animation.getTransformation(Long.MAX_VALUE / 2, new Transformation());
            }
        }
        // Work that the finished animations post runs before the caller continues.
        idle();
    }

    private static Voice voice(String language) {
        // A normal-quality, normal-latency voice with no network need and no features, enough for
        // the engine to list the language.
        return new Voice(language, new Locale(language), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>());
    }
}
