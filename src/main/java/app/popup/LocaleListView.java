/*
 * Shows an overlay with a rounded card. Groups of locales are added to the card, each as a
 * language header above a RadioGroup of locales. The constructor builds the empty card, and
 * addLocaleGroup shows the panel and fills it, pre-checking the locale that TtsHelper.findLocale
 * returns for that group's language. Checking a radio button saves its locale through
 * TtsHelper.saveLocale.
 */
package app.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import app.core.Dimens;
import app.core.ThemeColors;
import app.dialog.OverlayPanel;
import app.listeners.TtsHelper;

public class LocaleListView extends OverlayPanel
{
    private final LinearLayout container;
    /**
     * A single listener instance is shared by every radio button.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedListener =
            (compoundButton, b) -> onLocaleChecked(compoundButton, b);
    /**
     * 5dp in pixels; all margins here are multiples of it.
     */
    private final int unitSpacing;

    public LocaleListView(Context context) {
        super(context);
        unitSpacing = Dimens.dpToPx(context,5);
        this.createCloseButton();
        var containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(unitSpacing * 3, unitSpacing * 2, unitSpacing * 3, unitSpacing * 2);
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        var containerDrawable = new GradientDrawable();
        containerDrawable.setColor(ThemeColors.getBackColor());
        containerDrawable.setCornerRadius(unitSpacing);
        container.setBackground(containerDrawable);
        container.setLayoutParams(containerParams);
        this.getContainer().addView(container);
        container.setClipToPadding(false);
        container.setElevation(unitSpacing);
    }

    private RadioButton createLocaleButton(Locale locale) {
        LinearLayout.LayoutParams localeButtonParams =
                new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        localeButtonParams.setMargins(unitSpacing * 2,0,unitSpacing * 2,unitSpacing * 4);
        RadioButton localeButton = new RadioButton(context);
        localeButton.setText(locale.getDisplayName());
        // The tag carries the Locale to onLocaleChecked.
        localeButton.setTag(locale);
        localeButton.setLayoutParams(localeButtonParams);
        // A generated id lets RadioGroup track the checked button and uncheck the others.
        localeButton.setId(View.generateViewId());
        localeButton.setTextColor(ThemeColors.WHITE);
        localeButton.setTextSize(18);
        return localeButton;
    }

    private static void onLocaleChecked(CompoundButton compoundButton, boolean b) {
        // Only the newly checked button saves. The button that gets unchecked in the same change
        // fires with b false and is skipped.
        if (b && compoundButton.getTag() != null) {
            Locale locale = (Locale) compoundButton.getTag();
            if (locale != null)
                TtsHelper.saveLocale(locale);
        }
    }

    public void addLocaleGroup(View parent, List<Locale> locales) {
        // A null or empty list adds nothing and does not show the panel.
        if (locales == null || locales.size() == 0)
            return;
        // Each call shows the panel and appends another header and group to the same card.
        this.show(parent);
        var headerLabelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLabelParams.gravity = Gravity.CENTER_HORIZONTAL;
        headerLabelParams.setMargins(0,unitSpacing * 4,0,unitSpacing * 2);
        TextView headerLabel = new TextView(context);
        headerLabel.setLayoutParams(headerLabelParams);
        headerLabel.setTextColor(ThemeColors.getFontColor());
        // The header takes its name from the first locale's language only.
        headerLabel.setText(locales.get(0).getDisplayLanguage());
        headerLabel.setTextSize(24);
        container.addView(headerLabel);
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        container.addView(radioGroup);
        // findLocale receives only the language code of the first locale. The button whose locale
        // equals its result is pre-checked.
        Locale primaryLocale = TtsHelper.findLocale(locales.get(0).getLanguage());
        for (int i = 0; i < locales.size(); i++) {
            RadioButton localeButton = this.createLocaleButton(locales.get(i));
            // These calls override the white text set in createLocaleButton with the theme font
            // colour and tint the radio circle to match.
            localeButton.setTextColor(ThemeColors.getFontColor());
            localeButton.setButtonTintList(ColorStateList.valueOf(ThemeColors.getFontColor()));
            if (primaryLocale.equals(locales.get(i)))
                localeButton.setChecked(true);
            radioGroup.addView(localeButton);
            // The listener is attached after setChecked, so pre-checking a button does not trigger
            // saveLocale.
            localeButton.setOnCheckedChangeListener(onCheckedListener);
        }
    }
}
