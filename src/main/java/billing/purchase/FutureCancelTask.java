/*
 * Lets a Future be given a timeout. Running this task acts on the Future only while it is still
 * neither done nor cancelled, and runs the optional callback only in that case.
 */
package billing.purchase;

import java.util.concurrent.Future;

public final class FutureCancelTask implements Runnable {

  public final Future future;
  public final Runnable timeoutCallback;

  public FutureCancelTask(Future future, Runnable timeoutCallback) {
    this.future = future;
    this.timeoutCallback = timeoutCallback;
  }

  // Cancels the future if it is still running, then runs the timeout callback.
  @Override
  public final void run() {
    Future futureInstance = this.future;
    if (!futureInstance.isDone() && !futureInstance.isCancelled()) {
      Runnable runnable = this.timeoutCallback;
      // cancel(true) asks for the running thread to be interrupted. If the future already
      // finished, nothing here runs and the callback is skipped.
      futureInstance.cancel(true);
      com.google.android.gms.internal.play_billing.zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
      if (runnable != null) {
        runnable.run();
      }
    }

  }
}
