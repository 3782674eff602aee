/*
 * Runs a repeating Runnable on a main-looper handler and calls the listener with
 * SystemClock.elapsedRealtime at each tick. The first tick comes one interval after start.
 */
package app.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls its listener on the main thread every interval until stopped.
 */
public class TickTimer {
    public interface TickListener {
        void onTick(long time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks removes exactly the posts this timer made.
     */
    private final Runnable tick = this::tick;
    /**
     * In milliseconds; a new value applies from the next post.
     */
    private long interval = 1000;
    private TickListener listener;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing first makes a second start restart the wait instead of doubling the ticks.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        // Rescheduled before the listener runs, so a listener that calls stop also cancels the
        // next tick.
        handler.postDelayed(tick, interval);
        if (listener != null) listener.onTick(SystemClock.elapsedRealtime());
    }
}
