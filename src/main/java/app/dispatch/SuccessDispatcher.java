package app.dispatch;

import java.util.concurrent.Executor;

/**
 * Forwards only successful outcomes, and only while a callback is set; the callback runs later on
 * the executor.
 */
final class SuccessDispatcher implements app.dispatch.Listener {

    private final Object lock = new Object();
    private final Executor executor;
    private ResultCallback listener;

    public SuccessDispatcher(Executor executor, ResultCallback callback) {
        this.executor = executor;
        this.listener = callback;
    }

    @Override
    public final void onResult(Outcome result) {
        if (result.isSuccess()) {
            // The lock only guards reading the callback here; the task checks it again when it
            // runs, so it may still find none.
            synchronized (lock) {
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

    static ResultCallback listener(SuccessDispatcher dispatcher) {
        return dispatcher.listener;
    }
}
