/*
 * onResult ignores any task that is not cancelled. For a cancelled task it checks under the lock
 * that a listener is set, then queues a SuccessTask that receives only this dispatcher, not the
 * task. The static accessors expose the lock and listener to other classes in the package.
 */
package app.dispatch;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Forwards only cancelled outcomes, and only while a callback is set; the callback runs later on
 * the executor.
 */
final class SuccessDispatcher implements app.dispatch.Listener {

    private final Object lock = new Object();
    private final Executor executor;
    private OnCanceledListener listener;

    public SuccessDispatcher(Executor executor, OnCanceledListener callback) {
        this.executor = executor;
        this.listener = callback;
    }

    @Override
    public final void onResult(Task result) {
        if (result.isCanceled()) {
            synchronized (lock) {
                // No listener means nothing is queued for this cancellation; queuing happens
                // outside the lock.
                if (this.listener == null) {
                    return;
                }
            }
            executor.execute(new SuccessTask(this));
        }
    }

    static Object lock(SuccessDispatcher dispatcher) {
        return dispatcher.lock;
    }

    static OnCanceledListener listener(SuccessDispatcher dispatcher) {
        return dispatcher.listener;
    }
}
