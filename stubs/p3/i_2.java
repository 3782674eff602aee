// Stand-in for Google Mobile Ads' AdView (not served here): an empty view whose load (b = loadAd)
// always reports, on the main looper, that no ad is there.
package p3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class i_2 extends View {
    private d_2 adListener;

    public i_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(h_2 adSize) {
    }

    public void setAdListener(d_2 adListener) {
        this.adListener = adListener;
    }

    /**
     * No check that the ad size and unit id are set, unlike AdView, which throws
     * IllegalStateException.
     */
    public void b(g_2 adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.l(new m_2());
        });
    }
}
