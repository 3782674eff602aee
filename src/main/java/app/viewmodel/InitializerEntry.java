package app.viewmodel;

import s7.l_2;

/**
 * Pairs a model class with the initializer that ViewModelFactory runs when that class is
 * requested.
 */
public final class InitializerEntry {
    private final Class clazz;
    private final l_2 initializer;

    public InitializerEntry(Class clazz, l_2 initializer) {
        t7.l_2.e(clazz, "clazz");
        t7.l_2.e(initializer, "initializer");
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Class getClazz() {
        return this.clazz;
    }

    public final l_2 getInitializer() {
        return this.initializer;
    }
}
