/*
 * Forwards every finished task to an OnCompleteListener on the given executor. onResult checks
 * under the lock that a listener is set and then queues a ResultTask. That task checks again,
 * under the same lock, just before calling the listener, and reaches both through the static
 * accessors.
 */
package app.dispatch;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class ResultDispatcher implements app.dispatch.Listener {

    private final Object lock = new Object();
    private final Executor executor;
    private OnCompleteListener listener;

    public ResultDispatcher(Executor executor, OnCompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onResult(Task result) {
        synchronized (lock) {
            // Without a listener nothing is queued; the executor call itself happens after the
            // lock is released.
            if (this.listener == null) {
                return;
            }
        }
        executor.execute(new ResultTask(this, result));
    }

    static Object lock(ResultDispatcher dispatcher) {
        return dispatcher.lock;
    }

    static OnCompleteListener listener(ResultDispatcher dispatcher) {
        return dispatcher.listener;
    }
}
