/*
 * Plays the right or wrong answer sound through a SoundPool built on first need, and vibrates on
 * wrong answers; each of these has its own setting. prepare builds the pool only once, play calls
 * it when needed, and release frees the pool so that a later play builds it again.
 */
package app.listeners;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.config.R;
import app.core.Prefs;

/**
 * The short right/wrong sound after an answer, when sound is on in the settings; a wrong answer
 * also vibrates when vibration is on.
 */
public class FeedbackSound {
    private final Context context;
    private SoundPool soundPool;
    private int correctSound;
    private int wrongSound;

    public FeedbackSound(Context context) {
        this.context = context;
    }

    /**
     * Loads both sounds; play calls this itself when they are not loaded.
     */
    public void prepare() {
        if (soundPool != null) return;
        // Up to two streams can play at once, with game usage attributes.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        correctSound = soundPool.load(context, R.raw.feedback_correct, 1);
        wrongSound = soundPool.load(context, R.raw.feedback_wrong, 1);
    }

    public void play(boolean correct) {
        // Vibration is checked before the sound setting, so a wrong answer still vibrates when
        // sound is off.
        if (!correct && Prefs.canVibrate()) vibrate();
        if (!Prefs.canPlaySound()) return;
        prepare();
        // Plays at full volume on both channels, with priority 1, no loop and normal rate.
        soundPool.play(correct ? correctSound : wrongSound, 1f, 1f, 1, 0, 1f);
    }

    public void release() {
        if (soundPool == null) return;
        soundPool.release();
        soundPool = null;
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // API 26 and later take a VibrationEffect, while older versions use the millisecond
        // overload; both vibrate for 150 ms.
        if (Build.VERSION.SDK_INT >= 26) vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        else vibrator.vibrate(150);
    }
}
