/*
 * Provides a coroutine class whose result is Unit, for launching work that returns nothing.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

// kotlinx.coroutines' StandaloneCoroutine (package-private there): a coroutine that yields no value.
class ActionBar extends AbstractCoroutine<Unit> {

   ActionBar(CoroutineContext parentContext, boolean active) {
      // The middle true asks AbstractCoroutine to attach to the parent job; active false creates
      // it lazily, waiting to be started.
      super(parentContext, true, active);
   }
}
