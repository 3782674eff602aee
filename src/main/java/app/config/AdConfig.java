/*
 * Singleton that supplies the app's ad settings and its two languages, English and Azerbaijani.
 * Each language is built with a localized name from Strings, a code and a flag drawable from
 * FlagIds. On construction it restores the chosen language from the "nativeLangCode" preference.
 * Prefs.init must already have run, or the stored code reads as "" and the device locale decides.
 * selectLanguage always leaves selectedLanguage and primaryLanguage set to different languages.
 * The ad and content flags are fixed to true.
 */
package app.config;

import android.content.Context;

import java.util.Locale;

import app.language.Language;
import app.core.Prefs;
import app.core.Strings;

public class AdConfig implements app.common.AdConfig {
    /**
     * Created on the first getInstance call; the Context passed on later calls is not used.
     */
    private static AdConfig instance = null;

    public final Language azerbaijaniLanguage;
    public final Language englishLanguage;
    private Language selectedLanguage;
    private Language primaryLanguage;

    private AdConfig(Context context) {
        englishLanguage = new Language(Strings.get(context, "english"), "en", FlagIds.englishFlag);
        azerbaijaniLanguage = new Language(Strings.get(context, "azerbaijani"), "az", FlagIds.azerbaijaniFlag);
        selectLanguage(Prefs.getString("nativeLangCode", ""));
    }

    public static AdConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfig(context);
        }
        return instance;
    }

    @Override
    public String getBannerAdUnitId() {
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    @Override
    public Language getEnglishLanguage() {
        return englishLanguage;
    }

    @Override
    public boolean isAdEnabled() {
        return true;
    }

    /**
     * Selects the language whose code matches and makes the other one primary. A code that matches
     * neither, such as "", falls back to the device locale: English is selected when the default
     * locale's language equals English's, otherwise Azerbaijani. Example: "" on a device set to
     * German selects Azerbaijani and makes English primary.
     */
    @Override
    public void selectLanguage(String languageCode) {
        if (englishLanguage.getCode().equals(languageCode)) {
            selectedLanguage = englishLanguage;
            primaryLanguage = azerbaijaniLanguage;
        } else {
            if (azerbaijaniLanguage.getCode().equals(languageCode)) {
                selectedLanguage = azerbaijaniLanguage;
                primaryLanguage = englishLanguage;
            } else {
                if (Locale.getDefault().getLanguage().equals(englishLanguage.getLocale().getLanguage())) {
                    primaryLanguage = azerbaijaniLanguage;
                    selectedLanguage = englishLanguage;
                } else {
                    primaryLanguage = englishLanguage;
                    selectedLanguage = azerbaijaniLanguage;
                }
            }
        }
    }

    @Override
    public boolean isInterstitialEnabled() {
        return true;
    }

    @Override
    public Language getPrimaryLanguage() {
        return primaryLanguage;
    }

    @Override
    public Language getSelectedLanguage() {
        return selectedLanguage;
    }

    @Override
    public String getInterstitialAdUnitId() {
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    @Override
    public String getRewardedAdUnitId() {
        return "YOUR_REWARDED_AD_UNIT_ID";
    }

    @Override
    public boolean hasPhrases() {
        return true;
    }

    @Override
    public boolean hasVerbs() {
        return true;
    }

    @Override
    public Language getAzerbaijaniLanguage() {
        return azerbaijaniLanguage;
    }
}
