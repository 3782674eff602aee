package functional;

import base.Step;

/**
 * Joins Func and Step into one type, so a single object can be used wherever either is expected.
 */
public interface ChainedFunction extends Func, Step
{
}
