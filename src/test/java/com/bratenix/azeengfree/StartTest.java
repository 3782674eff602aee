/*
 * Tests MainActivity's start-up behaviour. This covers the first-run wizard and training-word
 * install, the menu tabs, and routing of menu taps, share intents and pageId/menuId extras to
 * AppsActivity pages. It also covers back handling, the daily alarm, purchase-restore throttling,
 * the rating prompt and the consent warning. Most tests call firstRun first, so the start under
 * test sees a finished setup. A page launch is checked through the next started intent, which must
 * target AppsActivity and carry the expected pageId. Views are reached from the FullScreenLayout
 * under the content view using Pages.all and texts.
 */
package com.bratenix.azeengfree;

import static com.bratenix.dictionarylibrary.training.Pages.all;
import static com.bratenix.dictionarylibrary.training.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.dictionarylibrary.training.WordListSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
import java.util.List;

import app.base.FullScreenLayout;
import app.base.PurchaseOptionsView;
import app.core.AppState;
import app.core.Prefs;
import app.core.Strings;
import app.menu.MainMenuView;
import app.dialog.RatingDialog;
import app.listeners.LessonFileReader;
import app.popup.SetupWizard;
import app.settings.SettingsPage;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartShowsTheWizardAndFillsTheTrainingWords() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wizard is up, shown by its "next" text, before the words have finished installing.
        assertTrue(texts(root(activity)).contains(Strings.get(app, "next")));
        waitForTrainingWords();
        // Reads the raw flag from the app_settings file rather than through Prefs, so the stored
        // key itself is checked.
        assertTrue(app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("istrainingdbinstalled", false));
        // At least 25 words are available, the minimum aPracticeListWithFewerThan25WordsIsRefused
        // shows a practice list needs.
        assertTrue(TrainingDbHelper.getInstance(app).countByCorrectAndMemorized(0, false) >= 25);

        finishWizard(activity);
        // After the wizard finishes, its overlay is gone and only the menu remains.
        assertEquals(1, root(activity).getChildCount());
        assertTrue(SetupWizard.wasSetupShownBefore());
    }

    @Test
    public void secondStartShowsTheMenuAndEachTabItsItems() {
        firstRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FullScreenLayout root = root(activity);
        assertEquals(1, root.getChildCount());
        MainMenuView menu = (MainMenuView) root.getChildAt(0);

        assertTrue(texts(menu).containsAll(List.of(Strings.get(app, "lists"), Strings.get(app, "title_activity_dictionary"),
                Strings.get(app, "title_activity_translator"), Strings.get(app, "myWordLists"))));
        // tab indexes the tab strip, so 1, 2 and 3 here are the second to fourth tabs.
        tab(menu, 1);
        assertTrue(texts(menu).contains(Strings.get(app, "learning")));
        GridView lessons = find(menu, GridView.class);
        assertTrue(lessons.getAdapter().getCount() > 0);
        // The lessons grid shows exactly one cell per lesson that LessonFileReader counts.
        assertEquals(LessonFileReader.getInstance().getLessonCount(app), lessons.getAdapter().getCount());
        tab(menu, 2);
        assertTrue(texts(menu).containsAll(List.of(Strings.get(app, "practice"), Strings.get(app, "title_activity_test"),
                Strings.get(app, "askList"), "Flashcard")));
        tab(menu, 3);
        assertTrue(texts(menu).containsAll(List.of(Strings.get(app, "statistics"), Strings.get(app, "testRes"))));
    }

    @Test
    public void aMenuItemTapStartsItsPage() {
        firstRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMenuView menu = (MainMenuView) root(activity).getChildAt(0);
        tab(menu, 3);
        click(menu, Strings.get(app, "testRes"));
        // assertPageStarted takes the next started intent off the queue, so each click is checked
        // against its own launch.
        assertPageStarted(activity, 20);
        tab(menu, 0);
        click(menu, Strings.get(app, "title_activity_favorites"));
        Intent started = assertPageStarted(activity, 3);

        ActivityController<AppsActivity> page = Robolectric.buildActivity(AppsActivity.class, started).setup();
        assertTrue(((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0) instanceof FullScreenLayout);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The page registers one network callback while started, unregisters it on stop, and still
        // resumes and handles back after restarting.
        assertEquals(1, shadowOf(network).getNetworkCallbacks().size());
        page.pause().stop();
        assertEquals(0, shadowOf(network).getNetworkCallbacks().size());
        page.restart().start().resume();
        page.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void aPageIdWithoutAPageOutlastsTheNetworkComingBack() {
        firstRun();
        // An incoming pageId is forwarded unchanged, including 19, which the test name says has no
        // page behind it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pageId", 19)).setup().get();
        AppsActivity page = Robolectric.buildActivity(AppsActivity.class, assertPageStarted(activity, 19)).setup().get();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Simulates the network coming back by calling every registered callback. The page must
        // stay open afterwards.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }

    @Test
    public void aSharedFileOpensTheImportPageAndAMenuIdItsTab() {
        firstRun();
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://files/words.csv"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        // The shared stream's Uri reaches page 34 as the URI extra.
        assertEquals(Uri.parse("content://files/words.csv"), assertPageStarted(activity, 34).getParcelableExtra("URI"));

        // A menuId extra selects that tab in the menu instead of starting a page, which the null
        // next-started activity confirms.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("menuId", 2)).setup().get();
        assertTrue(texts(root(activity)).contains(Strings.get(app, "askList")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharedTextOpensTheDictionaryForAKnownWordAndTheTranslatorOtherwise() {
        firstRun();
        // The padded text is trimmed to "house", a known word, so the dictionary page 1 opens with
        // a word extra; a whole sentence goes to page 2.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, " house ");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertEquals("house", assertPageStarted(activity, 1).getStringExtra("word"));

        share.putExtra(Intent.EXTRA_TEXT, "The house by the river is very old");
        activity = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertPageStarted(activity, 2);
    }

    @Test
    public void aPracticeListWithFewerThan25WordsIsRefused() {
        firstRun();
        WordListManager.getInstance().addList("Few words");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMenuView menu = (MainMenuView) root(activity).getChildAt(0);
        tab(menu, 2);
        WordListSpinner spinner = find(menu, WordListSpinner.class);
        // Index 1 is the newly added, empty list; the selection is refused and stays on the list
        // with id 0.
        spinner.setSelectedIndex(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(root(activity)).contains(Strings.get(app, "notEnoughWords")));
        assertEquals(0, WordListManager.getInstance().getSelectedList().getId());
    }

    @Test
    public void backGoesToTheListsTabFirstThenCloses() {
        firstRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMenuView menu = (MainMenuView) root(activity).getChildAt(0);
        tab(menu, 2);
        // The first back press from another tab returns to the lists tab, where the dictionary
        // item shows, instead of finishing.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(texts(menu).contains(Strings.get(app, "title_activity_dictionary")));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDailyWordAlarmFollowsItsSetting() {
        firstRun();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // firstRun leaves an alarm scheduled; a start with notifications turned off cancels it.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        Prefs.setCanShowNotification(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void purchasesAreRestoredAtMostOncePerDay() {
        firstRun();
        long restored = PurchaseOptionsView.getLastRestoreTime();
        assertTrue(restored > 0);
        // A stored restore time 60 s ago is within a day, so no restore runs and the value stays.
        // At 25 h ago a restore runs and the time moves to at least the original.
        Prefs.saveLong("lrtkfbh", restored - 60_000);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(restored - 60_000, PurchaseOptionsView.getLastRestoreTime());
        Prefs.saveLong("lrtkfbh", restored - 25 * 3_600_000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(PurchaseOptionsView.getLastRestoreTime() >= restored);
    }

    @Test
    public void aFrequentUserIsAskedForARatingWhenComingBack() throws Exception {
        firstRun();
        setRunningCount(10);
        SettingsPage.dataChanged = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The prompt is not shown on the launch itself, only when the activity comes back through
        // restart.
        assertFalse(texts(root(controller.get())).contains(Strings.get(app, "didYouLike")));
        controller.pause().stop().restart().start().resume();
        assertTrue(texts(root(controller.get())).contains(Strings.get(app, "didYouLike")));
    }

    @Test
    public void aConsentWarningHoldsTheStartedPageUntilConsentIsValid() throws Exception {
        firstRun();
        setRunningCount(5);
        SharedPreferences consent = PreferenceManager.getDefaultSharedPreferences(app);
        // With gdprApplies set to 1 and no consent strings stored, consent is invalid, so the
        // warning appears and the requested page is not started.
        consent.edit().putInt("IABTCF_gdprApplies", 1).commit();
        Intent favourites = new Intent().putExtra("pageId", 3);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, favourites).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(root(activity)).contains(Strings.get(app, "consentWarningTitle")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(root(activity), Strings.get(app, "preUpg"));
        // preUpg starts page 32 with optionsId 0 while the warning stays in place.
        assertEquals(0, assertPageStarted(activity, 32).getIntExtra("optionsId", -1));
        click(root(activity), Strings.get(app, "showConsentForm"));
        assertTrue(texts(root(activity)).contains(Strings.get(app, "consentWarningTitle")));
        click(root(activity), Strings.get(app, "leave"));
        assertTrue(activity.isFinishing());
        // Once the consent strings are stored, showConsentForm dismisses the warning, and a fresh
        // start forwards pageId 3 straight away.
        consent.edit().putString("IABTCF_PurposeConsents", "1000000000").putString("IABTCF_PurposeLegitimateInterests", "0111111111")
                .putString("IABTCF_VendorConsents", "1".repeat(755)).putString("IABTCF_VendorLegitimateInterests", "1".repeat(755)).commit();
        click(root(activity), Strings.get(app, "showConsentForm"));
        assertFalse(texts(root(activity)).contains(Strings.get(app, "consentWarningTitle")));

        activity = Robolectric.buildActivity(MainActivity.class, favourites).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(root(activity)).contains(Strings.get(app, "consentWarningTitle")));
        assertPageStarted(activity, 3);
    }

    /** The run count as stored by earlier runs, read again on the next start. */
    private static void setRunningCount(int count) throws Exception {
        // getDeclaredField with setAccessible reaches the field whatever its access; null works as
        // the target because the field is static.
        Field runningCount = RatingDialog.class.getDeclaredField("runningCount");
        runningCount.setAccessible(true);
        runningCount.setInt(null, -1);
        Prefs.saveInt("runningCountKey", count);
    }

    private void firstRun() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTrainingWords();
        finishWizard(activity);
    }

    /** Language, level, font size, then the TTS step once the words are in. */
    private void finishWizard(MainActivity activity) {
        // Three "next" taps, then "letsStart"; this must follow waitForTrainingWords, since the
        // final step appears only once the words are in.
        for (int i = 0; i < 3; i++) click(root(activity), Strings.get(app, "next"));
        click(root(activity), Strings.get(app, "letsStart"));
    }

    private void waitForTrainingWords() {
        // Up to 800 polls 25 ms apart, about 20 s, idling the main looper each time.
        for (int i = 0; i < 800 && !Prefs.isTrainingDbInstalled(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Rethrown unchecked so the callers need no throws clause.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Prefs.isTrainingDbInstalled());
    }

    private Intent assertPageStarted(MainActivity activity, int pageId) {
        // Throws if MainActivity started nothing since the last call.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pageId, started.getIntExtra("pageId", -1));
        return started;
    }

    private static FullScreenLayout root(MainActivity activity) {
        return (FullScreenLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The tab strip is taken as the menu's third child; index picks a tab within it.
     */
    private static void tab(MainMenuView menu, int index) {
        ((ViewGroup) menu.getChildAt(2)).getChildAt(index).performClick();
    }

    /** Clicks the nearest clickable view around the text. */
    private static void click(View root, String text) {
        View view = null;
        // The last matching text view wins, which is the one on the overlay added most recently.
        // The click then climbs to a clickable ancestor and throws if nothing matched.
        for (View candidate : all(root)) {
            if (candidate instanceof TextView && text.equals(((TextView) candidate).getText().toString())) view = candidate;
        }
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T find(View root, Class<T> type) {
        // First match in the order Pages.all walks; null when the type is absent.
        for (View view : all(root)) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }
}
