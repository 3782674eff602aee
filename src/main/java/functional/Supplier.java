/*
 * Zero-argument callable that also is Kotlin's Function0; get returns the value.
 */
package functional;

import kotlin.jvm.functions.Function0;

public interface Supplier extends Callable, Function0
{
    public Object get();
}
