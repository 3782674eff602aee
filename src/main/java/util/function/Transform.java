/*
 * A single-method contract that maps an untyped value to a result, given a Callable.
 */
package util.function;

import functional.Callable;

public interface Transform {

  Object apply(Object value, Callable callback);
}
