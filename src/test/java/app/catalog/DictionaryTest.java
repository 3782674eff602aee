/*
 * Robolectric tests of the dictionary pages of AppsActivity, each opened by its pageId extra, and
 * of the lists card in MainActivity, run against the bundled English and Azerbaijani data. They
 * type into the search field, press buttons found by tag, glyph or label, and check what the page
 * shows. They also check what ends up in HistoryDb, FavoritesDb, TrainingDbHelper, Prefs, the
 * clipboard, the shadow TTS engine and the started intents. Before each test AppState is reset,
 * Prefs is initialised and two static SearchPanel fields are cleared, because statics survive
 * between tests in one process.
 */
package app.catalog;

import static com.bratenix.dictionarylibrary.training.Pages.all;
import static com.bratenix.dictionarylibrary.training.Pages.idle;
import static com.bratenix.dictionarylibrary.training.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.azeengfree.MainActivity;
import com.bratenix.dictionarylibrary.controls.ExpandableEntryView;
import com.bratenix.dictionarylibrary.controls.WordHistoryView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.AppState;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.dictionary.HistoryDb;
import app.icons.Icon;
import app.language.Language;
import app.listeners.TtsHelper;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * A lookup direction is given as a from and a to language: EN then AZ looks up English words
     * with Azerbaijani meanings.
     */
    private static final Language EN = new Language("en"), AZ = new Language("az");
    private Application app;
    /**
     * Replaced by every open(), so shadowOf(activity) reads the intents started from the page
     * opened last.
     */
    private AppsActivity activity;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app);
        // SearchPanel's last shown entry and intent word start empty in a new process.
        Field lastEntry = SearchPanel.class.getDeclaredField("lastEntry");
        lastEntry.setAccessible(true);
        lastEntry.set(null, null);
        Field lastWord = SearchPanel.class.getDeclaredField("lastWord");
        lastWord.setAccessible(true);
        lastWord.set(null, "");
    }

    // --- page 1, the dictionary ---

    @Test
    public void typingShowsHeadersOfBothDirections() throws InterruptedException {
        View root = open(1, null);
        AutoCompleteTextView field = find(root, AutoCompleteTextView.class);
        // Letters go in one at a time, as in typing; after "bo" the headers of both directions are
        // listed, and "böyük" matches through its folded letters.
        field.append("b");
        field.append("o");
        List<String> labels = labels(field.getAdapter());
        assertTrue(labels.containsAll(List.of("book", "böyük")));
        // After "boo" the filter runs off the main thread, so the adapter is polled up to 500
        // times at 20 ms, about 10 s, idling the looper each time until one row is left.
        field.append("o");
        for (int i = 0; i < 500 && field.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(List.of("book"), labels(field.getAdapter()));
    }

    @Test
    public void enterShowsTheFullEntryAndRecordsIt() {
        View root = open(1, null);
        enter(root, "book");
        List<String> texts = texts(root);
        assertTrue(texts.containsAll(List.of("book", "/bʊk/", "noun", "verb", "kitab", "sifariş etmək", "read",
                "I am reading a book.", "Mən kitab oxuyuram.")));
        // The lookup is recorded, and the newest English history entry is "book".
        assertEquals("book", ((FavoriteWord) HistoryDb.getInstance(app).getByLanguage("en").get(0)).getWord());

        // The entry of an irregular verb also lists its forms.
        enter(root, "go");
        assertTrue(texts(root).containsAll(List.of("getmək", "went", "gone", "goes", "going")));
    }

    @Test
    public void aWordOfTheOtherDirectionIsFoundToo() {
        View root = open(1, null);
        enter(root, "kitab");
        assertTrue(texts(root).containsAll(List.of("kitab", "book")));
        // Capitals and the trailing "!" do not stop the lookup of "gözəl".
        enter(root, "Gözəl!");
        assertTrue(texts(root).containsAll(List.of("gözəl", "beautiful", "pretty")));
        // Both Azerbaijani lookups are in the history, under their own direction.
        assertEquals(2, HistoryDb.getInstance(app).getByLanguage("az").size());
    }

    @Test
    public void aMissShowsNearMatchesOfBothDirections() {
        View root = open(1, null);
        // "bo" is not a headword, so instead of an entry the page shows a list of near matches
        // from both directions.
        enter(root, "bo");
        ListView suggestions = suggestionList(root);
        assertTrue(labels(suggestions.getAdapter()).containsAll(List.of("book", "böyük")));

        // "gozel", typed without the special letters, suggests only "gözəl", and clicking that row
        // opens its entry.
        enter(root, "gozel");
        suggestions = suggestionList(root);
        assertEquals(List.of("gözəl"), labels(suggestions.getAdapter()));
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertTrue(texts(root).contains("beautiful"));
    }

    @Test
    public void footerSavesFavouritesAndOpensPages() {
        View root = open(1, null);
        enter(root, "water");
        // Footer controls are found by tag; adding a favourite stores the word together with its
        // first meaning.
        root.findViewWithTag("addFav").performClick();
        assertTrue(FavoritesDb.getInstance(app).hasFavorite("en", "water"));
        assertEquals("su", ((FavoriteWord) FavoritesDb.getInstance(app).getByLanguage("en", false).get(0)).getMeaning());

        root.findViewWithTag("favorites").performClick();
        // Favourites open page 3 and history opens page 26 of AppsActivity.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("pageId", 0));
        root.findViewWithTag("history").performClick();
        assertEquals(26, shadowOf(activity).getNextStartedActivity().getIntExtra("pageId", 0));

        // Speaking needs the engine that startTts sets up first.
        startTts();
        root.findViewWithTag("listen").performClick();
        assertEquals("water", spoken());
    }

    @Test
    public void aFoundWordIsAddedToATrainingList() {
        View root = open(1, null);
        enter(root, "water");
        int balance = CoinBalance.getBalance();
        // The add control opens a dialog; its save label has no click listener of its own, so its
        // nearest clickable parent is clicked.
        root.findViewWithTag("adding").performClick();
        idle();
        View save = textView(root, Strings.get(app, "save"));
        while (!save.hasOnClickListeners()) save = (View) save.getParent();
        save.performClick();
        idle();
        TrainingItem added = TrainingDbHelper.getInstance(app).getRandomItem();
        assertEquals(Set.of("water", "su"), Set.of(added.getWord1(), added.getWord2()));
        // Adding the pair costs 25 coins; which of water and su is word1 is not fixed, so the
        // check compares sets.
        assertEquals(balance - 25, CoinBalance.getBalance());
    }

    @Test
    public void theWideLayoutSearchesTheCurrentDirectionOnly() {
        // With the language button, the page searches one direction only, and the test reads which
        // one from whether "book" found "kitab".
        Prefs.setHasLangButton(true);
        View root = open(1, null);
        enter(root, "book");
        boolean englishFirst = texts(root).contains("kitab");
        enter(root, "kitab");
        assertEquals(!englishFirst, texts(root).contains("book"));
        root.findViewWithTag("changeDirection").performClick();
        enter(root, "kitab");
        // After changeDirection, the result for "kitab" flips.
        assertEquals(englishFirst, texts(root).contains("book"));
    }

    @Test
    public void rowActionsCopyShareListenAndTranslate() {
        View root = open(1, null);
        enter(root, "book");
        // Child 0 of a row is its header, and clicking it opens child 1, whose first child holds
        // the actions: 0 listen, 1 copy, 2 translate, 3 share.
        ExpandableEntryView row = entryRow(root, "sifariş etmək");
        ((ViewGroup) row.getChildAt(0)).performClick();
        ViewGroup actions = (ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0);

        actions.getChildAt(1).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sifariş etmək", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        actions.getChildAt(3).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser whose wrapped intent carries the meaning as EXTRA_TEXT.
        assertEquals("sifariş etmək", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        startTts();
        actions.getChildAt(0).performClick();
        assertEquals("sifariş etmək", spoken());

        // Translate on the "kitab" row puts that word in the search field and replaces the book
        // entry with its own.
        ExpandableEntryView kitab = entryRow(root, "kitab");
        ((ViewGroup) kitab.getChildAt(0)).performClick();
        ((ViewGroup) ((ViewGroup) kitab.getChildAt(1)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals("kitab", find(root, AutoCompleteTextView.class).getText().toString());
        assertTrue(texts(root).contains("book"));
        assertFalse(texts(root).contains("sifariş etmək"));
    }

    @Test
    public void theWordExtraIsLookedUpAtOnce() {
        // The word extra is looked up as the page opens, without any typing.
        View root = open(1, "water");
        assertTrue(texts(root).containsAll(List.of("water", "su", "sulamaq")));
    }

    // --- pages 3 and 26, favourites and history ---

    @Test
    public void favouritesAreListedByDirectionSearchedOpenedAndDeleted() {
        // There are two English favourites and one Azerbaijani one. The page lists a single
        // direction, so a list of one means the Azerbaijani side is shown and the direction is
        // switched.
        FavoritesDb.getInstance(app).add(FavoriteWord.fromItem(DatabaseHelper.getWordHeader(app, "book", EN, AZ)));
        FavoritesDb.getInstance(app).add(FavoriteWord.fromItem(DatabaseHelper.getWordHeader(app, "water", EN, AZ)));
        FavoritesDb.getInstance(app).add(FavoriteWord.fromItem(DatabaseHelper.getWordHeader(app, "kitab", AZ, EN)));
        View root = open(3, null);
        ListView list = find(root, ListView.class);
        if (list.getAdapter().getCount() == 1) root.findViewWithTag("changeDirection").performClick();
        // Unsorted, water comes first because it was added after book.
        assertEquals(List.of("water", "book"), words(list));

        // The search control shows a filter field; "bo" leaves only book, and an empty query
        // brings all the rows back.
        root.findViewWithTag("search").performClick();
        EditText query = find(root, EditText.class);
        query.setText("bo");
        assertEquals(List.of("book"), words(list));
        query.setText("");

        // Clicking the first row, water, opens its entry.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(texts(root).containsAll(List.of("su", "sulamaq")));

        // The row's trash button deletes book from both the list and the store.
        button(list.getChildAt(1), Icon.TrashBold).performClick();
        assertEquals(List.of("water"), words(list));
        assertEquals(1, FavoritesDb.getInstance(app).getByLanguage("en", false).size());
    }

    @Test
    public void aFavouriteStoredWithoutItsMeaningGetsItWhenOpened() {
        // A favourite stored with no meaning.
        FavoriteWord bare = new FavoriteWord();
        bare.setWord("water");
        bare.setFromLanguage("en");
        bare.setToLanguage("az");
        FavoritesDb.getInstance(app).add(bare);
        View root = open(3, null);
        ListView list = find(root, ListView.class);
        if (list.getAdapter().getCount() == 0) root.findViewWithTag("changeDirection").performClick();
        // The missing meaning does not appear as the text "null".
        assertFalse(texts(root).contains("null"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // Opening the favourite fills in its meaning and saves it.
        assertEquals("su", ((FavoriteWord) FavoritesDb.getInstance(app).getByLanguage("en", false).get(0)).getMeaning());
    }

    @Test
    public void favouritesAreSortedExportedAndClearedAfterAsking() {
        FavoritesDb.getInstance(app).add(FavoriteWord.fromItem(DatabaseHelper.getWordHeader(app, "apple", EN, AZ)));
        FavoritesDb.getInstance(app).add(FavoriteWord.fromItem(DatabaseHelper.getWordHeader(app, "water", EN, AZ)));
        FavoritesDb.getInstance(app).add(FavoriteWord.fromItem(DatabaseHelper.getWordHeader(app, "su", AZ, EN)));
        View root = open(3, null);
        ListView list = find(root, ListView.class);
        if (!words(list).contains("water")) root.findViewWithTag("changeDirection").performClick();
        assertEquals(List.of("water", "apple"), words(list));
        // The sort choice is kept in Prefs and orders the list alphabetically.
        root.findViewWithTag("sort").performClick();
        assertTrue(Prefs.isSortFavs());
        assertEquals(List.of("apple", "water"), words(list));

        root.findViewWithTag("export").performClick();
        // Export opens page 31.
        assertEquals(31, shadowOf(activity).getNextStartedActivity().getIntExtra("pageId", 0));

        // Clear-all asks for confirmation first, then empties every direction.
        clearAll(root);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(FavoritesDb.getInstance(app).getAll().isEmpty());
    }

    @Test
    public void looksUpAreListedInTheHistoryPage() {
        View search = open(1, null);
        enter(search, "book");
        enter(search, "kitab");
        enter(search, "water");
        // After book, kitab and water were looked up, the English side lists water then book,
        // newest first.
        View root = open(26, null);
        ListView list = find(root, ListView.class);
        if (!words(list).contains("book")) root.findViewWithTag("changeDirection").performClick();
        assertEquals(List.of("water", "book"), words(list));
        layout(root);
        // Unlike the favourites page, the history page has no sort control.
        assertNull(root.findViewWithTag("sort"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // From the opened entry, the empty star saves water as a favourite, and Cancel closes the
        // entry.
        button(root, Icon.StarEmpty).performClick();
        assertTrue(FavoritesDb.getInstance(app).hasFavorite("en", "water"));
        button(root, Icon.Cancel).performClick();
        idle();

        // Deleting one row and then clearing all empties both directions of the history store.
        button(list.getChildAt(0), Icon.TrashBold).performClick();
        assertEquals(List.of("book"), words(list));
        clearAll(root);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(HistoryDb.getInstance(app).getByLanguage("en").isEmpty());
        assertTrue(HistoryDb.getInstance(app).getByLanguage("az").isEmpty());
    }

    @Test
    public void theListsMenuCardShowsARandomWordAndSavesItOnALongPress() throws InterruptedException {
        // Set before MainActivity is built, so the card is created with the flag on.
        Prefs.setTrainingDbInstalled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        WordHistoryView card = find(main.findViewById(android.R.id.content), WordHistoryView.class);
        String shown = find(card, TextView.class).getText().toString();
        assertFalse(shown.isEmpty());

        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Down and up are 1100 ms of real time apart, which is long enough for the card to treat
        // the touch as a long press and save the shown word.
        Thread.sleep(1100);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        FavoriteWord saved = (FavoriteWord) FavoritesDb.getInstance(app).getAll().get(0);
        // The saved word begins the card's text and has a header in its stored direction.
        assertTrue(shown.startsWith(saved.getWord()));
        assertNotNull(DatabaseHelper.getWordHeader(app, saved.getWord(), Language.fromCode(saved.getFromLanguage()), Language.fromCode(saved.getToLanguage())));
    }

    // --- the lookup rules ---

    @Test
    public void headersMatchTheLabelAndFoldedPrefixes() {
        // Header lookup ignores case but does not fold letters, so "gozel" finds no header; a word
        // of the other direction finds none either.
        assertEquals("gözəl", DatabaseHelper.getWordHeader(app, "GÖZƏL", AZ, EN).getLabel());
        assertNull(DatabaseHelper.getWordHeader(app, "gozel", AZ, EN));
        assertNull(DatabaseHelper.getWordHeader(app, "book", AZ, EN));
        // Prefix lookup does fold, so "go" gives three Azerbaijani headers.
        assertEquals(3, DatabaseHelper.getWordHeaders(app, "go", AZ, EN).size());
        assertEquals("kitab", DatabaseHelper.getWordContentFor(app, "book", EN, AZ).getFirstMeaning().getText());
        // Sentence 100 in az holds the example shown in the book entry.
        assertEquals("Mən kitab oxuyuram.", DatabaseHelper.getSentence(app, "az", "100").getTail());
        // A prefix of a word has no content.
        assertNull(DatabaseHelper.getWordContentFor(app, "boo", EN, AZ));
    }

    // --- page 5, irregular verbs, and page 6, phrasal verbs ---

    @Test
    public void irregularVerbsAreSearchedOverEveryFormAndMeaning() {
        View root = open(5, null);
        ListView list = find(root, ListView.class);
        // All 12 verbs are listed. A query matches any form, so "wen" finds go through went, or
        // any meaning, so "yaz" finds write.
        assertEquals(12, list.getAdapter().getCount());
        EditText query = find(root, EditText.class);
        query.setText("wen");
        assertEquals("go", list.getAdapter().getItem(0).toString());
        assertEquals(1, list.getAdapter().getCount());
        query.setText("yaz");
        assertEquals("write", list.getAdapter().getItem(0).toString());
        query.setText("");
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void anIrregularVerbOpensItsDictionaryEntry() {
        View root = open(5, null);
        ListView list = find(root, ListView.class);
        // Layout creates the list's rows, and child 1 of the first card opens the dictionary entry
        // for go.
        layout(root);
        ViewGroup card = (ViewGroup) list.getChildAt(0);
        card.getChildAt(1).performClick();
        idle();
        assertTrue(texts(root).containsAll(List.of("getmək", "yola düşmək")));
    }

    @Test
    public void phrasalVerbsAreListedSearchedSpokenAndCopied() {
        View root = open(6, null);
        ListView list = find(root, ListView.class);
        // There are ten phrasal verbs. The query matches both verbs, where "look" gives two, and
        // meanings, where "geyin" gives one.
        assertEquals(10, list.getAdapter().getCount());
        find(root, EditText.class).setText("look");
        assertEquals(2, list.getAdapter().getCount());
        find(root, EditText.class).setText("geyin");
        assertEquals(1, list.getAdapter().getCount());
        layout(root);
        TextView verb = textView(root, "put on");

        startTts();
        // Clicking a verb speaks it, and a long click on a meaning copies it.
        verb.performClick();
        assertEquals("put on", spoken());
        textView(root, "geyinmək").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("geyinmək", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // --- helpers ---

    private View open(int pageId, String word) {
        // Each call builds a new AppsActivity for the page, adding the word extra only when one is
        // given. It returns the page view, the first child of the content frame.
        Intent intent = new Intent(app, AppsActivity.class).putExtra("pageId", pageId);
        if (word != null) intent.putExtra("word", word);
        activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        idle();
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void enter(View root, String word) {
        AutoCompleteTextView field = find(root, AutoCompleteTextView.class);
        field.setText("");
        // The first letter and the rest go in as two edits, then an Enter key-up is sent to
        // submit; idle and layout let the result be drawn and its rows found.
        field.append(word.substring(0, 1));
        field.append(word.substring(1));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        layout(root);
    }

    private void clearAll(View root) {
        // The first shown trash glyph is taken as clear-all, and the delete label in the
        // confirmation is clicked through its nearest clickable parent.
        button(root, Icon.TrashBold).performClick();
        idle();
        View ok = textView(root, Strings.get(app, "delete"));
        while (!ok.hasOnClickListeners()) ok = (View) ok.getParent();
        ok.performClick();
        idle();
    }

    private void startTts() {
        // idle lets the engine's start-up callback run; the locales are then marked available on
        // the shadow, so speech in either language is accepted.
        TtsHelper.init(app, "en");
        idle();
        ShadowTextToSpeech.addLanguageAvailability(TtsHelper.findLocale("en"));
        ShadowTextToSpeech.addLanguageAvailability(TtsHelper.findLocale("az"));
    }

    private static String spoken() {
        // The last text passed to the shadow engine.
        return shadowOf(TtsHelper.getEngine()).getLastSpokenText();
    }

    private static ExpandableEntryView entryRow(View root, String word) {
        // The first entry row whose subtree shows the word.
        for (View v : all(root)) {
            if (v instanceof ExpandableEntryView && texts(v).contains(word)) return (ExpandableEntryView) v;
        }
        return null;
    }

    private static ListView suggestionList(View root) {
        for (View v : all(root)) {
            // The suggestion list is told apart from other lists because it is shown and holds
            // CatalogItem rows.
            if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null
                    && ((ListView) v).getAdapter().getCount() > 0 && ((ListView) v).getAdapter().getItem(0) instanceof CatalogItem) return (ListView) v;
        }
        return null;
    }

    private static List<String> labels(ListAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) labels.add(((CatalogItem) adapter.getItem(i)).getLabel());
        return labels;
    }

    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) words.add(((FavoriteWord) list.getAdapter().getItem(i)).getWord());
        return words;
    }

    /** The first shown icon button with this symbol. */
    private static View button(View root, Icon icon) {
        for (View v : all(root)) if (v instanceof TextView && v.isShown() && icon.glyph.equals(((TextView) v).getText().toString())) return v;
        return null;
    }

    private static void layout(View root) {
        View top = root.getRootView();
        // An exact measure and layout of the whole window at 1080 by 1920 px, so lists create the
        // child rows that getChildAt reads.
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
        idle();
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        for (View v : all(root)) if (cls.isInstance(v)) return cls.cast(v);
        return null;
    }

    /** The last shown TextView with this text. */
    private static TextView textView(View root, String text) {
        TextView found = null;
        for (View v : all(root)) if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) found = (TextView) v;
        return found;
    }
}
