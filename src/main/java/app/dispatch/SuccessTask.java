/*
 * Runnable that calls onCanceled on its owner's listener when one is set.
 */
package app.dispatch;

// play-services-tasks' internal runnable (package-private there) that runs a SuccessDispatcher's
// callback on the executor thread.
final class SuccessTask implements Runnable {

    final SuccessDispatcher owner;

    SuccessTask(SuccessDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The listener is read twice inside the owner's lock, and onCanceled is called only when
        // it is non-null.
        synchronized (SuccessDispatcher.lock(owner)) {
            if (SuccessDispatcher.listener(owner) != null) {
                SuccessDispatcher.listener(owner).onCanceled();
            }
        }
    }
}
