/*
 * Shows a rounded, theme-colored card, centered vertically in a PopupOverlay, with a headline, a
 * detail line and two stacked buttons. The Class passed to the constructor is captured by the
 * upgrade button's lambda and later becomes the target of an Intent that carries the pageId and
 * optionsId extras. The leave button finishes the hosting activity. Every size is derived from two
 * values, margin (10dp) and elevation (5dp), which the constructor converts to pixels once.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.PopupOverlay;
import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconLabelButton;

public class PremiumUpgradeDialog extends PopupOverlay
{
    /**
     * The parameter named context is a Class, not the inherited this.context that builds the
     * views, and only openPage uses it.
     */
    public PremiumUpgradeDialog(Activity activity, Class context)
    {
        super(activity);

        // margin serves as both the card's corner radius and its outer spacing, and elevation
        // serves as both the shadow depth and the smaller inner spacing.
        final int margin = Dimens.dpToPx(this.context, 10f);
        final int elevation = Dimens.dpToPx(this.context, 5f);
        final int themeColor = ThemeColors.getThemeColor();
        final int fontColor = ThemeColors.WHITE;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(themeColor);
        gradientDrawable.setCornerRadius(margin);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width with 10dp side margins keeps the card inset from both edges of the
        // overlay.
        rParams.setMargins(margin, 0, margin, 0);
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout pnSubPanel = new LinearLayout(this.context);
        pnSubPanel.setOrientation(LinearLayout.VERTICAL);
        pnSubPanel.setBackground(gradientDrawable);
        pnSubPanel.setLayoutParams(rParams);
        pnSubPanel.setElevation(elevation);

        addView(pnSubPanel);

        //  Message
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_HORIZONTAL;
        lParams.setMargins(margin, margin, margin, elevation);

        TextView lblMessage = new TextView(this.context);
        lblMessage.setTextColor(fontColor);
        lblMessage.setTextSize(21f);
        lblMessage.setLayoutParams(lParams);
        lblMessage.setText(Strings.get(this.context, "premiumFeature"));

        pnSubPanel.addView(lblMessage);

        //  detail text
        TextView lblPreUpg = new TextView(this.context);
        lblPreUpg.setTextColor(fontColor);
        lblPreUpg.setTextSize(17f);
        // Left padding is margin + elevation, e.g. 10dp + 5dp = 15dp, against 5dp on the other
        // three sides.
        lblPreUpg.setPadding(margin + elevation, elevation, elevation, elevation);
        lblPreUpg.setText(Strings.get(this.context, "wannaPreUpg"));

        pnSubPanel.addView(lblPreUpg);

        //  Buttons
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both buttons reuse this single LayoutParams object, each with weight 1 against the
        // button panel's weightSum of 2.
        linearParams.weight = 1f;
        linearParams.setMargins(elevation, margin, elevation, margin);

        //      Upgrade Button
        IconLabelButton btnUpgrademarket = new IconLabelButton(this.context);
        btnUpgrademarket.setBackColor(ThemeColors.WHITE);
        btnUpgrademarket.setFontColor(themeColor);
        btnUpgrademarket.setText(Strings.get(this.context, "preUpg"));
        btnUpgrademarket.setSymbol(Icon.MarketBasket);
        btnUpgrademarket.setLayoutParams(linearParams);
        btnUpgrademarket.setOnClickListener((view) -> this.openPage(context, view));

        //      Leave Button
        IconLabelButton btnLeave = new IconLabelButton(this.context);
        btnLeave.setFontColor(themeColor);
        btnLeave.setBackColor(fontColor);
        btnLeave.setText(Strings.get(this.context, "leave"));
        btnLeave.setSymbol(Icon.LogOut);
        btnLeave.setLayoutParams(linearParams);
        btnLeave.setOnClickListener(this::leaveApp);

        //          sub control panel
        LinearLayout.LayoutParams subPanelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subPanelParams.setMargins(elevation, margin, elevation, margin);

        LinearLayout pnButtons = new LinearLayout(this.context);
        pnButtons.setOrientation(LinearLayout.VERTICAL);
        pnButtons.setLayoutParams(subPanelParams);
        pnButtons.setWeightSum(2f);
        // Leave is added first, so in the vertical panel it sits above the upgrade button.
        pnButtons.addView(btnLeave);
        pnButtons.addView(btnUpgrademarket);

        pnSubPanel.addView(pnButtons);
    }

    /**
     * The Class parameter shadows the inherited context field. The Intent is built from
     * this.context, targets the given Class, carries pageId 32 and optionsId 0, and is started
     * from the stored activity.
     */
    private void openPage(Class context, View view)
    {
        Intent intent = new Intent(this.context, context);
        int goToIdONgoogleStore = 32;

        intent.putExtra("pageId", goToIdONgoogleStore);
        intent.putExtra("optionsId", 0);

        activity.startActivity(intent);
    }

    private void leaveApp(View view)
    {
        activity.finish();
    }
}
