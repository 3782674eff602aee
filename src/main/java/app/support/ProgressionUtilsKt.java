/*
 * Computes the last value a stepped integer progression actually reaches, without going past its
 * end bound, with the same logic for int and long. A positive step moves end down onto the grid of
 * values start, start+step and so on. A negative step moves end up onto that grid. A zero step
 * throws. The private mod helpers turn Java's signed remainder into a value in [0, modulus), and
 * the difference helpers build on them.
 */
package app.support;

public abstract class ProgressionUtilsKt {
    /**
     * Gives (a - b) mod c in [0, c). Each operand is reduced first, so the subtraction stays
     * within (-c, c) and cannot overflow. Example: a=9, b=1, c=3 gives (0 - 1) mod 3 = 2.
     */
    private static final int differenceModulo(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    private static final long differenceModuloLong(long a, long b, long c) {
        return modLong(modLong(a, c) - modLong(b, c), c);
    }

    // Last value reached when stepping from start toward end
    public static final int progressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // When start >= end the progression has at most one element, so end is returned
            // unchanged.
            if (start < end) {
                // Example: start 1, end 9, step 3 subtracts 2, giving 7 (1, 4, 7); with end 10 the
                // difference is 0 and 10 is kept.
                end -= differenceModulo(end, start, step);
            }
        } else {
            // Only reached with step <= 0, so this is the zero-step case.
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                // Example: start 10, end 1, step -4: differenceModulo(10, 1, 4) = (2 - 1) mod 4 =
                // 1, so end becomes 2 (10, 6, 2).
                end += differenceModulo(start, end, -step);
            }
        }
        return end;
    }

    /**
     * Long counterpart of progressionLastElement, with the same rules and results.
     */
    public static final long progressionLastElementLong(long start, long end, long step) {
        if (step > 0L) {
            if (start < end) {
                end -= differenceModuloLong(end, start, step);
            }
        } else {
            if (step >= 0L) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                end += differenceModuloLong(start, end, -step);
            }
        }
        return end;
    }

    private static final int mod(int value, int modulus) {
        int remainder = value % modulus;
        // The % operator keeps the dividend's sign, for example -2 % 3 = -2, which is shifted to
        // 1. The modulus must be positive.
        return remainder >= 0 ? remainder : remainder + modulus;
    }

    private static final long modLong(long value, long modulus) {
        long remainder = value % modulus;
        return remainder >= 0 ? remainder : remainder + modulus;
    }
}
