// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: a = onAdFailedToLoad, b = onAdLoaded.
package c4;

import p3.m_2;

public abstract class b_2 {
    public void a(m_2 error) {
    }

    public void b(Object ad) {
    }
}
