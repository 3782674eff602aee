/*
 * Collects pairs of a Kotlin class and an initializer function, then builds a ViewModelFactory
 * from them. addInitializer converts each KClass to its Java class. build copies the list into an
 * array in insertion order, so initializers added later do not reach a factory that is already
 * built.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.reflect.KClass;

public final class InitializerBuilder {
    /**
     * Duplicate classes are allowed; the factory uses the last matching entry.
     */
    private final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clazz, "clazz");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        List list = this.initializers;
        list.add(new InitializerEntry(kotlin.jvm.JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        Collection collection = this.initializers;
        InitializerEntry[] initializerEntryArr = (InitializerEntry[]) collection.toArray(new InitializerEntry[0]);
        return new ViewModelFactory(Arrays.copyOf(initializerEntryArr, initializerEntryArr.length));
    }
}
