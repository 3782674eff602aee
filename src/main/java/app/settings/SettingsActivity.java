/*
 * Builds a scrollable settings page inside the base scaffold's main area. The page is a rounded
 * card holding one tappable row per settings section, then action buttons for mail, the
 * developer's apps, video channel, sharing, optional consent options, privacy policy and optional
 * rating, and finally a thanks message and version text. The constructor builds the whole view
 * tree at once. Tapping a section row relaunches the same activity class with the row's section
 * index. When the page is hidden, flags shared through static fields of SettingsPage decide
 * whether the activity is recreated so visual changes take effect.
 */
package app.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import p5.e_2;

import app.dialog.RatingDialog;

import app.core.ConsentManager;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.base.AdScaffold;
import app.base.PurchaseOptionsView;

import app.listeners.Logger;
import app.listeners.TtsHelper;

import app.icons.IconLabelButton;
import app.icons.IconTextView;
import app.icons.Icon;

import shapes.ViewFactory;

/**
 * Built for a given Activity and uses appContext, activity, getMainArea() and getAdConfig() from
 * AdScaffold; all views are created in the constructor and never rebuilt except by recreating the
 * activity.
 */
public class SettingsActivity extends AdScaffold {
    /**
     * Base unit in pixels, converted from 10dp; margins, paddings, corner radius and elevation are
     * built from multiples of it, e.g. spacing * 3 is 30dp.
     */
    private final int spacing;
    /**
     * One listener instance is shared by every OptionRow; it relies on the row's tag to know which
     * section was tapped.
     */
    private final View.OnClickListener clickListener = v -> openOptions(v);

