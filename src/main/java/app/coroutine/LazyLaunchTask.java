package app.coroutine;

// Created inactive; the block only runs once the task is started.
final class LazyLaunchTask extends TaskCoroutine {
   private final k7.d_2 handle;

   public LazyLaunchTask(k7.g_2 parentContext, s7.p_2 block) {
      super(parentContext, false);
      this.handle = l7.b_2.a(block, this, this);
   }

   @Override
   protected void onStart() {
      i8.a_2.b(this.handle, this);
   }
}
