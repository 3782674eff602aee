/*
 * A Runnable that hands a task's exception to a FailureCallback's listener. Both the null check
 * and the call happen while holding the lock the callback exposes.
 */
package app.dispatch;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

final class FailureTask implements Runnable {

    final FailureCallback owner;
    final Task result;

    FailureTask(FailureCallback owner, Task result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (FailureCallback.lock(owner)) {
            if (FailureCallback.listener(owner) != null) {
                // checkNotNull throws if the task has no exception, so this runnable fits only
                // tasks that ended with one.
                FailureCallback.listener(owner).onFailure(Preconditions.checkNotNull(result.getException()));
            }
        }
    }
}
