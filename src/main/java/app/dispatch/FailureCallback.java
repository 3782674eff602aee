/*
 * Holds a failure listener and its own lock object, and exposes both through static accessors for
 * the task that calls the listener.
 */
package app.dispatch;

import com.google.android.gms.tasks.OnFailureListener;

// play-services-tasks' internal failure listener holder (package-private there): the listener
// that FailureTask calls, and the lock it calls it under.
final class FailureCallback {

    private final Object lock = new Object();
    /**
     * Not final, but nothing shown here changes it after construction.
     */
    private OnFailureListener listener;

    FailureCallback(OnFailureListener listener) {
        this.listener = listener;
    }

    static Object lock(FailureCallback callback) {
        return callback.lock;
    }

    static OnFailureListener listener(FailureCallback callback) {
        return callback.listener;
    }
}
