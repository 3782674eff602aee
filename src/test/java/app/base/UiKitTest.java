/*
 * Robolectric tests of shared UI parts on a plain AppCompatActivity whose content is a
 * FullScreenLayout, so overlays such as dialogs and the search bar are added as its children and
 * can be counted. Each test resets AppState and initialises Prefs before it builds the activity.
 * Buttons are found by walking the view tree and matching the label text of an IconLabelButton.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.config.AdConfig;
import app.core.AppState;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.dialog.MessageDialog;
import app.dialog.OverlayPanel;
import app.dialog.RatingDialog;
import app.icons.IconLabelButton;
import app.popup.SearchBar;

@RunWith(RobolectricTestRunner.class)
public class UiKitTest {
    private AppCompatActivity activity;
    private FullScreenLayout root;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Prefs.init(activity);
        root = new FullScreenLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void backPressClosesTheOverlayAndTheNextOneIsNotConsumed() {
        // the activities' back handler: the overlay first, then finish
        activity.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // dispatchBackPress returning true means no overlay took the press, so the
                // activity finishes.
                if (OverlayPanel.dispatchBackPress()) activity.finish();
            }
        });
        MessageDialog dialog = MessageDialog.create(activity, "Title", "Message");
        dialog.show(root);
        assertTrue(dialog.isShowing());
        // While it is shown, the dialog is the root's only child.
        assertEquals(1, root.getChildCount());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(0, root.getChildCount());
        assertFalse(activity.isFinishing());

        // With the overlay gone, the second press falls through to finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageDialogReportsOkAndCancel() {
        List<MessageDialog.Result> results = new ArrayList<>();
        // One dialog is shown twice, so it must still work after it has closed once.
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setListener(results::add);

        dialog.show(root);
        click(Strings.get(activity, "ok"));
        dialog.show(root);
        click(Strings.get(activity, "cancel"));

        // The listener gets one result per click, in click order.
        assertEquals(List.of(MessageDialog.Result.OK, MessageDialog.Result.CANCEL), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingIsAskedAfterEnoughRunsSinceTheLastAsk() {
        // The current run count is read once, and each threshold is then set relative to it.
        int runs = RatingDialog.getRunningCount();
        // never answered: more than 5 runs; liked: 15; disliked: 25; "don't ask again": 100
        assertAskedAfter(runs, 5);
        Prefs.saveInt("didUserLikeAppKey", 1);
        assertAskedAfter(runs, 15);
        Prefs.saveInt("didUserLikeAppKey", 0);
        assertAskedAfter(runs, 25);
        Prefs.saveBoolean("dontAskAgainKey", true);
        // dontAskAgain is set while the like flag is still 0, and its threshold of 100 overrides
        // the disliked one.
        assertAskedAfter(runs, 100);
    }

    private void assertAskedAfter(int runs, int threshold) {
        // showing the ask clears a pending one and counts from now
        new RatingDialog(activity).onDismissed(root);
        // Exactly threshold runs since the last ask is not enough: with 20 runs and a threshold of
        // 5, the last ask is at 15 and nothing is pending.
        Prefs.saveInt("lastAskedCountKey", runs - threshold);
        RatingDialog.evaluateAsk(activity);
        assertFalse(RatingDialog.getAskPending());
        // One more run is enough: a last ask at 14 gives 6 runs, which is above 5.
        Prefs.saveInt("lastAskedCountKey", runs - threshold - 1);
        RatingDialog.evaluateAsk(activity);
        assertTrue(RatingDialog.getAskPending());
    }

    @Test
    public void searchBarReportsTypedTextAndBackHidesIt() {
        List<String> queries = new ArrayList<>();
        List<Boolean> shown = new ArrayList<>();
        SearchBar searchBar = new SearchBar(activity);
        searchBar.setQueryListener(queries::add);
        searchBar.setListener(shown::add);
        searchBar.show(root);

        // Setting the text reports the query synchronously.
        searchBar.getEditText().setText("book");
        assertEquals(List.of("book"), queries);
        assertEquals("book", searchBar.getText());

        // The static call hides the active bar and returns false; hiding sends an empty query, and
        // the visibility listener gets false after the true from show.
        assertFalse(SearchBar.canDismissActive());
        assertFalse(searchBar.isShowing());
        assertEquals(List.of("book", ""), queries);
        assertEquals(List.of(true, false), shown);
    }

    @Test
    public void aPurchaseWithoutAStoreLeavesTheAppUnpaid() {
        int coins = CoinBalance.getBalance();
        PurchaseOptionsView view = new PurchaseOptionsView(activity);
        root.addView(view);
        // Runs the work posted to the main thread, so the store connection attempt has finished
        // and its failure is shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(texts(view).contains(Strings.get(activity, "connectionFailed")));
        // No purchase button is offered after the failure, and neither premium nor the coin
        // balance changes.
        assertNull(find(view, IconLabelButton.class));
        assertFalse(Prefs.isPremiumUnlocked());
        assertEquals(coins, CoinBalance.getBalance());
        assertFalse(activity.isFinishing());

        PurchaseOptionsView.restorePurchases(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Prefs.isPremiumUnlocked());
        // A restore attempt records its time even though nothing is restored.
        assertTrue(PurchaseOptionsView.getLastRestoreTime() > 0);
    }

    @Test
    public void aFailedBannerLeavesAnUpgradeButtonThatOpensThePremiumOptions() throws Exception {
        // upgradePromptCount is static and survives between tests, so it is reset through
        // reflection before the page is built.
        Field promptCount = AdScaffold.class.getDeclaredField("upgradePromptCount");
        promptCount.setAccessible(true);
        promptCount.setInt(null, 0);
        AdScaffold.setAdConfig(AdConfig.getInstance(activity));
        // An anonymous subclass supplies the page instance, and its root layout is attached to the
        // activity's content.
        AdScaffold page = new AdScaffold(activity, false, false, false) { };
        root.addView(page.getRootLayout());
        // After idling, the failed banner leaves the upgrade button labelled preUpg, which click
        // then finds.
        shadowOf(Looper.getMainLooper()).idle();

        click(Strings.get(activity, "preUpg"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(32, started.getIntExtra("pageId", -1));
        assertEquals(0, started.getIntExtra("optionsId", -1));
    }

    private void click(String label) {
        // Searching depth-first from the root, it clicks the first IconLabelButton whose subtree
        // holds a TextView with exactly this label; if none matches, it throws and the test fails.
        for (View view : descendants(root)) {
            if (view instanceof IconLabelButton && texts(view).contains(label)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View child : descendants(view)) {
            // The view itself counts when it is a TextView.
            if (child instanceof TextView) texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }

    private static <T> T find(View view, Class<T> type) {
        for (View child : descendants(view)) {
            // Returns the first match in pre-order, or null.
            if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }

    /**
     * A pre-order list: the view first, then each child's subtree in child order.
     */
    private static List<View> descendants(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) views.addAll(descendants(group.getChildAt(i)));
        }
        return views;
    }
}
