/*
 * Owns a SavedStateRegistry for a SavedStateRegistryOwner and drives it through the owner's
 * lifecycle. performAttach must run while the owner is still INITIALIZED, and it registers a
 * Recreator and attaches the registry. performRestore attaches first if needed and refuses once
 * the owner has reached STARTED. performSave writes the registry into a bundle.
 */
package app.state;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateAttacher {
  public static final Factory factory = new Factory();
  private final SavedStateRegistryOwner owner;
  private final SavedStateRegistry controller;
  /**
   * Lets performRestore attach lazily when performAttach has not been called.
   */
  private boolean attached;

  public static final class Factory {
    private Factory() {
      super();
    }

    public final SavedStateAttacher create(SavedStateRegistryOwner owner) {
      // Throws when the owner is null.
      Intrinsics.checkNotNullParameter(owner, "owner");
      return new SavedStateAttacher(owner, (DefaultConstructorMarker)null);
    }
  }

  private SavedStateAttacher(SavedStateRegistryOwner owner) {
    super();
    this.owner = owner;
    this.controller = new SavedStateRegistry();
  }

  public final SavedStateRegistry getSavedStateRegistry() {
    return this.controller;
  }

  public final void performAttach() {
    Lifecycle lifecycle = this.owner.getLifecycle();
    if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
      String message = "Restarter must be created only during owner's initialization stage";
      throw new IllegalStateException(message.toString());
    } else {
      lifecycle.addObserver(new Recreator(this.owner));
      this.controller.performAttach$savedstate_release(lifecycle);
      this.attached = true;
    }
  }

  public final void performRestore(Bundle savedState) {
    if (!this.attached) {
      this.performAttach();
    }

    Lifecycle lifecycle = this.owner.getLifecycle();
    // Restoring is allowed only below STARTED, e.g. in INITIALIZED or CREATED.
    if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
      String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
      throw new IllegalStateException(message.toString());
    } else {
      this.controller.performRestore$savedstate_release(savedState);
    }
  }

  public final void performSave(Bundle outBundle) {
    Intrinsics.checkNotNullParameter(outBundle, "outBundle");
    this.controller.performSave(outBundle);
  }

  public static final SavedStateAttacher create(SavedStateRegistryOwner owner) {
    return factory.create(owner);
  }

  public SavedStateAttacher(SavedStateRegistryOwner owner, DefaultConstructorMarker $constructor_marker) {
    // The factory passes null for the marker; only the owner is kept.
    this(owner);
  }
}
