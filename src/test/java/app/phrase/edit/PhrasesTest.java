/*
 * Drives the phrases page under Robolectric: most tests start AppsActivity with pageId 4 and wait
 * until the 36 bundled phrases are imported. They then tap cards, tabs, footer buttons and dialogs
 * and check the results in PhraseDatabaseHelper, the star balance, the speech engine and the
 * clipboard. Loading runs through BackgroundTask, so waitFor alternates real sleeps with idling
 * the main looper until the list adapter reaches the expected count. The view helpers depend on
 * the card layout: card child 1 opens the action row, and child 0 is a container holding the two
 * sentences at children 0 and 2 and the action row at child 3.
 */
package app.phrase.edit;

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
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.dictionarylibrary.training.WordItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.core.AppState;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.listeners.TtsHelper;
import app.popup.FilterDialogView;
import app.ui.SymbolView;
import app.util.BackgroundTask;

@RunWith(RobolectricTestRunner.class)
public class PhrasesTest {
    /**
     * The Robolectric application, fetched again in each setUp and used for preferences, strings
     * and system services.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // The helper caches its row count in a static field, which outlives a test's database.
        Field rowCount = PhraseDatabaseHelper.class.getDeclaredField("cachedRowCount");
        rowCount.setAccessible(true);
        // The field is static, so setLong takes null as the target. Writing -1 stops the helper
        // from reusing a count taken from the previous test's database.
        rowCount.setLong(null, -1);
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app);
    }

    @Test
    public void firstUseImportsThePhrasesBehindAProgressDialog() {
        // The gate is taken before the activity starts, so the import waits behind it and the
        // progress dialog is still up for the first two assertions.
        CountDownLatch gate = holdBackgroundTasks();
        View root = root(start(4).get());
        assertTrue(texts(root).contains(Strings.get(app, "dbInsTitle")));
        assertFalse(Prefs.isPhrasesDbInstalled());

        // Opening the gate lets the import run; waitFor then polls until the list shows all 36
        // rows.
        gate.countDown();
        ListView list = find(root, ListView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 36);
        assertFalse(texts(root).contains(Strings.get(app, "dbInsTitle")));
        assertTrue(Prefs.isPhrasesDbInstalled());
        assertEquals(36, PhraseDatabaseHelper.getInstance(app).search(new FilterDialogView.FilterState()).size());
        // the primary language's side (Azerbaijani here) is stored first
        assertEquals("az", phrase(list, 0).getLangCode1());
    }

    @Test
    public void lookupsOnTheMainThreadLeaveTheImportsDatabaseOpen() {
        // The writable database is taken first; the two read lookups afterwards must leave that
        // same handle open.
        PhraseDatabaseHelper helper = PhraseDatabaseHelper.getInstance(app);
        SQLiteDatabase importing = helper.getWritableDatabase();
        helper.randomItem();
        helper.getCategories();
        assertTrue(importing.isOpen());
    }

    @Test
    public void theCategoryAndTheTabsChooseThePhrases() {
        View root = openImported();
        ListView list = find(root, ListView.class);
        // Spinner position 3 selects the category with id 2, which holds 6 of the 36 phrases.
        find(root, CategorySpinner.class).setSelection(3);
        waitFor(() -> list.getAdapter().getCount() == 6);
        PhraseItem first = phrase(list, 0);
        assertEquals(2, first.getCategoryId());

        // Action 2 marks the phrase known. The known tab then lists that 1 phrase, and the other
        // tab lists the remaining 5 of the 6.
        actions(card(list, 0)).getChildAt(2).performClick();
        assertTrue(PhraseDatabaseHelper.getInstance(app).findItem(first.getId()).isKnown());
        knownTab(root, true).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(first.getSentence1(), phrase(list, 0).getSentence1());
        knownTab(root, false).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void aTabTappedWhileTheListLoadsIsIgnoredAndTheNextTapSwitches() throws Exception {
        View root = openImported();
        ListView list = find(root, ListView.class);
        // The held worker queues the category query behind it, so the list stays in its loading
        // state while the tab is tapped.
        CountDownLatch gate = holdBackgroundTasks();
        CountDownLatch queried = new CountDownLatch(1);
        find(root, CategorySpinner.class).setSelection(3);
        idle();
        // the task queued after the query starts once the query has run; its result still waits
        new BackgroundTask().execute(() -> {
            queried.countDown();
            return null;
        }, result -> { });
        gate.countDown();
        queried.await();
        // This tap lands while the result is pending and has no effect; the list settles on the 6
        // phrases of the category.
        knownTab(root, true).performClick();
        waitFor(() -> list.getAdapter().getCount() == 6);
        // With loading done, the same tap now switches to the known tab, and none of these phrases
        // is known.
        knownTab(root, true).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aTapSpeaksAndALongPressCopies() {
        View root = openImported();
        ListView list = find(root, ListView.class);
        TtsHelper.init(app, "az");
        idle();
        // Availability is added after init has settled on the looper, so speaking in Azerbaijani
        // reaches the shadow engine.
        ShadowTextToSpeech.addLanguageAvailability(TtsHelper.findLocale("az"));
        TextView phrase = (TextView) container(card(list, 0)).getChildAt(0);
        touch(phrase, MotionEvent.ACTION_DOWN);
        touch(phrase, MotionEvent.ACTION_UP);
        assertEquals(phrase(list, 0).getSentence1(), shadowOf(TtsHelper.getEngine()).getLastSpokenText());

        TextView translation = (TextView) container(card(list, 0)).getChildAt(2);
        touch(translation, MotionEvent.ACTION_DOWN);
        // The card's long-press timing reads the wall clock. Holding for 1100 ms before the move
        // makes it a long press that copies the second sentence.
        sleep(1100);
        touch(translation, MotionEvent.ACTION_MOVE);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(phrase(list, 0).getSentence2(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deletingTakesTwoTapsAndIsRefusedBelow200Rows() {
        View root = openImported();
        ListView list = find(root, ListView.class);
        ArrayList<PhraseItem> more = new ArrayList<>();
        // 36 imported plus 164 added gives exactly 200 rows, the smallest count at which a delete
        // is still allowed.
        for (int i = 0; i < 164; i++) {
            PhraseItem item = new PhraseItem();
            item.setSentence1("ifadə " + i);
            item.setSentence2("phrase " + i);
            item.setLangCode1("az");
            item.setLangCode2("en");
            more.add(item);
        }
        PhraseDatabaseHelper.getInstance(app).insertAll(more);

        int id = phrase(list, 0).getId();
        // The first delete takes the count from 200 to 199. The next one is refused with the
        // tooFewPhrases message, and the count stays at 199.
        delete(card(list, 0));
        assertEquals(null, PhraseDatabaseHelper.getInstance(app).findItem(id));
        assertEquals(199, PhraseDatabaseHelper.getInstance(app).search(new FilterDialogView.FilterState()).size());

        delete(card(list, 1));
        assertTrue(texts(root).contains(Strings.get(app, "tooFewPhrases")));
        assertEquals(199, PhraseDatabaseHelper.getInstance(app).search(new FilterDialogView.FilterState()).size());
    }

    @Test
    public void editingTheTextCostsStarsAndTheCategoryIsFree() {
        View root = openImported();
        ListView list = find(root, ListView.class);
        PhraseItem first = phrase(list, 0);
        // Adding 1 modulo 6 always gives a different id in 0..5; for example 2 becomes 3, and 5
        // wraps to 0.
        int newCategory = (first.getCategoryId() + 1) % 6;

        edit(root, list);
        for (CategorySpinner spinner : findAll(root, CategorySpinner.class)) {
            // the page's spinner stands on "all" (-1), the dialog's on the phrase's category
            if (spinner.getSelectedCategory().getCategoryId() >= 0) spinner.setSelectedWithCatID(newCategory);
        }
        // Changing only the category leaves the balance at its starting 1100.
        click(root, Strings.get(app, "save"));
        assertEquals(newCategory, PhraseDatabaseHelper.getInstance(app).findItem(first.getId()).getCategoryId());
        assertEquals(1100, CoinBalance.getBalance());

        edit(root, list);
        findAll(root, EditText.class).get(0).setText("Salam!");
        // Changing the sentence costs 25: 1100 becomes 1075, and the phrase is flagged as written
        // by the user.
        click(root, Strings.get(app, "save"));
        PhraseItem saved = PhraseDatabaseHelper.getInstance(app).findItem(first.getId());
        assertEquals("Salam!", saved.getSentence1());
        assertTrue(saved.isByUser());
        assertEquals(1075, CoinBalance.getBalance());

        // Spending all 1075 leaves 0, so the next text edit is refused and the sentence keeps its
        // earlier value.
        CoinBalance.spendCoins(1075);
        edit(root, list);
        findAll(root, EditText.class).get(0).setText("Sağ ol!");
        click(root, Strings.get(app, "save"));
        assertTrue(texts(root).contains(Strings.get(app, "inadequateStarsTitle")));
        assertEquals("Salam!", PhraseDatabaseHelper.getInstance(app).findItem(first.getId()).getSentence1());
    }

    @Test
    public void searchMatchesBothSidesAndTheFilterShowsBookmarks() {
        View root = openImported();
        ListView list = find(root, ListView.class);
        footer(root, "search").performClick();
        EditText query = find(root, EditText.class);
        // The search matches the second side ("taxi" finds 1 phrase) and the first side (the
        // Azerbaijani word finds 4); both counts update without waiting.
        query.setText("taxi");
        assertEquals(1, list.getAdapter().getCount());
        query.setText("haradadır");
        assertEquals(4, list.getAdapter().getCount());
        query.setText("");
        // Clearing the query and tapping search again closes the search, so the full list is back
        // for the bookmark step.
        footer(root, "search").performClick();

        PhraseItem first = phrase(list, 0);
        menu(card(list, 0));
        // Action 3 sets the bookmark; the menu call opens the action row only if it is hidden.
        actions(card(list, 0)).getChildAt(3).performClick();
        assertTrue(PhraseDatabaseHelper.getInstance(app).findItem(first.getId()).hasBookmark());
        footer(root, "filter").performClick();
        idle();
        ((ViewGroup) textView(root, Strings.get(app, "bookmark")).getParent()).getChildAt(3).performClick();
        // The dialog is the last child of the page, so OK is searched only there, not on the page
        // behind it.
        click(top(root), Strings.get(app, "ok"));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(first.getId(), phrase(list, 0).getId());
    }

    @Test
    public void anAddedPhraseCostsStarsAndShowsAfterAReload() {
        ActivityController<AppsActivity> phrases = start(4);
        View root = root(phrases.get());
        ListView list = find(root, ListView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 36);
        find(root, CategorySpinner.class).setSelection(3);
        waitFor(() -> list.getAdapter().getCount() == 6);
        footer(root, "adding").performClick();
        Intent adding = shadowOf(phrases.get()).getNextStartedActivity();
        // The adding page opens with pageId 30 and preselects the category that was showing on the
        // list page (id 2).
        assertEquals(30, adding.getIntExtra("pageId", -1));

        View page = root(Robolectric.buildActivity(AppsActivity.class, adding).setup().get());
        idle();
        assertEquals(2, find(page, CategorySpinner.class).getSelectedCategory().getCategoryId());
        ArrayList<EditText> inputs = findAll(page, EditText.class);
        inputs.get(0).setText("Uğurlu yol!");
        inputs.get(1).setText("ab");
        // With a two-letter second sentence the save is not made, and the count stays at 36.
        click(page, Strings.get(app, "save"));
        assertEquals(36, PhraseDatabaseHelper.getInstance(app).search(new FilterDialogView.FilterState()).size());

        inputs.get(1).setText("Have a good trip!");
        // A full save costs 50 (1100 becomes 1050) and adds row 37.
        click(page, Strings.get(app, "save"));
        assertEquals(1050, CoinBalance.getBalance());
        assertEquals(37, PhraseDatabaseHelper.getInstance(app).search(new FilterDialogView.FilterState()).size());

        // With the balance at 0, the third save is refused and the count stays at 37.
        CoinBalance.spendCoins(1050);
        inputs.get(0).setText("Xoş gəldiniz!");
        inputs.get(1).setText("Welcome!");
        click(page, Strings.get(app, "save"));
        assertTrue(texts(page).contains(Strings.get(app, "inadequateStarsTitle")));
        assertEquals(37, PhraseDatabaseHelper.getInstance(app).search(new FilterDialogView.FilterState()).size());

        // The list page reloads only on its restart, and the category then shows 6 + 1 = 7
        // phrases.
        phrases.pause().stop().restart().start().resume();
        waitFor(() -> list.getAdapter().getCount() == 7);
    }

    // --- helpers ---

    private ActivityController<AppsActivity> start(int pageId) {
        // setup() creates, starts and resumes the activity; idle() then runs the work it posted to
        // the main looper.
        Intent intent = new Intent(app, AppsActivity.class).putExtra("pageId", pageId);
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Holds the background tasks queued from now on until the returned gate opens. */
    private static CountDownLatch holdBackgroundTasks() {
        CountDownLatch gate = new CountDownLatch(1);
        // This blocking task holds the worker, so tasks queued after it run only once the gate is
        // counted down.
        new BackgroundTask().execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return null;
        }, result -> { });
        return gate;
    }

    /**
     * Starts the phrases page and returns once the import has filled the list with all 36 phrases.
     */
    private View openImported() {
        View root = root(start(4).get());
        ListView list = find(root, ListView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 36);
        return root;
    }

    private static void touch(View view, int action) {
        // The short sleep gives each event its own uptime stamp. The events hit point (5, 5)
        // inside the view with no meta keys.
        sleep(5);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    /** Two taps on the card's trash button; the refusal message is checked before it slides away. */
    private static void delete(ViewGroup card) {
        menu(card);
        actions(card).getChildAt(0).performClick();
        // The first tap arms the trash button and the second confirms. The refusal message is
        // asserted at once, because it slides away later.
        actions(card).getChildAt(0).performClick();
    }

    private static void edit(View root, ListView list) {
        menu(card(list, 0));
        actions(card(list, 0)).getChildAt(1).performClick();
        idle();
    }

    private static void menu(ViewGroup card) {
        if (actions(card).getVisibility() != View.VISIBLE) card.getChildAt(1).performClick();
    }

    private static View knownTab(View root, boolean known) {
        for (WordItemView tab : findAll(root, WordItemView.class)) {
            // The two tabs differ only by their known field; the first tab that matches is
            // returned.
            if (tab.known == known) return tab;
        }
        throw new AssertionError("no tab");
    }

    private static ViewGroup card(ListView list, int index) {
        return (ViewGroup) list.getChildAt(index);
    }

    private static ViewGroup container(ViewGroup card) {
        return (ViewGroup) card.getChildAt(0);
    }

    private static ViewGroup actions(ViewGroup card) {
        return (ViewGroup) container(card).getChildAt(3);
    }

    private static PhraseItem phrase(ListView list, int position) {
        return (PhraseItem) list.getAdapter().getItem(position);
    }

    private static View root(AppsActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The overlay shown last (a dialog), or the page. */
    private static View top(View root) {
        // Overlays are appended to the root, so its last child is the newest dialog, or the page
        // itself when no dialog is shown.
        return ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 800 rounds of 25 ms (about 20 s), idling the looper each round, then asserts
        // once more so a timeout fails the test.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The card's touch timing reads the wall clock. */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static View footer(View root, String tag) {
        for (View view : all(root)) {
            // Footer buttons are SymbolViews told apart by their tag strings.
            if (view instanceof SymbolView && tag.equals(view.getTag())) return view;
        }
        throw new AssertionError("no footer item " + tag);
    }

    private static TextView textView(View root, String text) {
        TextView found = null;
        for (View view : all(root)) {
            // Only shown views count, and the last match wins, so a label on a newer overlay takes
            // the place of the same label underneath.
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
        return findAll(root, type).get(0);
    }

    private static <T> ArrayList<T> findAll(View root, Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        for (View view : all(root)) {
            // Hidden views are skipped. An empty result fails at once, so find() never reads from
            // an empty list.
            if (type.isInstance(view) && view.isShown()) found.add(type.cast(view));
        }
        if (found.isEmpty()) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }
}
