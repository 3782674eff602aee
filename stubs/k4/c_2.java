// Stand-in for Google Mobile Ads' RewardedAd (not served here): b = load, which always reports,
// on the main looper, that no ad is there, so no reward is ever earned; c =
// setFullScreenContentCallback, d = show.
package k4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

import p3.g_2;
import p3.l_2;
import p3.m_2;

public abstract class c_2 {
    public static void b(Context context, String adUnitId, g_2 adRequest, d_2 loadCallback) {
        // adUnitId and adRequest are ignored here, unlike the library, which requests an ad with
        // them.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.a(new m_2()));
    }

    public abstract void c(l_2 callback);

    public abstract void d(Activity activity, OnUserEarnedRewardListener listener);
}
