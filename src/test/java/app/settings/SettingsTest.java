/*
 * Tests the settings, export, import and backup pages. Each page is reached the way the app
 * reaches it: MainActivity is started with page extras, or with a shared file, and the
 * AppsActivity it launches is built from the captured intent. setUp clears static flags and caches
 * and runs one first start of MainActivity until the training words are installed, so word lists
 * exist in every test. The fields main and page keep the controllers of the last startPage call;
 * tests restart them or read the intents they started. The lookup helpers walk the whole decor
 * view: text matches by prefix and returns the first match, while last returns the newest
 * overlay's view.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.azeengfree.MainActivity;
import com.bratenix.dictionarylibrary.training.QuestionStats;
import com.bratenix.dictionarylibrary.training.RecordDatabase;
import com.bratenix.dictionarylibrary.training.RecordItem;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.dictionarylibrary.training.WordListSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.base.PurchaseOptionsView;
import app.core.AppState;
import app.core.Prefs;
import app.core.Strings;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.icons.Icon;
import app.icons.IconTextView;
import app.icons.ToggleIconView;
import app.popup.FilterDialogView;
import app.popup.PremiumUpgradeDialog;
import app.widgets.DigitInput;
import app.widgets.RateBar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Controller of the MainActivity from the last startPage; tests restart it to check what it
     * does on return.
     */
    private ActivityController<MainActivity> main;
    /**
     * Controller of the page MainActivity forwarded to; its shadow records the intents the page
     * starts.
     */
    private ActivityController<AppsActivity> page;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // The flags are static and survive from one test to the next, so they are cleared before
        // any assertion reads them.
        SettingsPage.dataChanged = SettingsPage.notificationChanged = SettingsPage.uiChanged = false;
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app);
        // FileProvider keeps the paths of the first test's storage; each test has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // the first start of the app: setup and the training words
        try (ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup()) {
            waitFor(Prefs::isTrainingDbInstalled);
        }
    }

    @Test
    public void settingsListOpensEachSectionAndOffersTheLinks() {
        // Page 23 is the settings list. Its rows start page 32 with the section's optionsId, and
        // its version row begins with "Version : ".
        View root = open(23, -1);
        assertNotNull(text(root, "Version : "));
        // the player row needs speech for both languages, which Azerbaijani lacks
        assertNull(text(root, Strings.get(app, "playerSets")));

        click(text(root, Strings.get(app, "themeSets")));
        Intent section = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(32, section.getIntExtra("pageId", -1));
        // The theme row opens section 2 of page 32.
        assertEquals(2, section.getIntExtra("optionsId", -1));

        click(text(root, "Mail"));
        // Mail is started through a chooser, so the real intent is the one carried in
        // EXTRA_INTENT.
        Intent mail = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void anOptionsIdOutOfRangeShowsTheErrorTitle() {
        // The sections used here run from 0 to 7; optionsId 8 shows the error title in place of a
        // section.
        assertNotNull(text(open(32, 8), "Error! OptionsID out of bound."));
    }

    @Test
    public void premiumSectionWithoutAStoreTellsSoAndLeavesTheAppUnpaid() {
        View root = open(32, 0);
        assertFalse(find(root, PurchaseOptionsView.class).isEmpty());
        // No store is reachable in the test, so the failure text appears after a wait, and premium
        // stays off.
        waitFor(() -> text(root, Strings.get(app, "connectionFailed")) != null);
        assertFalse(Prefs.isPremiumUnlocked());
    }

    @Test
    public void userSectionSwitchesTheNativeLanguageAndMainActivityRecreatesOnItsRestart() {
        View root = open(32, 1);
        // After the tap, the stored native language is "az" and the row offers the other language.
        click(text(root, "English"));
        assertEquals("az", Prefs.getString("nativeLangCode", ""));
        assertNotNull(text(root, "Azerbaijani"));
        click(text(root, "1\t\t" + Strings.get(app, "userLevel1")));
        // The row labelled with level 1 stores user level 2.
        assertEquals(2, Prefs.getUserLevel());

        MainActivity before = main.get();
        page.pause().stop().destroy();
        // Returning to MainActivity recreates it, so a new instance appears, and clears
        // dataChanged.
        main.pause().stop().restart().start().resume();
        idle();
        assertNotSame(before, main.get());
        assertFalse(SettingsPage.dataChanged);
    }

    @Test
    public void themeSectionStoresFontSizeAndMenuStyle() {
        View root = open(32, 2);
        RateBar fontSize = find(root, RateBar.class).get(0);
        // The 20th segment of the font-size bar stores 30.
        click(((ViewGroup) fontSize).getChildAt(19));
        assertEquals(30f, Prefs.getFontSize(), 0.01f);

        int mode = Prefs.getInt("MainMenuMode", 1);
        View style = text(root, Strings.get(app, "menuStyle"));
        ViewGroup section = (ViewGroup) style.getParent();
        // The control right after the menu-style label advances MainMenuMode by one and marks the
        // UI as changed.
        click(section.getChildAt(section.indexOfChild(style) + 1));
        assertEquals(mode + 1, Prefs.getInt("MainMenuMode", 1));
        assertTrue(SettingsPage.uiChanged);
    }

    @Test
    public void functionTogglesAreStoredAndReadBackAfterARestart() throws Exception {
        // Each key is both a string key for a toggle's label and the setting that toggle flips;
        // the loop taps every toggle once.
        String[] keys = {"shRanWo", "canPlaySound", "canVibrate", "oneWaySearch", "startWithDictionary", "autoChangeKbLang"};
        View root = open(32, 3);
        boolean[] before = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            ToggleIconView toggle = toggle(root, keys[i]);
            before[i] = toggle.isChecked();
            click(toggle);
        }
        // The random-word toggle is stored as a status: 0 when it was on before the tap, 1 when it
        // was off.
        assertEquals(before[0] ? 0 : 1, Prefs.getRandomWordStatus());
        assertEquals(!before[4], Prefs.canStartDictionary());

        // After the reset, the section is built again from the stored preferences, so every toggle
        // must show the inverted value.
        AppState.reset();
        root = open(32, 3);
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], !before[i], toggle(root, keys[i]).isChecked());
        }
    }

    @Test
    public void speechSectionStoresTheRateAndOffersVoiceDataWhenNoVoiceIsInstalled() {
        View root = open(32, 4);
        // Segment 4 of the speech-rate bar stores a rate of 1.0.
        click(((ViewGroup) find(root, RateBar.class).get(0)).getChildAt(4));
        assertEquals(1f, Prefs.getSpeechRate(), 0.01f);

        // No English voice is installed in the test, so the page offers voice data with this
        // message.
        click(text(root, "English"));
        assertNotNull(text(root, "English language voice data is not installed!"));
    }

    @Test
    public void widgetSectionStoresTheListAndTellsTheCost() {
        View root = open(32, 5);
        assertNotNull(text(root, String.format(Strings.get(app, "widgetCostInfo"), 2)));
        WordListSpinner lists = find(root, WordListSpinner.class).get(0);
        // List index 2 stores list id 0 for the widget.
        lists.setSelectedIndex(2);
        idle();
        assertEquals(0, Prefs.getWordWidgetSelectedListId());
    }

    @Test
    public void remindersAreAddedEditedDeletedAndRescheduledOnMainActivitysRestart() {
        View root = open(32, 6);
        List<SettingsPage.NotificationItemView> cards = find(root, SettingsPage.NotificationItemView.class);
        // A fresh install has one reminder, stored as "19|35|0|1#".
        assertEquals(1, cards.size());

        ViewGroup section = (ViewGroup) cards.get(0).getParent();
        // The last child of the section adds a reminder, and the stored list grows to two entries:
        // 19:35 and 19:37.
        click(section.getChildAt(section.getChildCount() - 1));
        cards = find(root, SettingsPage.NotificationItemView.class);
        assertEquals("19|35|0|1#19|37|0|1#", Prefs.getString("notificationItemsList", ""));

        click(cards.get(1).btnTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        picker.updateTime(8, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Picking 08:05 for the second card rewrites that entry's hour and minute to 8|5.
        assertNotNull(text(cards.get(1).btnTime, "08:05"));

        ViewGroup buttons = (ViewGroup) cards.get(0).getChildAt(2);
        // Button 1 of the first card flips its fourth field from 1 to 0.
        click(buttons.getChildAt(1));
        assertEquals("19|35|0|0#8|5|0|1#", Prefs.getString("notificationItemsList", ""));
        click(buttons.getChildAt(2));
        // The deletion takes effect only after 2 seconds of looper time, which idleFor supplies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, find(root, SettingsPage.NotificationItemView.class).size());
        assertEquals("8|5|0|1#", Prefs.getString("notificationItemsList", ""));
        assertTrue(SettingsPage.notificationChanged);

        page.pause().stop().destroy();
        // Returning to MainActivity consumes notificationChanged and schedules the alarm at the
        // remaining reminder's time of 08:05.
        main.pause().stop().restart().start().resume();
        idle();
        assertFalse(SettingsPage.notificationChanged);
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime);
        assertEquals(8, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, alarm.get(Calendar.MINUTE));
    }

    @Test
    public void storedRemindersFollowTheSavedFormat() throws Exception {
        assertEquals(1, NotificationSettings.getInstance().getItems().size());
        Prefs.saveString("notificationItemsList", "#");
        AppState.reset();
        Prefs.init(app);
        // A lone "#" parses to no reminders.
        assertEquals(0, NotificationSettings.getInstance().getItems().size());
        Prefs.saveString("notificationItemsList", "7|5|-2|0#bad#");
        AppState.reset();
        Prefs.init(app);
        ArrayList<?> items = NotificationSettings.getInstance().getItems();
        // "7|5|-2|0#bad#" gives two entries. The first keeps days at -2, the unreadable "bad"
        // becomes null, and the trailing "#" adds nothing.
        assertEquals(2, items.size());
        assertEquals(-2, ((NotificationSettings.NotificationItem) items.get(0)).getDays());
        assertNull(items.get(1));
    }

    @Test
    public void playerSectionStoresRepeatAndTheMaximumListeningTime() {
        View root = open(32, 7);
        boolean repeat = Prefs.canRepeatPlaylist();
        click(toggle(root, "repeatPlaylist"));
        assertEquals(!repeat, Prefs.canRepeatPlaylist());

        DigitInput maxTime = find(root, DigitInput.class).get(0);
        // The maximum listening time starts at 180; tapping the first button of the hundreds digit
        // raises it to 280.
        assertEquals(180, maxTime.getValue());
        ViewGroup hundreds = (ViewGroup) maxTime.getChildAt(0);
        click(hundreds.getChildAt(0));
        assertEquals(280, Prefs.getMaxAudioPlayMinute());
    }

    @Test
    public void exportSharesAWordListAsCsv() throws Exception {
        View root = open(31, -1);
        // List index 2 is the list whose file name starts with "Basic words_".
        find(root, WordListSpinner.class).get(0).setSelectedIndex(2);
        idle();
        click(text(root, Strings.get(app, "share")));
        // The file is written in the background, so the test waits until the share intent has been
        // started.
        waitFor(() -> shadowOf(page.get()).peekNextStartedActivity() != null);

        Intent share = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File file = only(app.getFilesDir(), ".csv");
        assertTrue(file.getName().startsWith("Basic words_"));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("Azerbaijani,English", lines.get(0));
        assertTrue(lines.contains("ev,house"));
        // The first export also turns off the export page's message.
        assertFalse(Prefs.canShowExportPageMess());
    }

    @Test
    public void exportOfAnEmptyListShowsTheMessage() {
        View root = open(31, -1);
        // List index 1 is empty, so sharing shows listEmptyMessage and starts nothing.
        find(root, WordListSpinner.class).get(0).setSelectedIndex(1);
        idle();
        // The recorder is attached before the tap, because the message can vanish before waitFor
        // looks for it.
        List<String> messages = messages(root);
        click(text(root, Strings.get(app, "share")));
        waitFor(() -> messages.contains(Strings.get(app, "listEmptyMessage")));
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    @Test
    public void importIsForPremiumUsersOnly() {
        View root = open(34, -1);
        // Without premium, page 34 shows the upgrade dialog, hides the CSV button and disables the
        // download button.
        assertFalse(find(root, PremiumUpgradeDialog.class).isEmpty());
        assertNull(text(root, Strings.get(app, "importCsv")));
        IconTextView download = null;
        for (IconTextView button : find(root, IconTextView.class)) {
            if (Icon.Download.glyph.contentEquals(button.getText())) download = button;
        }
        assertFalse(download.isEnabled());
    }

    @Test
    public void importPicksAFileThroughTheChooser() throws Exception {
        Prefs.setPremium(true);
        File csv = new File(app.getCacheDir(), "words.csv");
        Files.write(csv.toPath(), "cat,pişik\n".getBytes(StandardCharsets.UTF_8));
        View root = open(34, -1);
        click(text(root, Strings.get(app, "importCsv")));
        Intent picker = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        // The file picker is opened through a chooser that wraps a GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Returning a file Uri as the result makes the page show the picked file's name.
        shadowOf(page.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        idle();
        assertNotNull(text(root, "words.csv"));
    }

    @Test
    public void importReadsASharedCsvFileIntoTheChosenList() throws Exception {
        Prefs.setPremium(true);
        WordListManager.getInstance().addList("Travel");
        File csv = new File(app.getCacheDir(), "words.csv");
        // The first row is a header. The quoted "big, red" must come through as one word with its
        // comma, not be split into two.
        Files.write(csv.toPath(), "English,Azerbaijani\ncat,pişik\n\"big, red\",böyük\n".getBytes(StandardCharsets.UTF_8));

        View root = share(csv);
        // OK on the newest overlay confirms the shared file, and the page then lists its words.
        click(last(root, Strings.get(app, "ok")));
        assertNotNull(text(root, "cat"));
        List<String> messages = messages(root);
        click(last(root, Strings.get(app, "save")));
        waitFor(() -> messages.contains(Strings.get(app, "saved")));

        TrainingDbHelper words = TrainingDbHelper.getInstance(app);
        assertTrue(words.existsItem("en", "cat", 1));
        TrainingItem item = words.getItemByWords("en", "big, red");
        assertEquals("böyük", item.getWord2());
        // The imported word is stored with a correct count of 1.
        assertEquals(1, item.getCorrectCount());
    }

    @Test
    public void savingACsvFileOfOnlyItsHeaderLeavesTheScreenFree() throws Exception {
        Prefs.setPremium(true);
        File csv = new File(app.getCacheDir(), "words.csv");
        Files.write(csv.toPath(), "English,Azerbaijani\n".getBytes(StandardCharsets.UTF_8));

        View root = share(csv);
        click(last(root, Strings.get(app, "ok")));
        click(last(root, Strings.get(app, "save")));
        // A file holding only its header saves nothing, but the loading overlay must still go
        // away.
        waitFor(() -> text(root, "Loading...") == null);
    }

    @Test
    public void backupIsExportedAndRestoredWithWordsRecordsAndFavorites() throws Exception {
        TrainingDbHelper words = TrainingDbHelper.getInstance(app);
        TrainingItem first = words.queryItems(new FilterDialogView.FilterState()).get(0);
        RecordItem record = new RecordItem();
        record.setWordItemId(first.getId());
        record.setReadingCounts(new QuestionStats());
        record.setWritingCounts(new QuestionStats());
        record.setSpeakingCounts(new QuestionStats());
        // Only the listening counts are set, so the restore can be checked against the exact
        // string "3|2|1|0".
        record.setListeningCounts(new QuestionStats("3|2|1|0"));
        record.setLearned(true);
        RecordDatabase.getInstance(app).insertRecord(record);
        FavoriteWord favorite = new FavoriteWord();
        favorite.setWord("cat");
        favorite.setMeaning("pişik");
        favorite.setFromLanguage("en");
        favorite.setToLanguage("az");
        FavoritesDb.getInstance(app).add(favorite);
        int wordCount = words.queryItems(new FilterDialogView.FilterState()).size();

        View root = open(31, -1);
        click(text(root, Strings.get(app, "share")));
        waitFor(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        // Sharing on page 31 writes exactly one .efl backup file.
        File backup = only(app.getFilesDir(), ".efl");

        words.deleteAll();
        RecordDatabase.getInstance(app).clearRecords();
        FavoritesDb.getInstance(app).clear();
        Prefs.setPremium(true);
        View importRoot = share(backup);
        // The three stores are emptied first, so every word, record and favorite found afterwards
        // came from the backup.
        click(last(importRoot, Strings.get(app, "yes")));
        waitFor(() -> text(importRoot, Strings.get(app, "importBackupCompleted")) != null);

        ArrayList<TrainingItem> restored = words.queryItems(new FilterDialogView.FilterState());
        assertEquals(wordCount, restored.size());
        TrainingItem word = words.getItemByWords(first.getLangCode1(), first.getWord1());
        RecordItem restoredRecord = RecordDatabase.getInstance(app).getRecordByWordId(word.getId());
        // Word ids can change on restore, so the record is looked up through the restored word's
        // id.
        assertEquals("3|2|1|0", restoredRecord.getListeningCounts().toString());
        assertTrue(restoredRecord.isLearned());
        assertEquals(1, FavoritesDb.getInstance(app).getAll().size());
    }

    // ---- helpers ----

    /** Starts MainActivity with the page extras, as the menus do, and the page it opens. */
    private View open(int pageId, int optionsId) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("pageId", pageId).putExtra("optionsId", optionsId);
        // MainActivity reads the extras and forwards to the page, just as it does when a menu
        // opens one.
        return startPage(intent);
    }

    /** Shares a file with the app, as another app does. */
    private View share(File file) {
        Intent intent = new Intent(app, MainActivity.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return startPage(intent);
    }

    /**
     * MainActivity only forwards to the page. Its started intent is replayed into a new
     * AppsActivity, and the decor view is returned so dialogs are found along with the page.
     */
    private View startPage(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        page = Robolectric.buildActivity(AppsActivity.class, started).setup();
        idle();
        return page.get().getWindow().getDecorView();
    }

    /** Records the texts of the overlays the page shows from now on, brief messages too. */
    private static List<String> messages(View root) {
        List<String> texts = new ArrayList<>();
        // The listener goes on the page layout inside the content frame, where the overlays are
        // added as children.
        ViewGroup layout = (ViewGroup) ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Every text of the added overlay is recorded at once, including texts of brief
                // messages removed before the test polls.
                for (TextView view : find(child, TextView.class)) texts.add(view.getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 300 rounds of 20 ms (about 6 s), idling the main looper after each sleep,
        // then asserts once more so a timeout fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

        private ToggleIconView toggle(View root, String key) {
        View label = text(root, Strings.get(app, key));
        while (!(label instanceof ToggleIconView)) label = (View) label.getParent();
        return (ToggleIconView) label;
    }

    /** The first shown text view whose text starts with the given text. */
    private static TextView text(View root, String start) {
        for (TextView view : find(root, TextView.class)) {
            // Matches by prefix and returns the first shown match, or null so tests can assert
            // that a text is absent.
            if (view.isShown() && view.getText().toString().startsWith(start)) return view;
        }
        return null;
    }

    /** The last shown text view with the given text: the one on the overlay added last. */
    private static TextView last(View root, String text) {
        TextView found = null;
        for (TextView view : find(root, TextView.class)) {
            // Keeps overwriting the result, so the last shown exact match in tree order wins.
            if (view.isShown() && view.getText().toString().equals(text)) found = view;
        }
        return found;
    }

    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included, and children follow depth-first in child order, so results
        // keep the view tree's order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static File only(File dir, String extension) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(extension));
        // Asserts that exactly one file has the extension, so a leftover file fails the test.
        assertEquals(1, files.length);
        return files[0];
    }
}
