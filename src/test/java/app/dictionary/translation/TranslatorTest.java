/*
 * Robolectric UI tests for the translator page (pageId 2) and the history page (pageId 24) of
 * AppsActivity. They run against a local translation server started in setUp at the app's
 * configured URL. Tests find views by tag, type or shown text through the static helpers, click
 * them, and check both the page texts and the rows read back from HistoryDatabase. Service results
 * arrive asynchronously, so waitFor polls with real sleeps and main-looper idling. store inserts
 * history rows directly to prepare the list page.
 */
package app.dictionary.translation;

import static com.bratenix.dictionarylibrary.training.Pages.all;
import static com.bratenix.dictionarylibrary.training.Pages.idle;
import static com.bratenix.dictionarylibrary.training.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenix.azeengfree.AppsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.catalog.CatalogItem;
import app.catalog.DatabaseHelper;
import app.config.R;
import app.core.AppState;
import app.core.Prefs;
import app.core.Strings;
import app.language.Language;
import app.listeners.TtsHelper;
import app.ui.SymbolView;
import translationserver.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
    /**
     * Holds the new application of the current test; it is set after the static state is reset.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app);
        // Starts the server after Prefs.init. Tests that need an unreachable service stop it
        // themselves.
        TranslationServer.start(app.getString(R.string.translationServiceUrl));
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so every test starts the server anew.
        TranslationServer.stop();
    }

    @Test
    public void typedTextIsTranslatedByTheServiceStoredAndSpoken() {
        // With no text entered, the translate control is disabled, and clicking it anyway must
        // store nothing. These tests use query(-1) to read every history row.
        View root = open(2, null);
        View translate = root.findViewWithTag("translate");
        assertFalse(translate.isEnabled());
        translate.performClick();
        idle();
        assertTrue(HistoryDatabase.getInstance(app).query(-1).isEmpty());

        find(root, EditText.class).setText("Good morning, my friend");
        assertTrue(translate.isEnabled());
        translate.performClick();
        // The result comes back from the server asynchronously, so the page texts are polled until
        // the translation appears.
        waitFor(() -> texts(root).contains("Yaxşı səhər, mənim dost"));

        ArrayList<?> history = HistoryDatabase.getInstance(app).query(-1);
        assertEquals(1, history.size());
        TranslationResult2 stored = (TranslationResult2) history.get(0);
        assertEquals("Good morning, my friend", stored.getSourceText());
        assertEquals("Yaxşı səhər, mənim dost", stored.getTranslation());
        assertEquals("en", stored.getSourceLanguage().getCode());
        assertEquals("az", stored.getTargetLanguage().getCode());

        // Initialises the speech engine for en and marks the en and az locales available on the
        // shadow engine, so both listen controls can speak.
        TtsHelper.init(app, "en");
        idle();
        ShadowTextToSpeech.addLanguageAvailability(TtsHelper.findLocale("en"));
        ShadowTextToSpeech.addLanguageAvailability(TtsHelper.findLocale("az"));
        root.findViewWithTag("fromListen").performClick();
        // The source side speaks the typed text, and the target side speaks the stored
        // translation.
        assertEquals("Good morning, my friend", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
        root.findViewWithTag("toListen").performClick();
        assertEquals("Yaxşı səhər, mənim dost", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
    }

    @Test
    public void aDictionaryWordIsAnsweredFromItsHeaderWithoutTheService() {
        // With the server stopped, a result can only come from the dictionary header found below.
        TranslationServer.stop();
        CatalogItem header = DatabaseHelper.getWordHeader(app, "house", new Language("en"), new Language("az"));
        assertNotNull(header);
        View root = open(2, null);
        // The input has trailing punctuation, yet the expected result is the header of house, so
        // the page must trim it before looking the word up.
        find(root, EditText.class).setText("house!");
        root.findViewWithTag("translate").performClick();
        idle();
        assertTrue(texts(root).contains(header.getExtra()));
        assertEquals(header.getExtra(), ((TranslationResult2) HistoryDatabase.getInstance(app).query(-1).get(0)).getTranslation());
    }

    @Test
    public void aServiceErrorIsShownInAMessageDialog() {
        TranslationServer.stop();
        View root = open(2, null);
        find(root, EditText.class).setText("good night");
        root.findViewWithTag("translate").performClick();
        // Without a server the request fails: a dialog containing Error! must appear, and no
        // history row is stored.
        waitFor(() -> texts(root).contains("Error!"));
        assertTrue(HistoryDatabase.getInstance(app).query(-1).isEmpty());
    }

    @Test
    public void theWordExtraIsTranslatedAtOnce() {
        // Opening with a word extra fills the input and translates it without any click.
        View root = open(2, "good evening");
        waitFor(() -> texts(root).contains("yaxşı axşam"));
        assertEquals("good evening", find(root, EditText.class).getText().toString());
    }

    @Test
    public void copyTurnsIntoTranslateBackForThreeAndAHalfSeconds() {
        View root = open(2, null);
        find(root, EditText.class).setText("my friend");
        root.findViewWithTag("translate").performClick();
        waitFor(() -> texts(root).contains("mənim dost"));

        // Copying puts the translation on the clipboard and turns the copy control into
        // translateBack.
        root.findViewWithTag("copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mənim dost", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(root.findViewWithTag("translateBack"));
        // Advances the main looper clock by 3500 ms, running the delayed task that brings copy
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNotNull(root.findViewWithTag("copy"));

        // Copies again, then translateBack moves the translation into the input and translates it
        // the other way, which adds a second history row.
        root.findViewWithTag("copy").performClick();
        root.findViewWithTag("translateBack").performClick();
        assertEquals("mənim dost", find(root, EditText.class).getText().toString());
        waitFor(() -> texts(root).contains("my friend"));
        assertEquals(2, HistoryDatabase.getInstance(app).query(-1).size());
    }

    @Test
    public void shareSwapAndExpand() {
        AppsActivity activity = activity(2, null);
        View root = root(activity);
        // Swapping the direction makes az the source, so the Azerbaijani input is expected back in
        // English.
        root.findViewWithTag("changeDirection").performClick();
        find(root, EditText.class).setText("salam dost");
        root.findViewWithTag("translate").performClick();
        waitFor(() -> texts(root).contains("hello friend"));

        root.findViewWithTag("share").performClick();
        // Sharing starts a chooser that wraps an intent whose EXTRA_TEXT is the translation.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hello friend", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The expand control stores its state in its tag as a string, toggling from 0 to 1 and
        // back on each click.
        View expand = root.findViewWithTag("0");
        expand.performClick();
        assertEquals("1", expand.getTag());
        expand.performClick();
        assertEquals("0", expand.getTag());
    }

    @Test
    public void historyIsNewestFirstAndSearchedByPrefix() {
        // Rows are inserted oldest first, so a newest-first list shows good night at 0 and good
        // day at 2.
        store("good day", "yaxşı gün");
        store("big city", "böyük şəhər");
        store("good night", "yaxşı gecə");
        View root = open(24, null);
        ListView list = find(root, ListView.class);
        assertEquals("good night", item(list, 0).getSourceText());
        assertEquals("good day", item(list, 2).getSourceText());

        // The search matches a prefix of the source text: go matches both good rows, and big
        // matches only big city.
        find(root, EditText.class).setText("go");
        assertEquals(2, list.getAdapter().getCount());
        find(root, EditText.class).setText("big");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void rowsAreBookmarkedFilteredAndDeletedInTwoTaps() {
        store("good day", "yaxşı gün");
        store("big city", "böyük şəhər");
        View root = open(24, null);
        ListView list = find(root, ListView.class);
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        // Delete only arms the row; the row count stays at 2 until that row's ok is tapped.
        tagged(first, "delete").performClick();
        assertEquals(2, HistoryDatabase.getInstance(app).query(-1).size());
        tagged(first, "ok").performClick();
        assertEquals(1, HistoryDatabase.getInstance(app).query(-1).size());

        bookmarkButton((ViewGroup) list.getChildAt(1)).performClick();
        // query(1) is used here for bookmarked rows, and exactly one is expected after the click.
        assertEquals(1, HistoryDatabase.getInstance(app).query(1).size());

        // Adds an unbookmarked row so the bookmark filter has something to exclude.
        store("new one", "yeni");
        footer(root, "filter").performClick();
        idle();
        // Finds the filter dialog's bookmark entry by its shown label, then clicks the fourth
        // child of that row to choose it before ok applies the filter.
        ViewGroup bookmarkRow = (ViewGroup) textView(root, Strings.get(app, "bookmark")).getParent();
        bookmarkRow.getChildAt(3).performClick();
        click(top(root), Strings.get(app, "ok"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("good day", item(list, 0).getSourceText());
    }

    @Test
    public void clearingAllAsksFirst() {
        store("good day", "yaxşı gün");
        View root = open(24, null);
        footer(root, "delete").performClick();
        idle();
        // Clearing all first shows a confirmation. Only its delete button empties both the
        // database and the list adapter.
        assertTrue(texts(root).contains(Strings.get(app, "areYouSure")));
        click(top(root), Strings.get(app, "delete"));
        assertTrue(HistoryDatabase.getInstance(app).query(-1).isEmpty());
        assertEquals(0, find(root, ListView.class).getAdapter().getCount());
    }

    @Test
    public void aTappedRowOpensItsTranslation() {
        store("good day", "yaxşı gün");
        View root = open(24, null);
        ListView list = find(root, ListView.class);
        // Clicking a row opens its stored translation. The addBookmark control on that view then
        // marks the stored row as bookmarked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(texts(root).contains("yaxşı gün"));
        tagged(root, "addBookmark").performClick();
        assertTrue(((TranslationResult2) HistoryDatabase.getInstance(app).query(-1).get(0)).isBookmarked());
    }

    // --- helpers ---

    private void store(String source, String translation) {
        // Always stores en to az, the same direction the first test found stored by default.
        TranslationResult2 tr = new TranslationResult2();
        tr.setSourceText(source);
        tr.setTranslation(translation);
        tr.setSourceLanguage(new Language("en"));
        tr.setTargetLanguage(new Language("az"));
        HistoryDatabase.getInstance(app).insert(tr);
    }

    /**
     * Builds the activity through create, start and resume with the page id and optional word
     * extra. It then idles so the page's startup work has run before returning.
     */
    private AppsActivity activity(int pageId, String word) {
        Intent intent = new Intent(app, AppsActivity.class).putExtra("pageId", pageId);
        if (word != null) intent.putExtra("word", word);
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private View open(int pageId, String word) {
        return root(activity(pageId, word));
    }

    private static View root(AppsActivity activity) {
        // The page's root is the first child of the content frame; later children of that root are
        // what top treats as overlays.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static TranslationResult2 item(ListView list, int position) {
        return (TranslationResult2) list.getAdapter().getItem(position);
    }

    private static View bookmarkButton(ViewGroup row) {
        for (View view : all(row)) {
            // Picks the first TextView in the row that has a click listener but no tag.
            if (view instanceof TextView && view.hasOnClickListeners() && view.getTag() == null) return view;
        }
        throw new AssertionError("no bookmark button");
    }

    /** The overlay shown last (a dialog), or the page. */
    private static View top(View root) {
        // root must be a ViewGroup with at least one child, or the cast or getChildAt fails.
        return ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 800 rounds of 25 ms real sleep, about 20 seconds, idling the main looper
        // after each sleep so results posted from other threads are delivered. The closing assert
        // fails the test if the condition never held.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View tagged(View root, String tag) {
        View found = null;
        for (View view : all(root)) {
            // Keeps the last match in the order all returns views, not the first. assertNotNull
            // then fails with the tag as its message.
            if (tag.equals(view.getTag())) found = view;
        }
        assertNotNull(tag, found);
        return found;
    }

    private static View footer(View root, String tag) {
        for (View view : all(root)) {
            // Only SymbolView instances count, which separates footer items from other views
            // carrying the same tag, such as a row's delete.
            if (view instanceof SymbolView && tag.equals(view.getTag())) return view;
        }
        throw new AssertionError("no footer item " + tag);
    }

    private static TextView textView(View root, String text) {
        TextView found = null;
        for (View view : all(root)) {
            // Only views currently shown count, and, as with tagged, the last match wins.
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) found = (TextView) view;
        }
        assertNotNull(text, found);
        return found;
    }

    /** Clicks the nearest clickable view around the last shown text. */
    private static void click(View root, String text) {
        View view = textView(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static <T> T find(View root, Class<T> type) {
        for (View view : all(root)) {
            // Returns the first view of the requested type in traversal order, or fails with the
            // type's simple name.
            if (type.isInstance(view)) return type.cast(view);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
