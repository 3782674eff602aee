/*
 * Robolectric tests of the word-list, word-search, statistics and test-result pages. Each test
 * resets AppState, runs firstRun and then checks TrainingDbHelper, WordListManager, CoinBalance or
 * ResultStore against what the page shows after taps made through Pages. A page is opened by its
 * pageId: 27 shows WordResultList and 21 shows the word search. The first argument of
 * countByCorrectAndMemorized takes the same value that setCorrectCount is given in these tests,
 * which here is a list id, with 0 for the default list.
 */
package com.bratenix.dictionarylibrary.training;

import static com.bratenix.dictionarylibrary.training.Pages.all;
import static com.bratenix.dictionarylibrary.training.Pages.click;
import static com.bratenix.dictionarylibrary.training.Pages.find;
import static com.bratenix.dictionarylibrary.training.Pages.firstRun;
import static com.bratenix.dictionarylibrary.training.Pages.idle;
import static com.bratenix.dictionarylibrary.training.Pages.open;
import static com.bratenix.dictionarylibrary.training.Pages.press;
import static com.bratenix.dictionarylibrary.training.Pages.root;
import static com.bratenix.dictionarylibrary.training.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.azeengfree.MainActivity;
import com.bratenix.dictionarylibrary.test.ResultStore;
import com.bratenix.dictionarylibrary.test.TestResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Locale;

