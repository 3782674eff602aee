/*
 * Builds and refreshes the single media-style notification for PlayerService, with previous,
 * play/pause and next buttons whose broadcasts go to PlayerManager.NotificationReceiver.
 * buildNotification creates the reused builder on its first call, and until then
 * updateNotification returns at once without posting. Both methods read the current track and play
 * state from the service's PlayerManager each time.
 */
package com.bratenix.dictionarylibrary.player;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.sounds.SoundFile;

import app.core.ThemeColors;

import app.images.ImageRes;

public class PlayerNotification {
    private final PlayerService service;
    private final NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Activity opened when the notification body is tapped; it is assigned from outside this
     * class.
     */
    public static Class notificationActivity;
    final private androidx.media.app.NotificationCompat.MediaStyle mediaStyle;

    /**
     * The channel is created only when missing, so an existing channel keeps its settings even if
     * these values change.
     */
    private void createChannel() {
        String CHANNEL_ID = "Playing_Audio";
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Audio Playback",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Audio Playback");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Unknown actions keep icon -1. The play/pause icon reflects isPlaying at build time, so the
     * notification has to be rebuilt after each state change.
     */
    private NotificationCompat.Action buildAction(String action) {
        int iconResId = -1;
        switch (action) {
            case "com.bratenix.dictionarylibrary.PREV":
                iconResId = ImageRes.icPrevious;
                break;
            case "com.bratenix.dictionarylibrary.PLAYPAUSE":
                iconResId = service.getPlayerManager().isPlaying() ? ImageRes.icPause : ImageRes.icPlay;
                break;
            case "com.bratenix.dictionarylibrary.NEXT":
                iconResId = ImageRes.icNext;
                break;
        }
        return new NotificationCompat.Action.Builder(iconResId, action, createActionIntent(action)).build();
    }

    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(service, PlayerManager.NotificationReceiver.class);
        intent.setAction(action);
        // All three intents share request code 100 but differ in action, which keeps their
        // PendingIntents distinct.
        return PendingIntent.getBroadcast(service, 100, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public Notification buildNotification() {
        Intent iNotify = new Intent(service, notificationActivity);
        iNotify.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        iNotify.putExtra("pageId", 33);
        PendingIntent piNotification = PendingIntent.getActivity(service, 100, iNotify, PendingIntent.FLAG_IMMUTABLE);

        // The builder is kept, so later builds change only the title, actions and ongoing flag;
        // the content intent stays the one from the first build.
        if (builder == null) {
            builder = new NotificationCompat.Builder(service, "Playing_Audio")
                    .setShowWhen(false)
                    .setSmallIcon(ImageRes.icNotification)
                    .setColorized(true)
                    .setColor(ThemeColors.getThemeColor())
                    .setCategory("transport")
                    .setContentIntent(piNotification).setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setStyle(mediaStyle);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannel();
        }

        SoundFile sound = service.getPlayerManager().getCurrentTrack();
        builder.setContentTitle(sound == null ? "" : sound.getName());
        // Clearing first keeps rebuilds from piling up buttons; the order previous, play/pause,
        // next matches compact-view indices 0, 1 and 2.
        builder.clearActions();

        builder.addAction(buildAction("com.bratenix.dictionarylibrary.PREV"))
                .addAction(buildAction("com.bratenix.dictionarylibrary.PLAYPAUSE"))
                .addAction(buildAction("com.bratenix.dictionarylibrary.NEXT"));

        return builder.build();
    }

    public final NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void updateNotification() {
        if (builder != null) {
            if (service.getPlayerManager() == null) {
                return;
            }
            builder.setOngoing(service.getPlayerManager().isPlaying());
            builder.clearActions();
            builder.addAction(buildAction("com.bratenix.dictionarylibrary.PREV"))
                    .addAction(buildAction("com.bratenix.dictionarylibrary.PLAYPAUSE"))
                    .addAction(buildAction("com.bratenix.dictionarylibrary.NEXT"));

            SoundFile sound = service.getPlayerManager().getCurrentTrack();
            builder.setContentTitle(sound == null ? " " : sound.getName());
            int mStartedId = 101;
            // Without POST_NOTIFICATIONS granted, the builder is updated but nothing is posted.
            if (androidx.core.content.ContextCompat.checkSelfPermission(service, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            NotificationManagerCompat.from(service).notify(mStartedId, builder.build());
        }
    }

    PlayerNotification(PlayerService service) {
        this.service = service;
        mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
