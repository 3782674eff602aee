package app.viewmodel;

import androidx.lifecycle.c0_2;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.e0_2;

import app.viewmodel.a_2;

import t7.l_2;

public final class ViewModelFactory implements d0_2.b_2 {
    private final InitializerEntry[] initializers;

    public ViewModelFactory(InitializerEntry... initializers) {
        l_2.e(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public c0_2 a(Class modelClass, a_2 extras) {
        c0_2 viewModel;
        l_2.e(modelClass, "modelClass");
        l_2.e(extras, "extras");
        c0_2 result = null;
        // There is no break, so every matching entry runs its initializer and the last match
        // decides the result.
        for (InitializerEntry initializerEntry : this.initializers) {
            if (l_2.a(initializerEntry.getClazz(), modelClass)) {
                Object created = initializerEntry.getInitializer().k(extras);
                // A result that is not a c0_2 becomes null and replaces any earlier match.
                if (created instanceof c0_2) {
                    viewModel = (c0_2) created;
                } else {
                    viewModel = null;
                }
                result = viewModel;
            }
        }
        if (result != null) {
            return result;
        }
        // Reached both when no entry matched and when the last match produced no c0_2.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }

    @Override
    public c0_2 b(Class modelClass) {
        return e0_2.a(this, modelClass);
    }
}
