// Stand-in for Google Mobile Ads' MobileAds (not served here): a = initialize, which has nothing
// to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here, unlike the library, which starts the SDK.
     */
    public static void a(Context context) {
    }
}
