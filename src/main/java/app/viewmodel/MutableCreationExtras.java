/*
 * Extras that can be changed after construction. Construction copies every entry from another
 * a_2's a() into this instance's a(), and set adds or replaces a single entry by key.
 */
package app.viewmodel;

import app.viewmodel.a_2;

import t7.g_2;
import t7.l_2;

public final class MutableCreationExtras extends a_2 {
    public MutableCreationExtras() {
        // Passes mask 1, so the default extras are copied.
        this(null, 1, null);
    }

    public final void set(a_2.b_2 key, Object value) {
        l_2.e(key, "key");
        a().put(key, value);
    }

    public MutableCreationExtras(a_2 initialExtras) {
        l_2.e(initialExtras, "initialExtras");
        a().putAll(initialExtras.a());
    }

    // Bit 0 of the mask selects the empty default extras
    public MutableCreationExtras(a_2 initialExtras, int mask, g_2 marker) {
        this((mask & 1) != 0 ? a_2.a_3.b : initialExtras);
    }
}
