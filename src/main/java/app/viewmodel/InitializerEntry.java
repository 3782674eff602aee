/*
 * Immutable pair of a Java class and the function that creates its ViewModel from creation extras.
 * Both values are checked non-null at construction.
 */
package app.viewmodel;

import kotlin.jvm.functions.Function1;

public final class InitializerEntry {
    private final Class clazz;
    private final Function1 initializer;

    public InitializerEntry(Class clazz, Function1 initializer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clazz, "clazz");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Class getClazz() {
        return this.clazz;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