import app.base.FullScreenLayout;
import app.core.AppState;
import app.core.CoinBalance;
import app.core.Strings;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.listeners.TtsHelper;
import app.listeners.WordEntry;
import app.menu.MainMenuView;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    private Application app;
    private TrainingDbHelper db;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        // The words are installed before the helper is fetched, so every count read through db
        // already includes them.
        firstRun();
        db = TrainingDbHelper.getInstance(app);
    }

    @Test
    public void theListShowsTheUnknownWordsAndAHeartMovesOneToTheKnowns() {
        FullScreenLayout root = root(open(27));
        int unknown = db.countByCorrectAndMemorized(0, false);
        // The page labels the list with its size in parentheses, for example "(842)" when 842
        // words are unknown.
        assertTrue(texts(root).contains("(" + unknown + ")"));
        WordResultList list = find(root, WordResultList.class);
        assertEquals(unknown, list.getCount());

        TrainingItem word = (TrainingItem) list.getItemAtPosition(0);
        // Passing the row, not the root, limits the search to that row's heart.
        click(list.getChildAt(0), Icon.HeartEmpty.glyph);
        assertTrue(db.getItemById(word.getId()).isMemorized());

        click(root, Strings.get(app, "knowns"));
        // Only the word just marked appears under knowns, because the freshly installed list holds
        // no memorized words.
        assertEquals(1, list.getCount());
        assertTrue(texts(root).contains("(1)"));
    }

    @Test
    public void aTappedWordIsSpoken() {
        // English is registered with Robolectric's TextToSpeech shadow before the page creates its
        // engine.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        FullScreenLayout root = root(open(27));
        WordResultList list = find(root, WordResultList.class);
        TrainingItem word = (TrainingItem) list.getItemAtPosition(0);
        // Either column may hold English, so the side is chosen by its language code.
        String english = "en".equals(word.getLangCode1()) ? word.getWord1() : word.getWord2();
        click(list.getChildAt(0), english);
        assertEquals(english, shadowOf(TtsHelper.getEngine()).getLastSpokenText());
    }

    @Test
    public void deletingNeedsASecondTapAndIsRefusedUnder1000Words() {
        FullScreenLayout root = root(open(27));
        WordResultList list = find(root, WordResultList.class);
        TrainingItem word = (TrainingItem) list.getItemAtPosition(0);
        View row = list.getChildAt(0);
        // The first tap on the trash only arms the row, which shows a Check in its place.
        click(row, Icon.TrashBold.glyph);
        assertTrue(texts(row).contains(Icon.Check.glyph));
        // press, not click, is used so that the animated tooFewWords message is still in the tree
        // when texts is read.
        press(row, Icon.Check.glyph);
        assertTrue(texts(root).contains(Strings.get(app, "tooFewWords")));
        // The word is refused and kept in TrainingDB.
        assertNotNull(db.getItemById(word.getId()));
    }

    @Test
    public void theBookmarkFilterShowsTheBookmarkedWords() {
        FullScreenLayout root = root(open(27));
        WordResultList list = find(root, WordResultList.class);
        TrainingItem word = (TrainingItem) list.getItemAtPosition(1);
        click(list.getChildAt(1), Icon.BookmarkEmpty.glyph);
        assertTrue(db.getItemById(word.getId()).hasBookmark());

        click(root, Strings.get(app, "filter"));
        // the bookmark row: no filter, without a bookmark, with a bookmark
        View bookmarkRow = null;
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown() && Strings.get(app, "bookmark").equals(((TextView) view).getText().toString()))
                bookmarkRow = (View) view.getParent();
        }
        ((ViewGroup) bookmarkRow).getChildAt(3).performClick();
        click(root, Strings.get(app, "ok"));
        // The fresh list has no other bookmarks, so the one word just marked is all that remains.
        assertEquals(1, list.getCount());
        assertEquals(word.getId(), ((TrainingItem) list.getItemAtPosition(0)).getId());
    }

    @Test
    public void searchKeepsTheWordsThatStartWithTheText() {
        FullScreenLayout root = root(open(27));
        WordResultList list = find(root, WordResultList.class);
        TrainingItem word = (TrainingItem) list.getItemAtPosition(2);
        click(root, Strings.get(app, "search"));
        EditText field = find(root, EditText.class);
        field.setText(word.getWord1());
        // idle lets the filter, run by the text change, update the list before it is read.
        idle();
        assertTrue(list.getCount() >= 1);
        for (int i = 0; i < list.getCount(); i++) {
            TrainingItem shown = (TrainingItem) list.getItemAtPosition(i);
            assertTrue(shown.getWord1().startsWith(word.getWord1()) || shown.getWord2().startsWith(word.getWord1()));
        }
        // A smaller count than the whole unknown list shows that filtering took place.
        assertTrue(list.getCount() < db.countByCorrectAndMemorized(0, false));
    }

    @Test
    public void infoOpensTheWordCardWithItsAnswerRecords() {
        FullScreenLayout root = root(open(27));
        WordResultList list = find(root, WordResultList.class);
        TrainingItem word = (TrainingItem) list.getItemAtPosition(0);
        click(list.getChildAt(0), Icon.Info.glyph);
        // The card is added to the root after the page, so it is the last child, the top layer.
        View card = root.getChildAt(root.getChildCount() - 1);
        // The card shows the word's Azerbaijani side, whichever column holds it.
        assertTrue(texts(card).contains("az".equals(word.getLangCode1()) ? word.getWord1() : word.getWord2()));
        assertNotNull(find(card, WordListPage.ScoreBars.class));
    }

    @Test
    public void addingOpensTheWordSearchForTheShownList() {
        WordListManager.WordList trip = WordListManager.getInstance().addList("Trip");
        AppsActivity activity = open(27);
        WordListSpinner spinner = find(root(activity), WordListSpinner.class);
        // Index 0 is the default list and index 1 is the Trip list just added.
        spinner.setSelectedIndex(1);
        idle();
        click(root(activity), Strings.get(app, "adding"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(21, started.getIntExtra("pageId", -1));
        // The chosen list travels to page 21 through a static field, not through the intent.
        assertEquals(trip.getId(), WordSearchPanel.preselectedListId);
    }

    @Test
    public void theWordSearchAddsAPickedWordToTheListTrainingPageShowed() {
        WordListManager.WordList trip = WordListManager.getInstance().addList("Trip");
        WordSearchPanel.preselectedListId = trip.getId();
        // Both are static and keep their values from earlier tests, so they are set here the way
        // "adding" leaves them.
        WordSearchPanel.wordAdded = false;
        FullScreenLayout root = root(open(21));
        pick(root, "alm", "alma");
        // the panel comes filled in, set to that list
        assertTrue(texts(root).containsAll(java.util.List.of("alma", "apple", "Trip")));
        int coins = CoinBalance.getBalance();
        click(root, Strings.get(app, "save"));
        assertTrue(db.existsItem("en", "apple", trip.getId()));
        // Saving a word costs 25 coins.
        assertEquals(coins - 25, CoinBalance.getBalance());
        assertTrue(WordSearchPanel.wordAdded);

        // the same pair again in the same list is refused
        pick(root, "alm", "alma");
        press(root, Strings.get(app, "save"));
        assertTrue(texts(root).contains(Strings.get(app, "thisWordExists")));
        // The refused save charges nothing.
        assertEquals(coins - 25, CoinBalance.getBalance());
    }

    @Test
    public void aWordNeedsALetterASideAndSavingNeeds25Coins() {
        int words = db.countByCorrectAndMemorized(0, false);
        FullScreenLayout root = root(open(21));
        pick(root, "alm", "alma");
        EditText first = null;
        // Finds the field that pick filled with "alma", so that one side can be emptied of
        // letters.
        for (View view : all(root)) if (view instanceof EditText && "alma".equals(((EditText) view).getText().toString())) first = (EditText) view;
        first.setText("...");
        press(root, Strings.get(app, "save"));
        // "..." holds no letters, so the message formatted with 1 asks for at least one letter.
        assertTrue(texts(root).contains(String.format(Strings.get(app, "wordsLengthShort"), 1)));

        // Spending the whole balance leaves 0, so the second save meets the coin dialog instead.
        CoinBalance.spendCoins(CoinBalance.getBalance());
        first.setText("alma");
        click(root, Strings.get(app, "save"));
        assertTrue(texts(root).contains(Strings.get(app, "inadequateStarsTitle")));
        assertEquals(words, db.countByCorrectAndMemorized(0, false));
    }

    @Test
    public void aNewListCosts1000CoinsItsNameAtMost20Letters() {
        AppsActivity activity = open(27);
        FullScreenLayout root = root(activity);
        click(root, Icon.ListBullet.glyph);
        click(root, Strings.get(app, "newList"));
        // The name field opens on top, so it is the last shown EditText in breadth-first order.
        EditText name = last(root, EditText.class);
        name.setText("A very long list name indeed");
        // The field keeps only 20 of the 28 characters typed. "A very long list name indeed" is
        // cut to "A very long list nam".
        assertEquals(20, name.getText().length());
        int coins = CoinBalance.getBalance();
        click(root, Icon.Check.glyph);
        ArrayList<WordListManager.WordList> lists = WordListManager.getInstance().getLists();
        // The default list plus the new one.
        assertEquals(2, lists.size());
        assertEquals("A very long list nam", lists.get(1).getName());
        assertEquals(coins - 1000, CoinBalance.getBalance());

        // closing the editor reloads the spinner
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(2, find(find(root, WordListSpinner.class), android.widget.Spinner.class).getCount());

        // too few coins left for another: the coin dialog comes instead
        click(root, Icon.ListBullet.glyph);
        click(root, Strings.get(app, "newList"));
        // The test relies on a starting balance under 2000, so that 1000 coins are not left for a
        // second list.
        assertTrue(texts(root).contains(Strings.get(app, "inadequateStarsTitle")));
        assertEquals(2, WordListManager.getInstance().getLists().size());
    }

    @Test
    public void aListIsRenamedAndDeletedWithItsWords() {
        WordListManager.WordList trip = WordListManager.getInstance().addList("Trip");
        TrainingItem item = new TrainingItem();
        item.setWord1("train");
        item.setWord2("qatar");
        item.setLangCode1("en");
        item.setLangCode2("az");
        // setCorrectCount receives the list id, which puts the word into Trip.
        item.setCorrectCount(trip.getId());
        db.insertItem(item);

        FullScreenLayout root = root(open(27));
        click(root, Icon.ListBullet.glyph);
        click(root, Icon.Edit.glyph);
        last(root, EditText.class).setText("Travel");
        click(root, Icon.Check.glyph);
        assertEquals("Travel", WordListManager.getInstance().getLists().get(1).getName());

        click(root, Icon.TrashBold.glyph);
        click(root, Icon.Check.glyph);
        // The trash is armed, confirmed with the Check and then approved in the delete dialog.
        click(root, Strings.get(app, "delete"));
        assertEquals(1, WordListManager.getInstance().getLists().size());
        // No word is left under Trip's id, so its words were deleted along with it.
        assertEquals(0, db.countByCorrectAndMemorized(trip.getId(), false));
    }

    @Test
    public void thereAreAtMost30Lists() {
        // Thirty lists are added on top of the default one, and the newList button must then be
        // disabled.
        for (int i = 0; i < 30; i++) WordListManager.getInstance().addList("List " + i);
        FullScreenLayout root = root(open(27));
        click(root, Icon.ListBullet.glyph);
        View button = null;
        for (View view : all(root)) {
            // The last IconLabelButton in breadth-first order whose subtree carries the newList
            // label.
            if (view instanceof IconLabelButton && texts(view).contains(Strings.get(app, "newList"))) button = view;
        }
        assertFalse(button.isEnabled());
    }

    @Test
    public void practiceMenuAddAListOpensTheListEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FullScreenLayout mainRoot = (FullScreenLayout) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        MainMenuView menu = (MainMenuView) mainRoot.getChildAt(0);
        ((ViewGroup) menu.getChildAt(2)).getChildAt(2).performClick();
        idle();
        click(find(menu, WordListSpinner.class), Icon.DirDown.glyph);
        click(mainRoot, Strings.get(app, "yes"));
        // Answering yes starts AppsActivity on page 27.
        assertEquals(27, shadowOf(main).getNextStartedActivity().getIntExtra("pageId", -1));

        // Page 27 is opened as that intent would open it.
        assertTrue(texts(root(open(27))).contains(Strings.get(app, "newList")));
    }

    @Test
    public void statisticsShowTheTotalsAndEachAnsweredWord() {
        TrainingItem word = db.getRandomItem();
        RecordDatabase records = RecordDatabase.getInstance(app);
        records.handleAnswer(app, new WordEntry(word.getWord1(), word.getWord2(), word.getId(), 2), true, null);
        records.handleAnswer(app, new WordEntry(word.getWord1(), word.getWord2(), word.getId(), 2), false, null);

        FullScreenLayout root = root(open(28));
        ListView list = find(root, ListView.class);
        // Two answers for the same word give one row.
        assertEquals(1, list.getCount());
        ArrayList<String> row = texts(list.getChildAt(0));
        assertTrue(row.contains(word.getWord1() + " - " + word.getWord2()));
        // listening: asked 2, right 1, wrong 1, half right
        assertTrue(row.containsAll(java.util.List.of("2", "1", "50%")));
    }

    @Test
    public void testResultsAreListedByTypeAndCleared() {
        ResultStore store = ResultStore.getInstance(app);
        // Two saved results with different first arguments, 0 and 3. Page 20 lists only one of
        // them.
        store.saveResult(new TestResult(0, 10, 7, 3, 65, 125, 1));
        store.saveResult(new TestResult(3, 20, 15, 5, 80, 60, 2));

        FullScreenLayout root = root(open(20));
        ListView list = find(root, ListView.class);
        assertEquals(1, list.getCount());
        // 125 seconds are shown as "02:05", that is 2 minutes and 5 seconds.
        assertTrue(texts(list.getChildAt(0)).containsAll(java.util.List.of("10", "7", "3", "02:05", "65")));

        click(root, Icon.TrashBold.glyph);
        click(root, Strings.get(app, "delete"));
        assertEquals(0, store.getAllResults().size());
        // Deleting empties the store and the list on screen as well.
        assertEquals(0, list.getCount());
    }

    /** Types in the word search and picks the word from its list. */
    private static void pick(View root, String typed, String word) {
        EditText field = null;
        // The ternary keeps the first shown EditText and ignores later ones.
        for (View view : all(root)) if (view instanceof EditText && view.isShown()) field = field == null ? (EditText) view : field;
        field.setText(typed);
        idle();
        ListView list = find(root, ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // The list's items are matched by their toString text. The loop does not stop, so a
            // repeated word is clicked each time it appears.
            if (word.equals(list.getItemAtPosition(i).toString())) list.performItemClick(list.getChildAt(i), i, i);
        }
        idle();
    }

    private static <T> T last(View root, Class<T> type) {
        T found = null;
        // Keeps overwriting, so it gives the last shown match in breadth-first order, or null if
        // there is none.
        for (View view : all(root)) {
            if (type.isInstance(view) && view.isShown()) found = type.cast(view);
        }
        return found;
    }
}
