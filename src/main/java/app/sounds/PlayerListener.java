/*
 * Callbacks a player sends on readiness, track and play-state changes.
 */
package app.sounds;

public interface PlayerListener {

    void onPlayerReady();

    void onSoundSelected(SoundFile item);

    void onSoundStopped();

    void onSoundCleared();

    void onPlayStateChanged(int playStatus);
}
