package app.dispatch;

import java.util.concurrent.Executor;

/**
 * Forwards every outcome, successful or not, to the sink through the executor.
 */
final class ResultDispatcher implements app.dispatch.Listener {

    private final Object lock = new Object();
    private final Executor executor;
    private ResultSink listener;

    public ResultDispatcher(Executor executor, ResultSink listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onResult(Outcome result) {
        // Returns without scheduling anything when no sink is set; the task checks again before
        // delivering.
        synchronized (lock) {
            if (this.listener == null) {
                return;
            }
        }
        executor.execute(new ResultTask(this, result));
    }

    static Object lock(ResultDispatcher dispatcher) {
        return dispatcher.lock;
    }

    static ResultSink listener(ResultDispatcher dispatcher) {
        return dispatcher.listener;
    }
}
