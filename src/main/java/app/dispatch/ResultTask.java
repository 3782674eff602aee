/*
 * Runs on the dispatcher's executor and passes the task to the dispatcher's OnCompleteListener. It
 * rereads the listener under the dispatcher's lock and skips the call if it is null by then.
 */
package app.dispatch;

import com.google.android.gms.tasks.Task;

final class ResultTask implements Runnable {

    final ResultDispatcher owner;
    final Task result;

    ResultTask(ResultDispatcher owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (ResultDispatcher.lock(owner)) {
            if (ResultDispatcher.listener(owner) != null) {
                ResultDispatcher.listener(owner).onComplete(result);
            }
        }
    }
}
