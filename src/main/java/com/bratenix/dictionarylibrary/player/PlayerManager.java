/*
 * Drives one MediaPlayer over the shared playlist. initMediaPlayer loads the current track and
 * prepares it asynchronously, onPrepared starts it when audio focus is held, and onCompletion
 * either advances or pauses at the end of the list. Each state change goes through
 * updatePlaybackState, which tells the listener, redraws the notification and publishes a session
 * state to the service. Notification buttons and headset and Bluetooth broadcasts reach
 * handleMediaAction through the static callback set in registerActionsReceiver. The focus
 * listener, the preparing flag and resumeAfterFocus together decide when a prepared track may
 * start, and release tears everything down and credits listened minutes.
 */
package com.bratenix.dictionarylibrary.player;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import app.listeners.Logger;
import app.sounds.PlaylistManager;
import app.sounds.SoundFile;
import app.sounds.PlayerListener;

import app.core.Prefs;
import app.core.CoinBalance;

public class PlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private final PlayerService service;
    private final Context context;
    private final PlaylistManager playlist;
    private final AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private NotificationReceiver receiver;
    private com.bratenix.dictionarylibrary.player.PlayerNotification notificationHelper;
    /**
     * Counts sleep-timer ticks that fell while audio was playing; release turns them into whole
     * minutes.
     */
    private int playedIntervals;
    /**
     * Set when playback should start on the next focus gain rather than now; applyFocusVolume
     * clears it after resuming.
     */
    private boolean resumeAfterFocus;
    private static final int STATE_NO_FOCUS = 0;
    private static final int STATE_DUCKED = 1;
    private static final int STATE_FULL_FOCUS = 2;
    /**
     * Only ever set to true here, so from the first player error on, onCompletion pauses on the
     * last track even when repeat is enabled.
     */
    private boolean errorOccurred = false;
    /**
     * True between prepareAsync and onPrepared; play and playPause skip start while it is set
     * because the player is not yet prepared.
     */
    private boolean preparing;
    private int audioFocusState = STATE_NO_FOCUS;
    private int playbackState;
    public boolean sleepTimerRunning;
    /**
     * Created by the first timer tick, so it is null until a sleep timer has ticked once.
     */
    public MutableLiveData<Long> remainingTime;
    private CountDownTimer sleepTimer;


    /**
     * Maps each system focus change to one of the three local states, then lets applyFocusVolume
     * pause, duck or resume the player. A permanent loss leaves resumeAfterFocus as it was, so a
     * later gain resumes only if onPrepared or an earlier transient loss had set it.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                audioFocusState = STATE_NO_FOCUS;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                audioFocusState = STATE_NO_FOCUS;
                resumeAfterFocus = hasMediaPlayer() && playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_NONE;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                audioFocusState = STATE_DUCKED;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocusState = STATE_FULL_FOCUS;
                break;
        }
        if(mediaPlayer != null){
            applyFocusVolume();
        }
    };

    /**
     * The state argument goes only to the listener. The session state is recomputed from
     * isPlaying, so a call made while a track is still preparing publishes paused, with position 0
     * when no player exists.
     */
    private void updatePlaybackState(int state) {
        this.playbackState = state;
        if (listener != null) {
            listener.onPlayStateChanged(state);
        }
        service.getNotificationHelper().updateNotification();
        int playbackStateInt = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        int currentPosition = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(playbackStateInt, currentPosition, 0)
                .build();
        service.getMediaSession().setPlaybackState(playbackStateCompat);
    }

    /**
     * Before API 24 only the boolean overload exists; passing false detaches the notification so
     * it stays visible after the service leaves the foreground.
     */
    private void stopForegroundCompat(boolean removeNotification) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            service.stopForeground(removeNotification ? Service.STOP_FOREGROUND_REMOVE : Service.STOP_FOREGROUND_DETACH);
        } else {
            service.stopForeground(removeNotification);
        }
    }

    /**
     * On API 26 and later delayed gain is accepted, so focus may arrive later through the
     * listener; a delayed or refused request both count as no focus until GAIN arrives.
     */
    private void requestAudioFocus() {
        int result;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            result = audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build());
        } else {
            result = audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            );
        }
        audioFocusState = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? STATE_FULL_FOCUS : STATE_NO_FOCUS;
    }

    /**
     * Ducking drops both channels to twenty percent volume; any other held state restores full
     * volume and starts playback if resumeAfterFocus was set.
     */
    private void applyFocusVolume() {
        if (audioFocusState == STATE_NO_FOCUS) {
            pause();
        } else {
            if (audioFocusState == STATE_DUCKED) {
                mediaPlayer.setVolume(0.2f, 0.2f);
            } else {
                mediaPlayer.setVolume(1f, 1f);
            }
            if (resumeAfterFocus) {
                play();
                resumeAfterFocus = false;
            }
        }
    }

    /**
     * Reuses an existing player through reset, which returns it to the idle state so a new data
     * source can be set; listeners, wake mode and attributes are applied only when the player is
     * first created. Focus is requested before each load so onPrepared can tell whether to start
     * at once. With no current track nothing is loaded and preparing keeps its previous value.
     */
    private void initMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnErrorListener((p, w, e) -> onError(p, w, e));
            notificationHelper = service.getNotificationHelper();
        }
        requestAudioFocus();
        SoundFile sound = playlist.getCurrent();
        if (sound != null) {
            try {
                mediaPlayer.setDataSource(sound.getPath());
                mediaPlayer.prepareAsync();
                preparing = true;
                // Published before preparation ends, so the session reports paused until
                // onPrepared starts the track.
                updatePlaybackState(0);
            } catch (Exception ex) {
                Logger.logError("PlayerManager.initMediaPlayer", ex);
            }
        }
    }

    /**
     * Returning false makes MediaPlayer call onCompletion afterwards, where errorOccurred makes
     * the last track pause instead of calling next.
     */
    private boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.logError("PlayerManager.initMediaPlayer", new Exception("what:" + what + "\t-\textra:" + extra));
        errorOccurred = true;
        return false;
    }

    /**
     * Every action is ignored while the playlist has no current track. For a headset plug the
     * state extra is 0 when unplugged and 1 when plugged; broadcasts without it carry the default
     * -1 and change nothing.
     */
    private void handleMediaAction(String action, int state) {
        if (action == null || playlist.getCurrent() == null) {
            return;
        }
        switch (action) {
            case "com.bratenix.dictionarylibrary.NEXT":
                next();
                break;
            case "com.bratenix.dictionarylibrary.PREV":
                previous();
                break;
            case "com.bratenix.dictionarylibrary.PLAYPAUSE":
                playPause();
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                if (!isPlaying()) {
                    play();
                }
                break;
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                if (isPlaying()) {
                    pause();
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                pause();
                break;
            case Intent.ACTION_HEADSET_PLUG:
                if (state == 0) {
                    pause();
                } else if (state == 1 && !isPlaying()) {
                    play();
                }
                break;
        }
    }

    /**
     * The callback is static, so any instance of this receiver forwards to the handler set by the
     * most recent registerActionsReceiver; before that, broadcasts are dropped.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        private static ActionCallback callback;

        static void setCallback(ActionCallback cb) {
            callback = cb;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null) {
                callback.onAction(intent.getAction(), intent.getIntExtra("state", -1));
            }
        }
    }

    interface ActionCallback {
        void onAction(String action, int state);
    }

    /**
     * Does nothing until the first track load has fetched the notification helper. Id 101 is the
     * one every post here uses, so one notification keeps being replaced. On API 31 and later a
     * refused foreground start is dropped without logging; other failures are logged.
     */
    public void startForegroundNotification() {
        if (notificationHelper != null) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    service.startForeground(101, notificationHelper.buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    service.startForeground(101, notificationHelper.buildNotification());
                }
            } catch (Exception ex) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !(ex instanceof ForegroundServiceStartNotAllowedException)) {
                    Logger.logError("PlayerManager.resumeMediaPlayer", ex);
                }
            }
        }
    }

    /**
     * A playlist with null items becomes a one-item list; otherwise the sound is passed to select.
     * Either way the current track is then loaded and prepared.
     */
    public void enqueue(SoundFile sound) {
        if (playlist.getItems() == null) {
            ArrayList<SoundFile> items = new ArrayList<>();
            items.add(sound);
            playlist.setItems(items);
        } else {
            playlist.select(sound);
        }
        initMediaPlayer();
    }

    /**
     * The new listener is told at once that the player is ready, whether or not a track is loaded.
     */
    public void setListener(PlayerListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onPlayerReady();
        }
    }

    /**
     * A second call while a timer runs is ignored. Ticks come every four seconds, so 30 minutes
     * gives 1,800,000 ms and about 450 ticks. Each tick during playback spends one coin and counts
     * an interval, and a balance below 15 releases playback early.
     */
    public void startSleepTimer(int minutes) {
        if (sleepTimerRunning) {
            return;
        }
        sleepTimerRunning = true;
        final long interval = 1000;
        final long mSec = minutes * 60 * interval;
        sleepTimer = new CountDownTimer(mSec, interval * 4) {
            @Override
            public void onTick(long milliseconds) {
                if(remainingTime == null){
                    remainingTime = new MutableLiveData<>();
                }
                remainingTime.postValue(milliseconds);
                if (isPlaying()) {
                    playedIntervals++;
                    CoinBalance.spendCoins(1);
                    int ENOUGH_COIN = 15;
                    if(ENOUGH_COIN > CoinBalance.getBalance()){
                        release();
                    }
                }
            }

            @Override
            public void onFinish() {
                sleepTimerRunning = false;
                release();
            }
        }.start();
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * logged here rather than passed on.
     */
    public void unregisterActionsReceiver() {
        if (service != null && receiver != null) {
            try {
                service.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                Logger.logError("PlayerManager.unregisterActionsReceiver", ex);
            }
        }
    }

    /**
     * Clearing the flag lets a new timer start afterwards. onFinish clears the flag itself, so the
     * release it triggers returns early here.
     */
    public void cancelSleepTimer() {
        if (!sleepTimerRunning) {
            return;
        }
        if (sleepTimer != null) {
            sleepTimerRunning = false;
            sleepTimer.cancel();
        }
    }

    public SoundFile getCurrentTrack() {
        return playlist.getCurrent();
    }

    public PlaylistManager getPlaylist() {
        return playlist;
    }

    public boolean hasMediaPlayer() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return hasMediaPlayer() && mediaPlayer.isPlaying();
    }

    /**
     * The state is published after the player pauses, so the session and the notification rebuilt
     * here take it from the live player.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        updatePlaybackState(1);
        // Detaches rather than removes, then reposts id 101 so the notification stays up with its
        // button switched to play.
        stopForegroundCompat(false);
        if(notificationHelper != null){
            if (notificationHelper.getNotificationManager() != null) {
                notificationHelper.getNotificationManager().notify(101, notificationHelper.buildNotification());
            }
        }
    }

    public void next() {
        playlist.next();
        initMediaPlayer();
    }

    /**
     * Unlike play, this neither takes the foreground nor requests focus except through
     * initMediaPlayer. While a track is still preparing, start is left to onPrepared.
     */
    public void playPause() {
        // State is 1 only when this call paused; a start, or a start left pending while preparing,
        // reports 0.
        int state = 0;
        if (isPlaying()) {
            mediaPlayer.pause();
            state = 1;
        } else {
            if (mediaPlayer == null) {
                // Loading a track sets preparing, so the start below is skipped and onPrepared
                // starts it.
                initMediaPlayer();
            }
            if (!preparing) {
                mediaPlayer.start();
            }
        }
        updatePlaybackState(state);
    }

    public void previous() {
        playlist.previous();
        initMediaPlayer();
    }

    public void registerActionsReceiver() {
        receiver = new NotificationReceiver();
        IntentFilter actionsFilter = new IntentFilter();
        actionsFilter.addAction("com.bratenix.dictionarylibrary.PREV");
        actionsFilter.addAction("com.bratenix.dictionarylibrary.PLAYPAUSE");
        actionsFilter.addAction("com.bratenix.dictionarylibrary.NEXT");
        actionsFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        actionsFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        actionsFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        actionsFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        NotificationReceiver.setCallback((action, state) -> handleMediaAction(action, state));

        // API 33 requires an export flag; as not exported, the receiver gets this app's own
        // actions and the system broadcasts in the filter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(receiver, actionsFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(receiver, actionsFilter);
        }
    }

    /**
     * Leaves the foreground and stops the service before freeing the player, then cancels any
     * sleep timer and credits listened minutes. The sleep timer, low coins and the service's
     * onDestroy all lead here.
     */
    public void release() {
        if (service != null) {
            stopForegroundCompat(true);
            service.stopSelf();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (listener != null) {
            listener.onSoundStopped();
        }
        cancelSleepTimer();
        // Integer division drops partial minutes: 44 ticks add 2 minutes, and the other 14 vanish
        // when the count resets.
        if(playedIntervals != 0){
            // timer ticks every four seconds, so fifteen ticks make one minute
            Prefs.setPlayingSoundMinutesForFB(Prefs.getPlayingSoundMinutesForFB() + (playedIntervals / 15));
            playedIntervals = 0;
        }
    }

    /**
     * Unlike playPause, this takes the foreground before starting. Any failure, including a
     * refused foreground start, abandons the whole attempt, so the player is neither created nor
     * started.
     */
    public void play() {
        if (!isPlaying()) {
            try {
                service.startForeground(101, notificationHelper.buildNotification());
                notificationHelper.updateNotification();
                if (mediaPlayer == null) {
                    initMediaPlayer();
                }
                if (!preparing) {
                    mediaPlayer.start();
                }
                updatePlaybackState(0);
            } catch (Exception ex) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !(ex instanceof ForegroundServiceStartNotAllowedException)) {
                    Logger.logError("PlayerManager.resumeMediaPlayer", ex);
                }
            }
        }
    }

    /**
     * Requires an existing player; the position is in milliseconds.
     */
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * The playlist is a shared singleton, so tracks set elsewhere are the ones this manager plays.
     */
    public PlayerManager(PlayerService service) {
        this.service = service;
        context = service.getApplicationContext();
        playlist = PlaylistManager.getInstance();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (listener != null) {
            listener.onSoundCleared();
        }
        // Pauses on the last track when repeat is off or an error occurred: with five items at
        // index 4, pause runs. Otherwise, or with no item list, next loads the following track.
        if ((!Prefs.canRepeatPlaylist() || errorOccurred)
                && playlist.getItems() != null && playlist.getIndex() == (playlist.getItems().size() - 1)) {
            pause();
        } else {
            next();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation ends if focus is held, otherwise once the focus
        // listener receives GAIN; only afterwards is the service moved to the foreground.
        preparing = false;
        if (audioFocusState == STATE_NO_FOCUS) {
            resumeAfterFocus = true;
        } else {
            mp.start();
            updatePlaybackState(0);
        }
        // The foreground is taken even when playback is still waiting for focus.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                service.startForeground(101, notificationHelper.buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(101, notificationHelper.buildNotification());
            }
        } catch (Exception ex) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !(ex instanceof ForegroundServiceStartNotAllowedException)) {
                Logger.logError("PlayerManager.resumeMediaPlayer", ex);
            }
        }
        if (listener != null) {
            listener.onSoundSelected(playlist.getCurrent());
        }
    }

}
