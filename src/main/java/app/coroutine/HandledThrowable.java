/*
 * Pairs a Throwable with a handled flag that moves from 0 to 1 at most once, atomically, through a
 * field updater on the volatile int; markHandled reports whether this call made the change.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class HandledThrowable {
   private static final AtomicIntegerFieldUpdater handledUpdater = AtomicIntegerFieldUpdater.newUpdater(HandledThrowable.class, "_handled");
   public final Throwable exception;
   private volatile int _handled;

   public final boolean isHandled() {
      return handledUpdater.get(this) != 0;
   }

   public HandledThrowable(Throwable exception, boolean handled) {
      this.exception = exception;
      this._handled = handled ? 1 : 0;
   }

   // Bit 2 of mask makes handled fall back to false.
   public HandledThrowable(Throwable th, boolean handled, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this(th, (mask & 2) != 0 ? false : handled);
   }

   public final boolean markHandled() {
      // Returns false when the flag is already 1, so only one caller can win.
      return handledUpdater.compareAndSet(this, 0, 1);
   }

   @Override
   public String toString() {
      return kotlinx.coroutines.DebugStringsKt.getClassSimpleName(this) + "[" + this.exception + "]";
   }
}
