package functional;

import functions.Source;

/**
 * A Callable that also serves as a Source and produces a value from no arguments.
 */
public interface Supplier extends Callable, Source
{
    /**
     * Takes no input. Each call returns an Object that the caller must cast.
     */
    public Object get();
}
