/*
 * Declares the settings a page reads: ad unit ids and switches, which extra sections exist, and
 * the languages. selectLanguage changes the language that getSelectedLanguage returns.
 */
package app.common;

import app.language.Language;

/**
 * The app's configuration as the pages see it: its two languages and its ad units.
 */
public interface AdConfig {
    String getBannerAdUnitId();

    String getInterstitialAdUnitId();

    String getRewardedAdUnitId();

    boolean isAdEnabled();

    boolean isInterstitialEnabled();

    boolean hasPhrases();

    boolean hasVerbs();

    Language getEnglishLanguage();

    Language getAzerbaijaniLanguage();

    Language getPrimaryLanguage();

    Language getSelectedLanguage();

    void selectLanguage(String languageCode);
}
