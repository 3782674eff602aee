/*
 * Immutable record of a cancellable continuation's outcome: the result plus an optional cancel
 * handler, onCancellation callback, idempotent-resume token and cancel cause. The mask constructor
 * and copyWithDefaults follow Kotlin's default-argument convention, where a set bit replaces the
 * passed argument with a default, either null or the original's field. notifyCancel calls back
 * into the given CancellableContinuationImpl, and equals, hashCode and toString cover all five
 * fields.
 */
package app.coroutine;

import kotlinx.coroutines.CancelHandler;
import kotlinx.coroutines.CancellableContinuationImpl;

final class CompletedContinuation {

   public final CancelHandler cancelHandler;

   /**
    * A non-null cause is what makes isCancelled return true.
    */
   public final Throwable cancelCause;

   public final Object idempotentResume;

   public final kotlin.jvm.functions.Function1 onCancellation;

   public final Object result;

   public CompletedContinuation(Object result, CancelHandler cancelHandler, kotlin.jvm.functions.Function1 onCancellation, Object idempotentResume, Throwable cancelCause) {
      this.result = result;
      this.cancelHandler = cancelHandler;
      this.onCancellation = onCancellation;
      this.idempotentResume = idempotentResume;
      this.cancelCause = cancelCause;
   }

   // Bits of mask mark the arguments that fall back to null.
   public CompletedContinuation(Object result, CancelHandler handler, kotlin.jvm.functions.Function1 onCancel, Object resume, Throwable cause, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
      // Bit 1 (result) is never tested here, so result always passes through. Example: mask 6
      // (2|4) nulls handler and onCancel, while resume and cause keep the passed values.
      this(result, (mask & 2) != 0 ? null : handler, (mask & 4) != 0 ? null : onCancel, (mask & 8) != 0 ? null : resume, (mask & 16) != 0 ? null : cause);
   }

   // Bits of mask mark the arguments taken from the original instead.
   public static CompletedContinuation copyWithDefaults(CompletedContinuation original, Object result, CancelHandler handler, kotlin.jvm.functions.Function1 onCancel, Object resume, Throwable cause, int mask, Object marker) {
      // Bits 1, 2, 4, 8 and 16 map to result, cancelHandler, onCancellation, idempotentResume and
      // cancelCause. Example: mask 17 takes result and cancelCause from original and the other
      // three from the arguments.
      if ((mask & 1) != 0) {
         result = original.result;
      }
      if ((mask & 2) != 0) {
         handler = original.cancelHandler;
      }
      CancelHandler chosenHandler = handler;
      if ((mask & 4) != 0) {
         onCancel = original.onCancellation;
      }
      kotlin.jvm.functions.Function1 chosenOnCancel = onCancel;
      if ((mask & 8) != 0) {
         resume = original.idempotentResume;
      }
      Object chosenResume = resume;
      if ((mask & 16) != 0) {
         cause = original.cancelCause;
      }
      // All fields are final, so the original stays unchanged and the caller gets a new instance.
      return original.copy(result, chosenHandler, chosenOnCancel, chosenResume, cause);
   }

   public final CompletedContinuation copy(Object result, CancelHandler cancelHandler, kotlin.jvm.functions.Function1 onCancellation, Object idempotentResume, Throwable cancelCause) {
      return new CompletedContinuation(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
   }

   public final boolean isCancelled() {
      return this.cancelCause != null;
   }

   /**
    * The handler runs before onCancellation, each only when set, and both get the same cause.
    */
   public final void notifyCancel(CancellableContinuationImpl continuation, Throwable cause) {
      CancelHandler handler = this.cancelHandler;
      if (handler != null) {
         continuation.callCancelHandler(handler, cause);
      }
      kotlin.jvm.functions.Function1 onCancel = this.onCancellation;
      if (onCancel != null) {
         continuation.callOnCancellation(onCancel, cause);
      }
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof CompletedContinuation)) {
         return false;
      }
      CompletedContinuation completedContinuation = (CompletedContinuation) other;
      // Intrinsics.areEqual treats two nulls as equal and otherwise defers to equals, so instances
      // with the same field values compare equal.
      if (!kotlin.jvm.internal.Intrinsics.areEqual(this.result, completedContinuation.result) || !kotlin.jvm.internal.Intrinsics.areEqual(this.cancelHandler, completedContinuation.cancelHandler) || !kotlin.jvm.internal.Intrinsics.areEqual(this.onCancellation, completedContinuation.onCancellation) || !kotlin.jvm.internal.Intrinsics.areEqual(this.idempotentResume, completedContinuation.idempotentResume) || !kotlin.jvm.internal.Intrinsics.areEqual(this.cancelCause, completedContinuation.cancelCause)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      Object obj = this.result;
      int causeHash = 0;
      // Classic 31-multiplier hash over the five fields in constructor-parameter order, with a
      // null field adding 0; five null fields give 0.
      int afterResult = (obj == null ? 0 : obj.hashCode()) * 31;
      CancelHandler handler = this.cancelHandler;
      int afterHandler = (afterResult + (handler == null ? 0 : handler.hashCode())) * 31;
      kotlin.jvm.functions.Function1 onCancel = this.onCancellation;
      int afterCancellation = (afterHandler + (onCancel == null ? 0 : onCancel.hashCode())) * 31;
      Object resume = this.idempotentResume;
      int afterResume = (afterCancellation + (resume == null ? 0 : resume.hashCode())) * 31;
      Throwable th = this.cancelCause;
      if (th != null) {
         causeHash = th.hashCode();
      }
      return afterResume + causeHash;
   }

   @Override
   public String toString() {
      return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ")";
   }
}
