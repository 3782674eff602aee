/*
 * A two-argument callable over raw Kotlin types. asOperation returns it as a chainable Function2.
 */
package functional;

import kotlin.jvm.functions.Function2;

public interface BinaryOperation extends Callable, Function2
{
    public static interface Operation extends ChainedFunction, Function2
    {
        
    }

    public Operation asOperation();

    public Object apply(Object arg1,Object arg2);
}
