package app.viewmodel;

import androidx.lifecycle.d0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import s7.l_2;

import functional.b_2;

public final class InitializerBuilder {
    private final List initializers = new ArrayList();

    public final void addInitializer(b_2 clazz, l_2 initializer) {
        t7.l_2.e(clazz, "clazz");
        t7.l_2.e(initializer, "initializer");
        List list = this.initializers;
        list.add(new InitializerEntry(r7.a_2.a(clazz), initializer));
    }

    public final d0_2.b_2 build() {
        Collection collection = this.initializers;
        // The factory gets a copy of the list, so initializers added after build are absent from
        // it; registration order is kept.
        InitializerEntry[] initializerEntryArr = (InitializerEntry[]) collection.toArray(new InitializerEntry[0]);
        return new ViewModelFactory(Arrays.copyOf(initializerEntryArr, initializerEntryArr.length));
    }
}
