/*
 * Bound and started service that owns the PlayerManager, its notification helper and a media
 * session. onCreate sets up the session, while the manager and helper are created, and the
 * broadcast receiver registered, on the first bind. Until a client binds, getPlayerManager returns
 * null and the session callbacks have no manager to call. Media buttons and session transport
 * requests are turned into PlayerManager calls, and onDestroy unregisters the receiver and
 * releases the player before deactivating the session.
 */
package com.bratenix.dictionarylibrary.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

public class PlayerService extends Service {
    private final IBinder binder = new LocalBinder();
    private PlayerManager playerManager;
    private PlayerNotification notificationHelper;
    private PowerManager.WakeLock wakeLock;
    private MediaSessionCompat mediaSession;

    /**
     * The session is activated and given its callback before buttons are routed to it; the same
     * button PendingIntent also becomes the session's media button receiver.
     */
    private void setupMediaSession() {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        ComponentName eventReceiver = new ComponentName(this, PlayerManager.NotificationReceiver.class);

       PendingIntent mediaButtonPendingIntent =
                PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);

        mediaSession = new MediaSessionCompat(this,
               "com.bratenix.dictionarylibrary.MediaSession", eventReceiver, mediaButtonPendingIntent);
        mediaSession.setActive(true);
        mediaSession.setCallback(sessionCallback);
        mediaSession.setMediaButtonReceiver(mediaButtonPendingIntent);
    }

   /**
    * Acts only on key-down, so each press is handled once and not again on release. Play, pause,
    * toggle and headset hook all go to playPause; close and stop pause; rewind seeks to the start.
    * Other keys return false and are left to the session's default handling.
    */
   private boolean handleMediaButton(Intent intent) {
        if (intent == null) return false;
        KeyEvent event;
       if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
           event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
       else
           event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (event == null) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean handled = true;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    playerManager.playPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    playerManager.next();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playerManager.previous();
                    break;
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    playerManager.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    playerManager.seekTo(0);
                    break;
                default:
                    handled = false;
            }
            return handled;
        }
        return false;
    }

    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            return handleMediaButton(mediaButtonEvent);
        }

        // Both onPause and onPlay toggle, so a play request that arrives while audio is already
        // playing pauses it.
        @Override
        public void onPause() {
            playerManager.playPause();
        }

        @Override
        public void onPlay() {
            playerManager.playPause();
        }

        @Override
        public void onStop() {
            playerManager.pause();
        }

        @Override
        public void onSkipToNext() {
            playerManager.next();
        }

        @Override
        public void onSkipToPrevious() {
            playerManager.previous();
        }

        @Override
        public void onSeekTo(long pos) {
            playerManager.seekTo((int) pos);
        }

        @Override
        public void onRewind() {
            playerManager.seekTo(0);
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }
    };

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public PlayerNotification getNotificationHelper() {
        return notificationHelper;
    }
    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    /**
     * Only the first bind creates the manager and helper and registers the receiver; later binds
     * reuse them.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (playerManager == null) {
            playerManager = new PlayerManager(this);
            notificationHelper = new PlayerNotification(this);
            playerManager.registerActionsReceiver();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.setReferenceCounted(false);
        }
        setupMediaSession();
    }

    @Override
    public void onDestroy() {
        if (playerManager != null) {
            playerManager.unregisterActionsReceiver();
            playerManager.release();
        }
        mediaSession.setActive(false);
        mediaSession.release();
        notificationHelper = null;
        playerManager = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (playerManager != null && playerManager.isPlaying()) {
            playerManager.startForegroundNotification();
        }
        return START_NOT_STICKY;
    }

    /**
     * Works only for clients in the same process, which receive the service object itself.
     */
    class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }


}
