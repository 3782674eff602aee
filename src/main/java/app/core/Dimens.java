/*
 * Converts dp to pixels with a display density cached from the first Context. The result is
 * truncated, so 0.9 dp at density 1.0 gives 0.
 */
package app.core;

import android.content.Context;

public abstract class Dimens {
    private static float density;

    public static int dpToPx(Context context, float dp) {
        if (density == 0) density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
