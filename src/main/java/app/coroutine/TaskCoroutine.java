/*
 * Provides a coroutine class whose result has type T, for work that returns a value.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

// kotlinx.coroutines' DeferredCoroutine (package-private there): a coroutine that yields a value.
class TaskCoroutine<T> extends AbstractCoroutine<T> {

   TaskCoroutine(CoroutineContext parentContext, boolean active) {
      // Attaches to the parent job; a false active creates it lazily.
      super(parentContext, true, active);
   }
}
