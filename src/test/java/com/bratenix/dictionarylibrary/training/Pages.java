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

/**
 * Test support for the training and practice pages: the first run that fills TrainingDB, a page
 * opened the way MainActivity opens it, and finding and tapping views by their text.
 */
public final class Pages {

    /** MainActivity's first run, until its training words are in TrainingDB. */
    public static void firstRun() {
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 200 && !Prefs.isTrainingDbInstalled(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue(Prefs.isTrainingDbInstalled());
    }

    /** AppsActivity showing the page, as MainActivity starts it. */
    public static AppsActivity open(int pageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsActivity.class).putExtra("pageId", pageId);
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static FullScreenLayout root(AppsActivity activity) {
        return (FullScreenLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the nearest clickable view around the last shown text (an overlay is added last). */
    public static void click(View root, String text) {
        View view = null;
        for (View candidate : all(root)) {
            if (candidate instanceof TextView && candidate.isShown() && text.equals(((TextView) candidate).getText().toString()))
                view = candidate;
        }
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    public static ArrayList<String> texts(View root) {
        ArrayList<String> texts = new ArrayList<>();
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    public static <T> T find(View root, Class<T> type) {
        for (View view : all(root)) {
            if (type.isInstance(view) && view.isShown()) return type.cast(view);
        }
        return null;
    }

    public static ArrayList<View> all(View root) {
        ArrayList<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) views.add(group.getChildAt(j));
            }
        }
        return views;
    }
}
