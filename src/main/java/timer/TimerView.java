/*
 * Shows a clock glyph and the elapsed time, refreshed by a Runnable that reposts itself every
 * second while the timer runs. The time runs from startTime to now or to stopTime, so the label
 * and getElapsedTime agree in either state.
 */
package timer;

import android.content.Context;
import android.os.SystemClock;

import com.bratenix.eflatoolkit.common.SymbolLabel;

import app.icons.Icon;
import util.ClockUtil;

/**
 * Clock label that counts the seconds since start() as "mm:ss"; stop() freezes the time.
 */
public class TimerView extends SymbolLabel {
    private long startTime = SystemClock.elapsedRealtime();
    /**
     * This equals startTime until the first stop, so a timer that was never started reads 00:00.
     */
    private long stopTime = startTime;
    private boolean running = false;
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the pending tick.
     */
    private final Runnable tick = this::tick;

    public TimerView(Context context) {
        super(context);
        setSymbol(Icon.Clock);
        setText(getElapsedTime().toString());
    }

    /**
     * Starts again from 00:00, also while running.
     */
    public void start() {
        // The pending tick is cancelled first; otherwise a restart would leave two reposting
        // chains running.
        removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        running = true;
        tick();
    }

    public void stop() {
        // Stopping twice keeps the first stop time.
        if (!running) return;
        stopTime = SystemClock.elapsedRealtime();
        running = false;
        removeCallbacks(tick);
        setText(getElapsedTime().toString());
    }

    public ClockUtil getElapsedTime() {
        long end = running ? SystemClock.elapsedRealtime() : stopTime;
        // Whole seconds, rounded down: 1999 ms reads as 1.
        return ClockUtil.of((end - startTime) / 1000);
    }

    private void tick() {
        setText(getElapsedTime().toString());
        postDelayed(tick, 1000);
    }
}