    public SettingsActivity(Activity activity) {
        super(activity, false, true, false);

        spacing = Dimens.dpToPx(appContext, 10);
        // Converted from 5dp and used only as the elevation of the action buttons, half the card's
        // elevation.
        int appBadgeSize = Dimens.dpToPx(appContext, 5);

        // Runs at construction, before the loop below reads Prefs.isPremiumUnlocked().
        PurchaseOptionsView.restorePurchases(appContext);

        ScrollView scroll = new ScrollView(appContext);
        scroll.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Bottom padding with clipToPadding off lets the card scroll clear of the bottom edge
        // while still drawing through the padded area.
        scroll.setPadding(0, 0, 0, spacing * 3);
        scroll.setClipToPadding(false);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setVerticalScrollBarEnabled(false);
        getMainArea().addView(scroll);

        // Rounded fill for the card; radius equals spacing, so corners scale with density.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(spacing);
        backgroundDrawable.setColor(ThemeColors.getBackColor());

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(spacing, spacing, spacing, spacing);
        layout.setLayoutParams(layoutParams);
        // Elevation combined with the rounded background gives the card a shadow that follows its
        // corners.
        layout.setElevation(spacing);
        layout.setBackground(backgroundDrawable);
        layout.setPadding(0, 0, 0, spacing * 3);
        layout.setClipToPadding(false);
        scroll.addView(layout);


        // The loop index is both the position in sectionKeys and the tag a row carries, so
        // skipping an index leaves the other rows' tags unchanged.
        for (int i1 = 0; i1 < SettingsPage.sectionKeys.length; i1++) {

            // For premium users outside test mode, section 0 is replaced by the premium header; no
            // OptionRow is made for index 0, so it can never be opened from here.
            if (i1 == 0 && Prefs.isPremiumUnlocked() && !Prefs.isTestMode()) {
                LinearLayout crownRow = createPremiumHeader();
                layout.addView(crownRow);
                ViewFactory.Divider divider = new ViewFactory.Divider();
                layout.addView(divider.create(appContext));
                continue;
            }

            // Either language lacking support is enough to drop index 7.
            if (i1 == 7 && (TtsHelper.isSupportedLanguage(getAdConfig().getPrimaryLanguage().getCode()) == false ||
                    TtsHelper.isSupportedLanguage(getAdConfig().getSelectedLanguage().getCode()) == false)) {
                // skip the tts options if there is no tts support for current languages
                continue;
            }


            // The row title is looked up by the section key through Strings, not shown as the raw
            // key.
            OptionRow optionRow = new OptionRow(appContext, Strings.get(appContext, SettingsPage.sectionKeys[i1]));
            optionRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Stored as a boxed Integer; openOptions casts it back to int.
            optionRow.setTag(i1);
            // Clicks reach openOptions through the shared listener.
            optionRow.setOnClickListener(clickListener);
            layout.addView(optionRow);

            ViewFactory.Divider divider = new ViewFactory.Divider();
            layout.addView(divider.create(appContext));
        }


        // This one LayoutParams instance is handed to every action button below, so all get the
        // same inset of 2 * spacing on the sides and spacing above and below.
        LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        splitParams.setMargins(spacing * 2, spacing, spacing * 2, spacing);


        IconLabelButton mailButton = new IconLabelButton(appContext);
        mailButton.setSymbol(Icon.Mail);
        // Label is a literal, not looked up through Strings like most other button labels.
        mailButton.setText("Mail");
        mailButton.setLayoutParams(splitParams);
        mailButton.setElevation(appBadgeSize);
        mailButton.setOnClickListener(v -> sendEmail(v));
        layout.addView(mailButton);

        layout.addView(new ViewFactory.Divider().create(appContext));

        IconLabelButton goPlayButton = new IconLabelButton(appContext);
        goPlayButton.setSymbol(Icon.Android);
        goPlayButton.setText(Strings.get(appContext, "ourApps"));
        goPlayButton.setLayoutParams(splitParams);
        goPlayButton.setElevation(appBadgeSize);
        goPlayButton.setOnClickListener(v -> openPlayStore(v));
        layout.addView(goPlayButton);

        layout.addView(new ViewFactory.Divider().create(appContext));

        IconLabelButton youtubeButton = new IconLabelButton(appContext);
        youtubeButton.setSymbol(Icon.Youtube);
        youtubeButton.setText("Youtube");
        youtubeButton.setLayoutParams(splitParams);
        youtubeButton.setElevation(appBadgeSize);
        youtubeButton.setOnClickListener(v -> openYoutube(v));
        layout.addView(youtubeButton);

        layout.addView(new ViewFactory.Divider().create(appContext));


        IconLabelButton shareButton = new IconLabelButton(appContext);
        shareButton.setSymbol(Icon.Share);
        shareButton.setText(Strings.get(appContext, "shareApp"));
        shareButton.setLayoutParams(splitParams);
        shareButton.setElevation(appBadgeSize);
        shareButton.setOnClickListener(v -> shareApp(v));
        layout.addView(shareButton);

        layout.addView(new ViewFactory.Divider().create(appContext));


        // The consent button and its divider are added only when ConsentManager reports that
        // privacy options are required.
        if (ConsentManager.getInstance(appContext).isPrivacyOptionsRequired()) {
            IconLabelButton privacyButton = new IconLabelButton(appContext);
            privacyButton.setText(Strings.get(appContext, "showConsentForm"));
            privacyButton.setSymbol(Icon.Settings);
            privacyButton.setLayoutParams(splitParams);
            privacyButton.setElevation(appBadgeSize);
            privacyButton.setOnClickListener(this::requestConsentForm);
            layout.addView(privacyButton);

            layout.addView(new ViewFactory.Divider().create(appContext));
        }

        IconLabelButton privacyPolicyButton = new IconLabelButton(appContext);
        privacyPolicyButton.setText("Privacy Policy");
        privacyPolicyButton.setLayoutParams(splitParams);
        privacyPolicyButton.setElevation(appBadgeSize);
        privacyPolicyButton.setOnClickListener(this::openPrivacyPolicy);
        layout.addView(privacyPolicyButton);

        layout.addView(new ViewFactory.Divider().create(appContext));

        // The rate button and its divider appear only while RatingDialog.shouldPromptRate() is
        // true.
        if (RatingDialog.shouldPromptRate()) {
            IconLabelButton rateButton = new IconLabelButton(appContext);
            rateButton.setSymbol(Icon.Like);
            rateButton.setText(Strings.get(appContext, "rateIt"));
            rateButton.setLayoutParams(splitParams);
            rateButton.setElevation(appBadgeSize);
            rateButton.setOnClickListener(v -> rateApp(v));
            layout.addView(rateButton);

            layout.addView(new ViewFactory.Divider().create(appContext));

        }

        String spanishManualCreator = "";
        // The message is picked by the app's package name; one package id gets an extra
        // acknowledgement paragraph.
        if ("com.example.espengfree".equals(appContext.getPackageName())) {
            spanishManualCreator = "Thanks to all our users for supporting us." +
                    "\n\nEspecially, thanks to Alex Sample for the invaluable contributions.";
        } else {
            spanishManualCreator = "Thanks to all our users for supporting us.";
        }

        // Appended for both variants.
        spanishManualCreator += "\n\n\nGood learning...";

        LinearLayout.LayoutParams spanishManualCreatorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spanishManualCreatorParams.setMargins(spacing * 2, spacing * 3, spacing * 2, spacing);

        TextView manualCreatorView = new TextView(appContext);
        manualCreatorView.setTextColor(ThemeColors.getFontColor());
        manualCreatorView.setTextSize(17);
        manualCreatorView.setGravity(Gravity.CENTER_HORIZONTAL);
        manualCreatorView.setText(spanishManualCreator);
        manualCreatorView.setLayoutParams(spanishManualCreatorParams);
        layout.addView(manualCreatorView);


        String copyrightText = "";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // versionName comes from the installed package, so it always matches the running
            // build.
            copyrightText = "Version : " + packageInfo.versionName;
        } catch (Exception ex) {
            Logger.logError("Settings.bottomMessage", ex);
        }

