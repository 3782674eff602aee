/*
 * Runs a supplied piece of work on a shared worker thread and hands its result to a callback
 * posted to the main looper, so the callback may touch views.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Runs work off the main thread and hands its result to a callback on the main thread.
 */
public class BackgroundTask {
    /**
     * Static and single-threaded: work from every BackgroundTask instance runs one item at a time,
     * in the order it was submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onResult(Object result);
    }

    public void execute(Supplier<?> work, Callback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Object result = work.get();
            mainHandler.post(() -> callback.onResult(result));
        });
    }
}
