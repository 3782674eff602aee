/*
 * Shows an overlay warning about ad consent that offers a help link, the consent form, an upgrade
 * screen and a way to leave. The constructor builds the panel and wires each button to a private
 * handler. Attaching sets the static warningShowing flag and records RatingDialog's running count
 * in Prefs, and dismissing clears the flag. After the consent form, the overlay is dismissed only
 * if ConsentStatus then reports valid consent; the leave button finishes the hosting activity.
 */
package app.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import p5.e_2;

import app.core.ConsentManager;
import app.core.ConsentStatus;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.RatingDialog;
import app.icons.Icon;
import app.icons.IconLabelButton;

public class ConsentWarningView extends PopupOverlay {

    /**
     * Static, so it is shared by all instances: it is true from a successful attachTo until
     * dismiss.
     */
    public static boolean warningShowing = false;

    protected final TextView titleView;
    protected final TextView messageView;

    protected final LinearLayout panel;

    private final String helpUrl = "https://www.youtube.com/watch?v=-4VVQArfKfU";

    public ConsentWarningView(Activity activity, Class upgradeActivityClass, int fromFragmentId, int optionsId) {
        super(activity);

        final int margin = Dimens.dpToPx(context, 10.0F);
        final int smallMargin = Dimens.dpToPx(context, 5.0F);

        final int backColor = ThemeColors.getBackColor();
        final int fontColor = ThemeColors.getFontColor();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backColor);
        drawable.setCornerRadius(margin);

        // Full width minus the side margins, centered vertically in the overlay.
        final RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelParams.setMargins(margin, 0, margin,0);
        panelParams.addRule(RelativeLayout.CENTER_VERTICAL);

        panel = new LinearLayout(this.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(drawable);
        panel.setLayoutParams(panelParams);
        // The elevation reuses the small margin value, in pixels, as the shadow depth.
        panel.setElevation(smallMargin);

        final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_HORIZONTAL;
        labelParams.setMargins(margin, margin, margin, smallMargin);

        titleView = new TextView(this.context);
        titleView.setTextColor(fontColor);
        titleView.setTextSize(21);
        titleView.setLayoutParams(labelParams);
        titleView.setText(Strings.get(this.context, "consentWarningTitle"));
        panel.addView(titleView);

        messageView = new TextView(this.context);
        messageView.setTextColor(fontColor);
        messageView.setTextSize(17);
        messageView.setPadding(margin + smallMargin, smallMargin, smallMargin, smallMargin);
        messageView.setText(Strings.get(this.context, "consentWarningMessage"));
        panel.addView(messageView);

        final TextView helpVideoView = new TextView(this.context);
        helpVideoView.setTextColor(ThemeColors.getThemeColor());
        helpVideoView.setTextSize(23);
        helpVideoView.setPadding(margin + smallMargin, smallMargin * 5, smallMargin, smallMargin);
        helpVideoView.setText(Strings.get(this.context, "helpVideo"));
        helpVideoView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Opens the help link with any app that handles ACTION_VIEW. If starting it throws, the
        // link is copied to the clipboard and shown in a long toast. Nothing happens if the
        // clipboard service is unavailable.
        helpVideoView.setOnClickListener(view -> {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                this.activity.startActivity(intent);
            } catch (Exception e) {
                // no app can open the link, offer it through the clipboard instead
                final ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", helpUrl);
                if(null != clipboard) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, Strings.get(context, "copiedTo") + " : " + helpUrl, Toast.LENGTH_LONG).show();
                }
            }
        });
        panel.addView(helpVideoView);

        final LinearLayout.LayoutParams panelParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panelParams2.setMargins(smallMargin, margin,  smallMargin, margin);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(panelParams2);
        panel.addView(linearLayout);

        // One params object is shared by all three buttons, so changing it affects each of them.
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        buttonParams.setMargins(smallMargin, margin, smallMargin, margin);

        final IconLabelButton consentFormButton = new IconLabelButton(this.context);
        consentFormButton.setBackColor(ThemeColors.getThemeColor());
        consentFormButton.setFontColor(ThemeColors.WHITE);
        consentFormButton.setText(Strings.get(this.context, "showConsentForm"));
        consentFormButton.setSymbol(Icon.Edit);
        consentFormButton.setLayoutParams(buttonParams);
        consentFormButton.setOnClickListener((View view) -> showConsentForm(view));
        linearLayout.addView(consentFormButton);

        final IconLabelButton upgradeButton = new IconLabelButton(this.context);
        upgradeButton.setBackColor(ThemeColors.getThemeColor());
        upgradeButton.setFontColor(ThemeColors.WHITE);
        upgradeButton.setText(Strings.get(this.context, "preUpg"));
        upgradeButton.setSymbol(Icon.MarketBasket);
        upgradeButton.setLayoutParams(buttonParams);
        // The target class and both ids come from the constructor and are passed to the upgrade
        // activity as intent extras.
        upgradeButton.setOnClickListener((View view) -> openUpgradeActivity(upgradeActivityClass, fromFragmentId, optionsId, view));
        linearLayout.addView(upgradeButton);

        final IconLabelButton leaveButton = new IconLabelButton(this.context);
        leaveButton.setBackColor(ThemeColors.getThemeColor());
        leaveButton.setFontColor(ThemeColors.WHITE);
        leaveButton.setText(Strings.get(this.context, "leave"));
        leaveButton.setSymbol(Icon.LogOut);
        leaveButton.setLayoutParams(buttonParams);
        leaveButton.setOnClickListener((View view) -> closeWarning(view));
        linearLayout.addView(leaveButton);

        addView(panel);
    }

    /**
     * Returns the running count saved at the last attach, or 0 if none was ever saved.
     */
    public static int getLastShowingCount() {
        return Prefs.getInt("adsConsentWarningShowing", 0);
    }

    /**
     * Leaves the overlay in place while consent is still not valid, so the user has to choose
     * again.
     */
    private void onConsentResult(e_2 formError) {
        if(ConsentStatus.getInstance().isConsentValid(context)) {
            dismiss();
        }
    }

    private void showConsentForm(View view) {
        // ConsentManager is fetched with the application context, while the form itself is shown
        // over the activity.
        final ConsentManager consentManager = ConsentManager.getInstance(activity.getApplicationContext());
        consentManager.showPrivacyOptions(activity, error -> onConsentResult(error));
    }

    private void openUpgradeActivity(Class upgradeActivityClass, int fromFragmentId, int optionsId, View view) {
        final Intent intent = new Intent(context, upgradeActivityClass);
        intent.putExtra("pageId", fromFragmentId);
        intent.putExtra("optionsId", optionsId);
        activity.startActivity(intent);
    }

    private void closeWarning(View view) {
        // Finishes the whole activity rather than only dismissing the overlay.
        activity.finish();
    }

    /**
     * Writes the same Prefs key that getLastShowingCount reads.
     */
    private static void saveShowingCount() {
        Prefs.saveInt("adsConsentWarningShowing", RatingDialog.getRunningCount());
    }

    @Override
    public void dismiss() {
        // The flag is cleared only after the base class has dismissed the overlay.
        super.dismiss();
        warningShowing = false;
    }

    @Override
    public boolean attachTo(FullScreenLayout parent) {
        boolean success = super.attachTo(parent);
        if(success) {
            warningShowing = true;
        }
        // The count is saved even when attaching failed, so it reflects the last attempt rather
        // than the last display.
        saveShowingCount();
        return success;
    }
}