        copyrightText += "\n\n\n© 2016-2024 by Example Studio";
        LinearLayout.LayoutParams copyrightTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        copyrightTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        copyrightTextParams.setMargins(spacing, spacing * 3, spacing, spacing);

        TextView copyrightTextView = new TextView(appContext);
        // Alpha 200 of 255 dims the font color slightly for this footer.
        copyrightTextView.setTextColor(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        copyrightTextView.setTextSize(14);
        copyrightTextView.setText(copyrightText);
        copyrightTextView.setLayoutParams(copyrightTextParams);
        copyrightTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(copyrightTextView);
    }

    // region premium header
    private LinearLayout createPremiumHeader() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Side margins match the action buttons' 2 * spacing inset so the header lines up with
        // them.
        layoutParams.setMargins(spacing * 2, 0, spacing * 2, 0);

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout topLayout = new LinearLayout(appContext);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setLayoutParams(headerParams);
        layout.addView(topLayout);

        // These params are reused by all three views in the row, giving each the same top margin
        // and vertical centering.
        LinearLayout.LayoutParams crownLeftParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        crownLeftParams.gravity = Gravity.CENTER_VERTICAL;
        crownLeftParams.setMargins(0, spacing, 0, 0);

        TextView crownLeft = new TextView(appContext);
        crownLeft.setTextColor(ThemeColors.GOLD);
        // The icon typeface is needed for Icon.Crown.glyph to render as a crown and not as a plain
        // character.
        crownLeft.setTypeface(IconTextView.loadTypeface(appContext));
        crownLeft.setTextSize(23);
        crownLeft.setText(Icon.Crown.glyph);
        crownLeft.setLayoutParams(crownLeftParams);
        topLayout.addView(crownLeft);

        TextView tipsTextView = new TextView(appContext);
        tipsTextView.setTextSize(21);
        tipsTextView.setTextColor(ThemeColors.getThemeColor());
        // Spaces around the word keep it apart from the crowns on both sides.
        tipsTextView.setText(" Premium ");
        tipsTextView.setLayoutParams(crownLeftParams);
        topLayout.addView(tipsTextView);

        TextView crownRight = new TextView(appContext);
        crownRight.setTextColor(ThemeColors.GOLD);
        crownRight.setTypeface(IconTextView.loadTypeface(appContext));
        crownRight.setTextSize(23);
        crownRight.setText(Icon.Crown.glyph);
        crownRight.setLayoutParams(crownLeftParams);
        topLayout.addView(crownRight);

        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The larger bottom margin separates the thanks text from the divider added after the
        // header.
        descriptionParams.setMargins(0, spacing, 0, spacing * 2);

        TextView descriptionTextView = new TextView(appContext);
        descriptionTextView.setTextSize(21);
        descriptionTextView.setTextColor(ThemeColors.getFontColor());
        descriptionTextView.setText(Strings.get(appContext, "thanksPremium"));
        descriptionTextView.setLayoutParams(descriptionParams);
        layout.addView(descriptionTextView);

