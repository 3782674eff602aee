/*
 * Receives the outcome of the call made in StarsDialog.watchRewardedAd and dismisses the dialog in
 * both cases. When a gets its p3.m_2, the dialog's stored ad is dropped, the progress bar is
 * hidden and the rewardFail toast is shown. When b gets a result, it is cast to k4.c_2, stored on
 * the dialog, given a RewardAdListener, and passed to d together with the activity and a reward
 * lambda.
 */
package app.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.core.Strings;

class RewardAdCallback extends k4.d_2
{
    final StarsDialog dialog;
    final ProgressBar bar;
    final Activity activity;
    final StarsDialog.RewardListener listener;

    RewardAdCallback(StarsDialog dialog, ProgressBar bar, Activity activity, StarsDialog.RewardListener listener) {
        this.dialog = dialog;
        this.bar = bar;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The reward item is ignored, so the listener always receives a fixed 1000.
     */
    private static void notifyReward(StarsDialog.RewardListener listener, k4.b_2 rewardItem) {
        listener.onRewarded(1000);
    }

    @Override
    public void a(p3.m_2 loadAdError) {
        dialog.rewardedAd = null;
        bar.setVisibility(View.GONE);
        Toast.makeText(dialog.context, Strings.get(dialog.context, "rewardFail"), Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }

    @Override
    public void b(Object o) {
        onAdLoaded((k4.c_2) o);
    }

    public void onAdLoaded(k4.c_2 rewardedAd) {
        dialog.rewardedAd = rewardedAd;
        dialog.rewardedAd.c(new RewardAdListener(this));

        if (dialog.rewardedAd != null) {
            dialog.rewardedAd.d(activity, rewardItem -> notifyReward(listener, rewardItem));
        } else {
            Toast.makeText(dialog.context, "The rewarded ad wasn't ready yet. Please try later.", Toast.LENGTH_LONG).show();
        }

        bar.setVisibility(View.GONE);
        dialog.dismiss();
    }
}
