/*
 * Creates ViewModels by scanning the initializer entries for every entry whose class equals the
 * requested class and calling its function with the creation extras. All matching entries run in
 * order, and the last result is kept. If no usable ViewModel results, the factory throws.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final InitializerEntry[] initializers;

    public ViewModelFactory(InitializerEntry... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModel viewModel;
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel result = null;
        // Matching uses class equality, so an entry for a supertype does not serve a subclass.
        // Every matching entry's initializer runs, even when a later entry also matches.
        for (InitializerEntry initializerEntry : this.initializers) {
            if (Intrinsics.areEqual(initializerEntry.getClazz(), modelClass)) {
                Object created = initializerEntry.getInitializer().invoke(extras);
                // A result that is not a ViewModel becomes null and replaces any earlier match.
                if (created instanceof ViewModel) {
                    viewModel = (ViewModel) created;
                } else {
                    viewModel = null;
                }
                result = viewModel;
            }
        }
        if (result != null) {
            return result;
        }
        // Reached both when no entry matched and when the last match produced no ViewModel.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }

    /**
     * Delegates to the default implementation in ViewModelProvider.Factory.
     */
    @Override
    public ViewModel create(Class modelClass) {
        return ViewModelProvider.Factory.super.create(modelClass);
    }
}
