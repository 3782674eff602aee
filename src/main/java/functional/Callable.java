/*
 * Marker interface that adds no members to Kotlin's raw KCallable.
 */
package functional;

import kotlin.reflect.KCallable;

public interface Callable extends KCallable 
{
}
