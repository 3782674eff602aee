/*
 * Robolectric tests that drive the daily-word alarm and the home-screen word widget from the app's
 * first run onwards. Each test resets AppState and sets up MainActivity, then waits until the
 * training word table is installed, because the alarm, the notification and the widget all read
 * words from it. The alarm test fires the scheduled PendingIntent, reads the posted notification
 * and then sends its second action. The widget tests create a widget through the shadow
 * AppWidgetManager, read and click its views, and check CoinBalance after each step.
 */
package com.bratenix.azeengfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.config.AdConfig;
import app.config.R;
import app.core.AppState;
import app.core.CoinBalance;
import app.core.Prefs;
import app.core.Strings;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;

@RunWith(RobolectricTestRunner.class)
public class WidgetAlarmTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Called before the activity is built, so that the activity starts from whatever state
        // reset leaves and not from an earlier test's state.
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        // the app's first run: it fills the training words and sets the daily-word alarm
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 800 times with 25 ms sleeps, about 20 s in all, and idles the main looper
        // each round so that work posted back by the installation can run; the loop stops as soon
        // as the flag is set, and the assertion below fails setup if it never is.
        for (int i = 0; i < 800 && !Prefs.isTrainingDbInstalled(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Prefs.isTrainingDbInstalled());
    }

    @Test
    public void theAlarmPostsTheDailyWordWhichCanBeOpenedOrAddedToFavourites() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sends the operation of the earliest scheduled alarm directly, which is the one set
        // during setUp; the idle lets the main-thread work it triggers post the notification.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("daily_word", notification.getChannelId());
        assertEquals(Notification.GROUP_ALERT_SUMMARY, notification.getGroupAlertBehavior());
        String word = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        String pair = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        String primary = AdConfig.getInstance(app).getPrimaryLanguage().getCode();
        String selected = AdConfig.getInstance(app).getSelectedLanguage().getCode();
        // The title must be an existing item in the primary language and the text an item in the
        // selected language, so the notification shows one stored pair.
        assertTrue(TrainingDbHelper.getInstance(app).existsItem(primary, word, 0));
        assertTrue(TrainingDbHelper.getInstance(app).existsItem(selected, pair, 0));
        // After the fired alarm, another alarm must still be scheduled.
        assertNotNull(alarms.getNextScheduledAlarm());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(word, open.getStringExtra("word"));

        // actions[1] is expected to add the word to favourites and clear the notification;
        // getRandom must then return this word, so favourites should hold nothing else at this
        // point.
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        FavoriteWord favourite = FavoritesDb.getInstance(app).getRandom();
        assertEquals(word + "|" + pair + "|" + primary + "|" + selected, favourite.getWord() + "|" + favourite.getMeaning() + "|"
                + favourite.getFromLanguage() + "|" + favourite.getToLanguage());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void theWidgetShowsAWordForTwoCoinsAndTheNextOneOnATap() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs its first update, which already shows a word and takes coins:
        // the balance is 1098 after it and 1096 after one tap, two coins a word.
        int widgetId = widgets.createWidget(WordAppWidget.class, R.layout.word_app_widget);
        View widget = widgets.getViewFor(widgetId);
        String word = text(widget, R.id.widgetWordText);
        assertFalse(word.isEmpty());
        assertFalse(text(widget, R.id.widgetMeaningsText).isEmpty());
        assertEquals(1098, CoinBalance.getBalance());

        widget.findViewById(R.id.widgetMainArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1096, CoinBalance.getBalance());
        // The view is fetched again because the tap's update replaces what the earlier view
        // showed.
        widget = widgets.getViewFor(widgetId);
        assertFalse(text(widget, R.id.widgetWordText).isEmpty());

        // The third menu button starts MainActivity with menuId 2.
        widget.findViewById(R.id.widgetThirdMenuButton).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("menuId", -1));
    }

    @Test
    public void theWidgetAsksForCoinsBelowTwo() {
        // Spends all but one coin, e.g. a balance of 1100 spends 1099 and leaves 1; below two
        // coins the widget shows the inadequateStarsTitle text and the balance stays at 1.
        CoinBalance.spendCoins(CoinBalance.getBalance() - 1);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(WordAppWidget.class, R.layout.word_app_widget));
        assertEquals(Strings.get(app, "inadequateStarsTitle"), text(widget, R.id.widgetWordText));
        assertEquals(1, CoinBalance.getBalance());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * widget has no view with that id.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
