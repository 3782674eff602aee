/*
 * Drives the app's pages inside Robolectric tests. firstRun starts MainActivity once and polls the
 * main looper until Prefs reports the training words installed. open then starts AppsActivity with
 * a pageId extra, the way MainActivity does. root, find, texts and all walk the view tree
 * breadth-first. press picks a shown TextView by its exact text, searching overlay layers from the
 * top, and climbs to the nearest ancestor with a click listener. All the helpers share the paused
 * main looper, so idle or idleFor must run before the effects of a tap can be read.
 */
package com.bratenix.dictionarylibrary.training;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratenix.azeengfree.AppsActivity;
import com.bratenix.azeengfree.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import app.base.FullScreenLayout;
import app.core.Prefs;
import app.dialog.OverlayPanel;

/**
 * Test support for the pages: the first run that fills TrainingDB, a page
 * opened the way MainActivity opens it, and finding and tapping views by their text.
 */
public final class Pages {

    /** MainActivity's first run, until its training words are in TrainingDB. */
    public static void firstRun() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // At most 800 rounds of 25 ms, about 20 seconds of wall time. Each round drains the main
        // looper so that work posted back from the install can finish.
        for (int i = 0; i < 800 && !Prefs.isTrainingDbInstalled(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        // Fails the test if the words are still not installed after the last round.
        assertTrue(Prefs.isTrainingDbInstalled());
        // the setup wizard stays open in that MainActivity and would take the pages' back presses
        OverlayPanel.activeOverlay = null;
    }

    /** AppsActivity showing the page, as MainActivity starts it. */
    public static AppsActivity open(int pageId) {
        // The pageId extra is the only thing that picks which page AppsActivity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsActivity.class).putExtra("pageId", pageId);
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static FullScreenLayout root(AppsActivity activity) {
        // The page's FullScreenLayout is the first child of the content frame. Any other view
        // there makes the cast throw ClassCastException.
        return (FullScreenLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void idle() {
        // Runs the main-looper tasks already due without moving the clock. Delayed tasks wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the clock on by millis and runs every task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the nearest clickable view around the shown text, in the top-most layer that has it. */
    public static void click(View root, String text) {
        press(root, text);
        idle();
    }

    /**
     * The tap alone: a message that animates in and out (AnimatedMessage) is still on screen
     * afterwards, as idle() runs animations to their end.
     */
    public static void press(View root, String text) {
        View view = null;
        ArrayList<View> layers = new ArrayList<>();
        layers.add(root);
        // Any other root is searched as a single layer, for example a list row passed in to keep
        // the search inside that row.
        if (root instanceof FullScreenLayout) {
            // overlays are added to the root after the page, so the last child is on top
            layers.clear();
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) layers.add(((ViewGroup) root).getChildAt(i));
        }
        // The first layer holding a match wins. Within a layer the loop does not stop, so the last
        // match in breadth-first order is kept.
        for (int i = 0; i < layers.size() && view == null; i++) {
            for (View candidate : all(layers.get(i))) {
                if (candidate instanceof TextView && candidate.isShown() && text.equals(((TextView) candidate).getText().toString()))
                    view = candidate;
            }
        }
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * EditText and buttons extend TextView, so their text is listed too, in breadth-first order.
     */
    public static ArrayList<String> texts(View root) {
        ArrayList<String> texts = new ArrayList<>();
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /**
     * Gives the shown match nearest the root in breadth-first order, or null if none is shown.
     */
    public static <T> T find(View root, Class<T> type) {
        for (View view : all(root)) {
            if (type.isInstance(view) && view.isShown()) return type.cast(view);
        }
        return null;
    }

    public static ArrayList<View> all(View root) {
        ArrayList<View> views = new ArrayList<>();
        views.add(root);
        // The list doubles as the queue: i keeps walking while children are appended. A root whose
        // children are A and B, with C under A, gives [root, A, B, C].
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) views.add(group.getChildAt(j));
            }
        }
        return views;
    }
}
