/*
 * Clears the StarsDialog's stored rewardedAd in b, c and e, and c also shows the rewardFail toast.
 * It reaches the dialog through the RewardAdCallback that attached it in onAdLoaded.
 */
package app.popup;

import android.widget.Toast;

import app.core.Strings;

class RewardAdListener extends p3.l_2
{
    final RewardAdCallback callback;

    RewardAdListener(RewardAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void b() {
        callback.dialog.rewardedAd = null;
    }

    @Override
    public void c(p3.b_2 adError) {
        Toast.makeText(callback.dialog.context, Strings.get(callback.dialog.context, "rewardFail"), Toast.LENGTH_LONG).show();
        callback.dialog.rewardedAd = null;
    }

    @Override
    public void e() {
        callback.dialog.rewardedAd = null;
    }
}
