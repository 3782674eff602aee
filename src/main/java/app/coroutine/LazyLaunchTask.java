/*
 * Keeps the block's continuation prepared but unstarted, built with this task as both receiver and
 * completion; onStart hands it to startCoroutineCancellable, and the block runs from there.
 */
package app.coroutine;

// Created inactive; the block only runs once the task is started.
final class LazyLaunchTask extends TaskCoroutine {
   private final kotlin.coroutines.Continuation handle;

   public LazyLaunchTask(kotlin.coroutines.CoroutineContext parentContext, kotlin.jvm.functions.Function2 block) {
      super(parentContext, false);
      this.handle = kotlin.coroutines.intrinsics.IntrinsicsKt.createCoroutineUnintercepted(block, this, this);
   }

   @Override
   protected void onStart() {
      kotlinx.coroutines.intrinsics.CancellableKt.startCoroutineCancellable(this.handle, this);
   }
}
