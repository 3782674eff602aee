package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.base.PurchaseOptionsView;
import app.core.AppState;
import app.core.Prefs;
import app.core.Strings;
import app.dialog.OverlayPanel;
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
public class DebugSettingsTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private ActivityController<AppsActivity> page;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        SettingsPage.dataChanged = SettingsPage.notificationChanged = SettingsPage.uiChanged = false;
        app = RuntimeEnvironment.getApplication();
        Prefs.init(app);
        // the first start of the app: setup and the training words
        try (ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup()) {
            waitFor(Prefs::isTrainingDbInstalled);
        }
    }

    @Test
    public void backupExport() throws Exception {
        View root = open(31, -1);
        click(text(root, Strings.get(app, "share")));
        for (int i = 0; i < 100; i++) { Thread.sleep(20); idle(); }
        for (TextView t : find(page.get().getWindow().getDecorView(), TextView.class)) System.out.println("TEXT " + t.isShown() + " " + t.getText());
    }

    // ---- helpers ----

    /** Starts MainActivity with the page extras, as the menus do, and the page it opens. */
    private View open(int pageId, int optionsId) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("pageId", pageId).putExtra("optionsId", optionsId);
        return startPage(intent);
    }

    /** Shares a file with the app, as another app does. */
    private View share(File file) {
        Intent intent = new Intent(app, MainActivity.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return startPage(intent);
    }

    private View startPage(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        page = Robolectric.buildActivity(AppsActivity.class, started).setup();
        idle();
        return page.get().getWindow().getDecorView();
    }

    private void resetSingletons() {
        try {
            AppState.reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Prefs.init(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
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

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private ToggleIconView toggle(View root, String key) {
        View label = text(root, Strings.get(app, key));
        while (!(label instanceof ToggleIconView)) label = (View) label.getParent();
        return (ToggleIconView) label;
    }

    /** The first shown text view whose text starts with the given text. */
    private static TextView text(View root, String start) {
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().startsWith(start)) return view;
        }
        return null;
    }

    /** The last shown text view with the given text: the one on the overlay added last. */
    private static TextView last(View root, String text) {
        TextView found = null;
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().equals(text)) found = view;
        }
        return found;
    }

    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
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
        assertEquals(1, files.length);
        return files[0];
    }
}
