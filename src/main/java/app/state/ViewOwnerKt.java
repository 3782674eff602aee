/*
 * Attaches a saved state owner to a view as a tag under ViewTagKeys.tagKey; a null view throws.
 */
package app.state;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewOwnerKt {
  public static final void setOwner(View view, SavedStateOwner owner) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    view.setTag(ViewTagKeys.tagKey, owner);
  }
}
