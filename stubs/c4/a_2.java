// Stand-in for Google Mobile Ads' InterstitialAd (not served here): b = load, which always
// reports, on the main looper, that no ad is there; c = setFullScreenContentCallback, e = show.
package c4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import p3.g_2;
import p3.l_2;
import p3.m_2;

public abstract class a_2 {
    public static void b(Context context, String adUnitId, g_2 adRequest, b_2 loadCallback) {
        // adUnitId and adRequest are ignored here, though the library loads from them.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.a(new m_2()));
    }

    public abstract void c(l_2 callback);

    public abstract void e(Activity activity);
}
