/*
 * Empty interface that combines Kotlin's raw KCallable and Function types.
 */
package functional;

import kotlin.Function;
import kotlin.reflect.KCallable;

public interface ChainedFunction extends KCallable, Function
{
}
