package app.dispatch;

/**
 * Delivers a failed outcome's exception to the owner's listener.
 */
final class FailureTask implements Runnable {

    final FailureCallback owner;
    final Outcome result;

    FailureTask(FailureCallback owner, Outcome result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (FailureCallback.lock(owner)) {
            if (FailureCallback.listener(owner) != null) {
                // The outcome must carry an exception here; a missing one is rejected by the check
                // instead of being passed on.
                FailureCallback.listener(owner).onFailure(app.common.Checks.requireNonNull(result.getException()));
            }
        }
    }
}
