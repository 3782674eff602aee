/*
 * Runs a daily word reminder as a chain of single alarms. scheduleNextAlarm picks the configured
 * time that comes soonest and sets one alarm for it. When that alarm fires, onReceive loads a word
 * pair (a random favourite or a random training item), posts a notification with open and
 * add-to-favourites actions, then schedules the following alarm. AddFavoritesReceiver takes the
 * '|'-joined word data back out of the action intent, stores it as a favourite and dismisses that
 * notification.
 */
package com.bratenix.azeengfree;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import app.settings.NotificationSettings;

import app.config.AdConfig;
import app.config.NotificationChannelFactory;

import app.core.Prefs;
import app.core.Strings;
import app.core.TextUtils2;

import app.language.Language;

import app.images.ImageRes;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
   /**
    * Clears the pending daily alarm; nothing fires again until scheduleNextAlarm runs.
    */
   public static void cancelAlarm(Context context) {
      // Request code 0 with a bare intent matches the alarm set in scheduleNextAlarm, since
      // PendingIntent matching ignores extras. FLAG_IMMUTABLE is available from API 23.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmBroadcastReceiver.class), Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
      ((AlarmManager) context.getSystemService("alarm")).cancel(pendingIntent);
   }

   /**
    * Returns the word in the primary language, its pair, then the primary and selected language
    * codes; null when no item is found.
    */
   private String[] loadNotificationWords(Context context, int listId) {
      TrainingItem trainingItem = null;
      TrainingItem favoriteItem = null;
      // List id -2 takes a random favourite word instead of a training list.
      if (listId == -2) {
         FavoriteWord random = FavoritesDb.getInstance(context).getRandom();
         if (random != null) {
            favoriteItem = new TrainingItem();
            favoriteItem.setWord1(random.getWord());
            favoriteItem.setWord2(random.getMeaning());
            favoriteItem.setLangCode1(Language.fromCode(random.getFromLanguage()).getCode());
            favoriteItem.setLangCode2(Language.fromCode(random.getToLanguage()).getCode());
            trainingItem = favoriteItem;
         }
      }
      if (trainingItem == null) {
         // Used when listId is not -2 or when no favourite exists; the item comes from list
         // listId, with the ask-count limit taken from Prefs.
         trainingItem = TrainingDbHelper.getInstance(context).getRandomItemWithCount(listId, false, Prefs.getMaxAskCount());
      }
      if (trainingItem != null) {
         String[] words = new String[4];
         AdConfig config = AdConfig.getInstance(context);
         // Example: when langCode1 equals the primary code the order is word1, word2; any other
         // langCode1 swaps them.
         if (config.getPrimaryLanguage().getCode().equals(trainingItem.getLangCode1())) {
            words[0] = trainingItem.getWord1();
            words[1] = trainingItem.getWord2();
         } else {
            words[0] = trainingItem.getWord2();
            words[1] = trainingItem.getWord1();
         }
         // The codes come from the current config, not from the item, and are carried into the
         // favourites action.
         words[2] = config.getPrimaryLanguage().getCode();
         words[3] = config.getSelectedLanguage().getCode();
         return words;
      }
      return null;
   }

   public static void scheduleNextAlarm(Context context) {
      Prefs.init(context);
      // Starting at Long.MAX_VALUE lets the first item always win; the strict less-than keeps the
      // earlier item on a tie.
      long minDelay = Long.MAX_VALUE;
      NotificationSettings.NotificationItem notificationItem = null;
      Calendar calendar = Calendar.getInstance();
      // Pick the item whose next occurrence comes soonest.
      for (NotificationSettings.NotificationItem item : (ArrayList<NotificationSettings.NotificationItem>) NotificationSettings.getInstance().getItems()) {
         // Reset to now for each item, since the previous pass may have moved the calendar a day
         // ahead.
         calendar.setTimeInMillis(System.currentTimeMillis());
         // Milliseconds keep the current value. A time already passed today, including the current minute, moves to tomorrow.
         // Example: at 14:30:20, items 09:00 and 15:00 give about 18.5 h and 30 min, so 15:00
         // wins.
         calendar.set(Calendar.HOUR_OF_DAY, item.getHour());
         calendar.set(Calendar.MINUTE, item.getMinute());
         calendar.set(Calendar.SECOND, 0);
         if (calendar.getTimeInMillis() - System.currentTimeMillis() <= 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
         }
         if (calendar.getTimeInMillis() - System.currentTimeMillis() < minDelay) {
            minDelay = calendar.getTimeInMillis() - System.currentTimeMillis();
            notificationItem = item;
         }
      }
      // With no items configured nothing is scheduled, and any existing alarm is left as it is.
      if (notificationItem == null) {
         return;
      }
      // After the loop the calendar holds the last item's time, so the chosen item's time is
      // rebuilt the same way.
      calendar.setTimeInMillis(System.currentTimeMillis());
      calendar.set(Calendar.HOUR_OF_DAY, notificationItem.getHour());
      calendar.set(Calendar.MINUTE, notificationItem.getMinute());
      calendar.set(Calendar.SECOND, 0);
      if (calendar.getTimeInMillis() - System.currentTimeMillis() <= 0) {
         calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
      Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
      intent.putExtra("listID", notificationItem.getDays());
      intent.putExtra("silent", notificationItem.isEnabled());
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
      // The shared request code means this replaces the single pending alarm. set fires once,
      // so onReceive schedules the next one.
      alarmManager.cancel(pendingIntent);
      // RTC_WAKEUP fires at wall-clock time and wakes the device; from API 19 set may deliver the
      // alarm inexactly.
      alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
   }

   @Override // android.content.BroadcastReceiver
   public void onReceive(Context context, Intent intent) {
      Prefs.init(context);
      int listId = intent.getIntExtra("listID", 0);
      // Both defaults apply when the intent lacks extras: list id 0 and a silent notification.
      boolean silent = intent.getBooleanExtra("silent", true);
      String[] words = loadNotificationWords(context, listId);
      if (words == null) {
         return;
      }
      // A random id per notification, carried as Not_ID, lets AddFavoritesReceiver dismiss exactly
      // this notification.
      int notificationId = new Random().nextInt();
      Intent openIntent = new Intent(context, MainActivity.class);
      openIntent.putExtra("word", words[0]);
      openIntent.setFlags(201326592);
      openIntent.putExtra("Not_ID", notificationId);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
      // extras, which fits cancelAll below leaving a single notification.
      PendingIntent openPendingIntent = Build.VERSION.SDK_INT >= 23 ? PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      Intent favIntent = new Intent(context, AddFavoritesReceiver.class);
      // Joined with '|' so AddFavoritesReceiver can split the four fields again; it stores the
      // word only when splitting yields exactly four parts.
      favIntent.putExtra("traitem", words[0] + '|' + words[1] + '|' + words[2] + '|' + words[3]);
      favIntent.putExtra("Not_ID", notificationId);
      PendingIntent favPendingIntent = PendingIntent.getBroadcast(context, 0, favIntent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
      if (Build.VERSION.SDK_INT >= 26) {
         // Channels are required from API 26; creating an existing channel id again keeps the
         // existing channel.
         NotificationChannel notificationChannel = NotificationChannelFactory.create("daily_word", "Daily Word", NotificationManager.IMPORTANCE_DEFAULT);
         notificationManager.createNotificationChannel(notificationChannel);
      }
      // Removes the app's earlier notifications, so only the newest word stays visible.
      notificationManager.cancelAll();
      androidx.core.app.NotificationCompat.Builder favAction = new androidx.core.app.NotificationCompat.Builder(context, "daily_word").setSmallIcon(ImageRes.icon).setContentTitle(words[0]).setContentText(words[1]).setContentIntent(openPendingIntent).setAutoCancel(true).setSilent(silent).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ImageRes.icon)).addAction(ImageRes.icon, Strings.get(context, "title_activity_dictionary"), openPendingIntent);
      // Words drawn from favourites (list -2) get no add-to-favourites action.
      if (listId != -2) {
         favAction.addAction(ImageRes.favorite, Strings.get(context, "addFav"), favPendingIntent);
      }
      notificationManager.notify(notificationId, favAction.build());
      // The alarm fires once, so each delivery schedules the next.
      AlarmBroadcastReceiver.scheduleNextAlarm(context);
   }

   /**
    * Target of the add-to-favourites notification action built in onReceive.
    */
   public static class AddFavoritesReceiver extends BroadcastReceiver {
      @Override // android.content.BroadcastReceiver
      public void onReceive(Context context, Intent intent) {
         if (intent != null && intent.getExtras() != null) {
            String string = intent.getExtras().getString("traitem");
            if (string != null) {
               String[] parts = TextUtils2.splitByChar(string, '|');
               if (parts.length == 4) {
                  FavoriteWord favoriteWord = new FavoriteWord();
                  favoriteWord.setWord(parts[0]);
                  favoriteWord.setMeaning(parts[1]);
                  favoriteWord.setFromLanguage(parts[2]);
                  favoriteWord.setToLanguage(parts[3]);
                  FavoritesDb.getInstance(context).add(favoriteWord);
               }
            }
            // The notification is dismissed whether or not the word was stored; -1 means no id was
            // sent.
            int notificationId = intent.getIntExtra("Not_ID", -1);
            if (notificationId != -1) {
               ((NotificationManager) context.getSystemService("notification")).cancel(notificationId);
            }
         }
      }
   }
}
