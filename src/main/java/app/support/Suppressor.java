/*
 * Calls Throwable.addSuppressed through reflection. The Method is looked up once, in a nested
 * holder class whose static initializer the JVM runs on first access to its fields. If no matching
 * method is found, addSuppressed does nothing. Any throwable raised inside addSuppressed,
 * including a failed null check, is rethrown unchanged and unchecked through sneakyThrow.
 * newRandom returns a new kotlin FallbackThreadLocalRandom on each call.
 */
package app.support;

import kotlin.collections.ArraysKt;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public class Suppressor {

    /**
     * Both arguments must be non-null. If the target method throws, Method.invoke wraps that
     * exception in InvocationTargetException, and the wrapper is what propagates.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = ReflectionCache.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns. Writing the call as a throw tells the compiler that this
            // branch ends here.
            throw sneakyThrow(thrown);
        }
    }

    public kotlin.random.Random newRandom() {
        return new kotlin.random.FallbackThreadLocalRandom();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable propagates without
        // wrapping, even a checked one that is not declared.
        throw (T) thrown;
    }

    /**
     * Holds the reflective lookups for Throwable. getMethods lists the public methods, inherited
     * ones included.
     */
    private static final class ReflectionCache {
        public static final ReflectionCache instance = new ReflectionCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method[] methodArr = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methodArr, "throwableMethods");
            int length = methodArr.length;
            int i = 0;
            Method method;
            Method method2;
            // Searches for addSuppressed with exactly one parameter of type Throwable. If the loop
            // runs out, method2 is null. method is reset to null on each pass so that it starts
            // the getSuppressed search as null.
            while (true) {
                method = null;
                if (i >= length) {
                    method2 = null;
                    break;
                }
                method2 = methodArr[i];
                if (Intrinsics.areEqual(method2.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method2.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = method2;
            // getSuppressed is matched by name only. The first match wins, and the result stays
            // null if there is none.
            for (Method method3 : methodArr) {
                if (Intrinsics.areEqual(method3.getName(), "getSuppressed")) {
                    method = method3;
                    break;
                }
            }
            getSuppressedMethod = method;
        }
    }
}
