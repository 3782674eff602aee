// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: a = onAdFailedToLoad, b = onAdLoaded.
package k4;

import p3.m_2;

public abstract class d_2 {
    public void a(m_2 error) {
    }

    public void b(Object ad) {
    }
}
