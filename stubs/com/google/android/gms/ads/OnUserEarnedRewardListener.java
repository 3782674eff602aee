// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (not served here).
package com.google.android.gms.ads;

import k4.b_2;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(b_2 rewardItem);
}
