// Stand-in for Google Mobile Ads' AdSize (not served here): i = BANNER, 320 x 50 dp.
package p3;

import android.content.Context;

public class h_2 {
    /**
     * Only the height is kept here. The library's BANNER also has a width of 320.
     */
    public static final h_2 i = new h_2(50);

    private final int heightDp;

    private h_2(int heightDp) {
        this.heightDp = heightDp;
    }

    /** getHeightInPixels */
    public int b(Context context) {
        return (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