        return layout;
    }
    // endregion

    // region Listeners
    private void sendEmail(View v) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, Strings.get(appContext, "app_name"));
            activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (Exception ex) {
            Logger.logError("Settings.btnSupport", ex);
        }
    }

    /**
     * Opens the developer's store page through ACTION_VIEW; if starting it throws, the error is
     * logged and nothing is shown to the user.
     */
    private void openPlayStore(View v) {
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"))
            );

        } catch (Exception ex) {
            Logger.logError("Settings.btnPlayStore", ex);
        }
    }

    /**
     * Same pattern as openPlayStore, with a video channel address; failures are only logged.
     */
    private void openYoutube(View v) {
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.youtube.com/@exampledeveloper/videos"))
            );
        } catch (Exception ex) {
            Logger.logError("Settings.btnYoutube", ex);
        }
    }

    /**
     * Shares the app name and a store link built from the running package name as plain text
     * through a chooser; failures are logged.
     */
    private void shareApp(View v) {
        try {

            String shareBody = Strings.get(appContext, "app_name") + "\n";
            // The link is built from getPackageName(), so each build flavor shares its own
            // listing.
            shareBody += "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();

            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(sharingIntent, "Share to..."));
        } catch (Exception ex) {
            Logger.logError("Settings.btnShare", ex);
        }
    }

    // region consent form
    private void requestConsentForm(View v) {
        // Passes showConsentResult as the callback that ConsentManager calls when the consent flow
        // ends.
        ConsentManager.getInstance(appContext).requestConsent(activity, this::showConsentResult);
    }

    /**
     * Called when the consent flow ends; a non-null argument means its message is shown as a short
     * toast.
     */
    private void showConsentResult(e_2 consentError) {
        if (consentError != null) {
            Toast.makeText(appContext, consentError.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Set whether or not an error came back, so the settings page is told its data may have
        // changed either way.
        SettingsPage.dataChanged = true;
    }
    // endregion

    private void openPrivacyPolicy(View v) {
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy.html"))
            );

        } catch (Exception ex) {
            Logger.logError("Settings.btnPrivacyPolicy", ex);
        }
    }

    /**
     * Opens the app's page through the market scheme; when no activity can handle that scheme, a
     * toast is shown in place of a log entry.
     */
    private void rateApp(View v) {
        try {
            activity.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity.getApplicationContext(), "No Play Store installed on device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relaunches the same activity class with pageId 32 and the tapped section index as optionsId;
     * a view without a tag is ignored.
     */
    private void openOptions(View v) {
        Object tag = v.getTag();
        if (tag == null) return;

        // Safe to unbox here because only OptionRow views get this listener, and each gets an
        // Integer tag before it is added.
        int optionsId = (int) tag;

        Intent intent = new Intent(appContext, activity.getClass());
        intent.putExtra("pageId", 32);
        intent.putExtra("optionsId", optionsId);
        activity.startActivity(intent);
    }
    // endregion

    @Override
    public void onHide() {
        // uiChanged and widgetChanged are static flags on SettingsPage that are shared with other
        // code.
        if (SettingsPage.uiChanged) {
            // Cleared before recreate() so the rebuilt activity does not see the flag and recreate
            // again when it is hidden.
            SettingsPage.uiChanged = false;

            // log theme color change if necessary
            if (SettingsPage.widgetChanged) {
                // Cleared once logged so the same theme change is not reported twice.
                SettingsPage.widgetChanged = false;
                Bundle params = new Bundle();
                // Logs the current theme color as an int under "color" in a "themeColor" event.
                params.putInt("color", ThemeColors.getThemeColor());
                Logger.logEvent(appContext, "themeColor", params);
            }

            // Recreating rebuilds every view, so colors read from ThemeColors in the constructors
            // pick up the new theme.
            activity.recreate();
        }

        // Runs in every case, after any recreate request, so the base class still handles hiding.
        super.onHide();
    }


    /**
     * A full-width row with a single-line title on the left, an arrow glyph on the right, and a
     * background that darkens while pressed.
     */
    private static class OptionRow extends LinearLayout {
        private OptionRow(Context context, String text) {
            super(context);

            setOrientation(HORIZONTAL);

            // 20dp in pixels, used for the title's left, top and bottom margins and the arrow's
            // right margin.
            int space20 = Dimens.dpToPx(context, 20);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Weight 1 makes the title take all width left over after the arrow, which pushes the
            // arrow to the right edge.
            titleParams.weight = 1;
            titleParams.gravity = Gravity.CENTER_VERTICAL;
            titleParams.setMargins(space20, space20, 0, space20);

            TextView tipsTextView = new TextView(context);
            tipsTextView.setTextColor(ThemeColors.getFontColor());
            tipsTextView.setLayoutParams(titleParams);
            tipsTextView.setTextSize(21);
            // Keeps each row one line tall, so long titles are cut off rather than wrapping.
            tipsTextView.setSingleLine();
            // With font padding off, the 20dp margins alone set the row height around the text.
            tipsTextView.setIncludeFontPadding(false);
            tipsTextView.setText(text);
            addView(tipsTextView);

            // arrow icon on the right
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rightParams.gravity = Gravity.CENTER_VERTICAL;
            rightParams.setMargins(0, 0, space20, 0);
            TextView rightTextView = new TextView(context);
            rightTextView.setTextColor(ThemeColors.getBackColorDark());
            rightTextView.setTypeface(IconTextView.loadTypeface(context));
            rightTextView.setLayoutParams(rightParams);
            rightTextView.setTextSize(21);
            rightTextView.setIncludeFontPadding(false);
            rightTextView.setGravity(Gravity.CENTER);
            rightTextView.setText(Icon.OpenRight.glyph);
            addView(rightTextView);

            // Gives press feedback: dark on touch down, transparent again on up or cancel, so a
            // drag that is cancelled does not leave the row dark.
            setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setBackgroundColor(ThemeColors.getBackColorDark());
                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    setBackgroundColor(ThemeColors.TRANSPARENT);
                }

                // Returning false leaves the event unconsumed, so the click listener set by the
                // page still receives the tap.
                return false;
            });
        }
    }
}
