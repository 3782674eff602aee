/*
 * Extends MessageDialog to tell the user more stars are needed and to offer a video ad, plus an
 * optional button that reopens the calling activity's class with the pageId and optionsId extras.
 * Pressing OK disables both buttons, shows a spinner and hands a new RewardAdCallback to k4.c_2.b.
 * That callback and its RewardAdListener write the package-private rewardedAd field and close the
 * dialog, and the RewardListener passed in here is the one that receives the reward amount.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.icons.IconLabelButton;

public class StarsDialog extends MessageDialog {

    public interface RewardListener
    {
        void onRewarded(int rewardAmount);
    }

    /**
     * Package-private so that RewardAdCallback and RewardAdListener can store and clear it. It is
     * null until the first result arrives.
     */
    k4.c_2 rewardedAd;

    public StarsDialog(Activity activity, int neededStars, RewardListener listener)
    {
        this(activity, neededStars, true, listener);
    }

    public StarsDialog(Activity activity, int neededStars, boolean showButtonUpgrade, RewardListener listener)
    {
        super(activity.getApplicationContext());

        // With neededStars 0 the title is empty and the count line is left out. With 50, the
        // message is the neededStars text, a space, "50" and two line breaks, followed by the
        // general message and then the tab-indented watchAds line marked with *.
        String title = neededStars == 0 ? "" : Strings.get(context, "inadequateStarsTitle");
        String message = (neededStars != 0 ? Strings.get(context, "neededStars") + " " + neededStars + "\n\n" : "") + Strings.get(context, "inadequateStarsMessage") + "\n\n\t\t*" + Strings.get(context, "watchAds");

        setTitle(title);
        setMessage(message);
        setOkIcon(Icon.Play);
        setOkText(Strings.get(context, "showVideoAd"));

        if (showButtonUpgrade)
        {
            int margin = Dimens.dpToPx(context, 10f);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.weight = 1f;
            linearParams.setMargins(margin, margin, margin, margin * 2);
            IconLabelButton btnUpgrademarket = new IconLabelButton(context);
            btnUpgrademarket.setBackColor(ThemeColors.WHITE);
            btnUpgrademarket.setFontColor(ThemeColors.getThemeColor());
            btnUpgrademarket.setText(Strings.get(context, "preUpg"));
            btnUpgrademarket.setSymbol(Icon.MarketBasket);
            btnUpgrademarket.setLayoutParams(linearParams);

            btnUpgrademarket.setOnClickListener((view) -> openUpgrade(activity, view));

            content.addView(btnUpgrademarket);
        }

        okButton.setOnClickListener((view) -> watchRewardedAd(activity, listener, view));
    }

    private void openUpgrade(Activity activity, View view)
    {
        // The Intent targets the activity's own class, so the same kind of screen is opened again
        // with pageId 32 and optionsId 0.
        Intent intent = new Intent(context, activity.getClass());
        int goToIdONgoogleStore = 32;

        intent.putExtra("pageId", goToIdONgoogleStore);
        intent.putExtra("optionsId", 0);
        activity.startActivity(intent);
    }

    private void watchRewardedAd(Activity activity, RewardListener ofListener, View view)
    {
        // Each call adds a new bar to content. Disabling both buttons below keeps a second press
        // from stacking another one.
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(ThemeColors.WHITE, ThemeColors.DEFAULT_BACK_COLOR));
        content.addView(progressBar);

        okButton.setEnabled(false);
        cancelButton.setEnabled(false);

        progressBar.setVisibility(View.VISIBLE);

        p3.g_2 adRequest = new p3.g_2.a_2().g();

        k4.c_2.b(activity, AdScaffold.getAdConfig().getRewardedAdUnitId(), adRequest, new RewardAdCallback(
                StarsDialog.this,
                progressBar,
                activity,
                ofListener)
        );
    }
}
