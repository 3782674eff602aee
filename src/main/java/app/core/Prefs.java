/*
 * Static store for app settings in the private "app_settings" SharedPreferences file, fronted by
 * in-memory caches. Each getter loads its key once and each setter updates the cache, then writes
 * asynchronously with apply. init must run first: until then saves do nothing and getters return
 * defaults, which the lazy getters then cache for the rest of the process. Premium access comes
 * from two stored flags plus a reverse-question state, which lapses 24 hours after its stored
 * timestamp.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Prefs {
    private static SharedPreferences preferences;

    /**
     * Int caches use -1 for "not yet loaded" and hold 0 or 1 once a flag is read. The float caches
     * use 0 and the boolean caches use false instead, so a stored 0 or false is read from storage
     * on every call.
     */
    private static int userLevel = -1;
    private static float speechRate;
    private static boolean phrasesDbInstalled;
    private static boolean trainingDbInstalled;
    private static float fontSize;

    private static int firstLangCount = -1;
    private static int secondLangCount = -1;
    private static int randomWordStatus = -1;
    private static int randomPhraseStatus = -1;
    private static int maxAudioPlayMinute = -1;

    private static int canPlaySound = -1;
    private static int canVibrate = -1;
    private static int canAutoChangeKeyboardLang = -1;
    private static int playingSoundMinutesForFB = -1;
    private static int canShowNotification = -1;
    private static int canStartDictionary = -1;

    private static int canRepeatPlaylist = -1;
    private static int hasLangButton = -1;
    private static int hasPreSub = -1;
    /**
     * -3 marks "not loaded" because -1 is the stored default and a valid cached value.
     */
    private static int wordWidgetSelectedListId = -3;
    private static int widgetSetWordContentCount = -1;
    public static boolean isDebugEnabled;

    private static int premiumStatus = -1;
    private static int reverseQuestionState = -1;
    private static int sortFavs = -1;

    /**
     * The debug build's test mode, which shows ads and the purchase options to premium users too.
     * Off in this build.
     */
    public static boolean isTestMode() {
        return false;
    }

    /**
     * True turns off the "+N/-N" stars bubble (StarRating.showRatingPopup). Off by default.
     */
    public static boolean isPopupDisabled() {
        return getBoolean("popupDisabled", false);
    }

    /**
     * Words asked this many times or more are left out of random picks.
     */
    public static int getMaxAskCount() {
        return 1000;
    }

    /**
     * Wrong options of a multiple-choice question; the question shows one more for the answer.
     */
    public static int getChoiceCount() {
        return 3;
    }

    /**
     * Whether a word's detail card also shows its answer records.
     */
    public static boolean isRecordingEnabled() {
        return true;
    }

    public static boolean getHasLangButton() {
        if (hasLangButton == -1) hasLangButton = getInt("hasLangButtonKey", 0);
        return hasLangButton == 1;
    }

    /**
     * Uses the system Resources, so no Context is needed; the width comes from the system display
     * metrics in pixels.
     */
    public static int getScreenWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Opens the file only once; later calls with another Context keep the first instance.
     */
    public static void init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        }
    }

    public static boolean isPhrasesDbInstalled() {
        // Only a true result is cached, so while the flag is false every call reads storage again.
        if (!phrasesDbInstalled) phrasesDbInstalled = getBoolean("isphrasesdbinstalled", false);
        return phrasesDbInstalled;
    }

    // Each flag is mirrored under a second key as a coded value (997/58, 189/51);
    // the plain key is only read when the coded value is missing.
    public static boolean isPremiumUnlocked() {
        // Example: with no mirror stored and "appIsPremium" = 1, premiumStatus becomes 1 and 997
        // is written under "menuColorChangeIndexKey". The next process then reads the mirror
        // first. Any mirror value other than 997 or 58 also falls back to the plain key.
        if (premiumStatus == -1) {
            int indexColor = getInt("menuColorChangeIndexKey", -1);
            if (indexColor == 997) premiumStatus = 1;
            else if (indexColor == 58) premiumStatus = 0;

            if (premiumStatus == -1) {
                premiumStatus = getInt("appIsPremium", 0);
                indexColor = premiumStatus == 1 ? 997 : 58;
                saveInt("menuColorChangeIndexKey", indexColor);
            }
        }
        if (hasPreSub == -1) {
            int dialogOpenCount = getInt("dialogPanelOpenedCountKey", -1);
            if (dialogOpenCount == 189) hasPreSub = 1;
            else if (dialogOpenCount == 51) hasPreSub = 0;

            if (hasPreSub == -1) {
                hasPreSub = getInt("appHasPreSub", 0);
                dialogOpenCount = hasPreSub == 1 ? 189 : 51;
                saveInt("dialogPanelOpenedCountKey", dialogOpenCount);
            }
        }

        // Any one of the three states unlocks premium. The first two are cached for the process,
        // so a value written straight to storage is not seen until restart; the setters below keep
        // cache and storage together.
        return premiumStatus == 1 || hasPreSub == 1 || isReverseQuestionActive();
    }

    public static boolean isReverseQuestionActive() {
        // Active only when "askingReverseQuestionTime" is 1 and the timestamp under
        // "buttonColorAlphaValue" is less than 86400000 ms (24 hours) old. Example: a timestamp
        // set 3,600,000 ms ago gives diff 3.6 M < 86.4 M, so the state is active. The result is
        // cached, so a state that expires while the process runs still reads as active until
        // restart.
        if (reverseQuestionState == -1) {
            final int askingReverseQuestionTime = getInt("askingReverseQuestionTime", 0);
            final long time = getLong("buttonColorAlphaValue", 0);
            final long now = System.currentTimeMillis();
            final long diff = now - time;
            if (diff < 86400000 && askingReverseQuestionTime == 1) {
                reverseQuestionState = 1;
            } else {
                // Any other case also clears the stored state, so an expired state cannot become
                // active again.
                resetReverseQuestion();
            }
        }
        return reverseQuestionState == 1;
    }

    public static boolean isSortFavs() {
        if (sortFavs == -1) sortFavs = getInt("isSortFavsKey", 0);
        return sortFavs == 1;
    }

    public static boolean isTrainingDbInstalled() {
        if (!trainingDbInstalled) trainingDbInstalled = getBoolean("istrainingdbinstalled", false);
        return trainingDbInstalled;
    }

    public static void setCanAutoChangeKeyboardLang(boolean bool) {
        canAutoChangeKeyboardLang = bool ? 1 : 0;
        saveInt("canAutoChangeKeyboardLang", bool ? 1 : 0);

    }

    /**
     * Like the other save* methods, this silently does nothing before init.
     */
    public static void saveBoolean(String key, boolean value) {
        if (preferences != null) preferences.edit().putBoolean(key, value).apply();
    }

    public static void setCanPlaySound(boolean bool) {
        canPlaySound = bool ? 1 : 0;
        saveInt("canPlaySound", bool ? 1 : 0);

    }

    public static void setCanVibrate(boolean bool) {
        canVibrate = bool ? 1 : 0;
        saveInt("canVibrate", bool ? 1 : 0);
    }

    public static void saveFloat(String key, float value) {
        if (preferences != null) preferences.edit().putFloat(key, value).apply();
    }

    public static void setFontSize(float fontSize) {
        Prefs.fontSize = fontSize;
        saveFloat("fontSize", fontSize);

    }

    public static void setHasLangButton(boolean bool) {
        hasLangButton = bool ? 1 : 0;
        saveInt("hasLangButtonKey", bool ? 1 : 0);
    }

    /**
     * Returns early when the value is unchanged, so repeated calls write nothing. It writes the
     * coded mirror (189 or 51) along with the plain key, keeping both in step for
     * isPremiumUnlocked. Turning the flag on also ends any reverse-question state.
     */
    public static void setHasPreSub(boolean b) {
        if (hasPreSub == (b ? 1 : 0)) return;
        hasPreSub = b ? 1 : 0;
        saveInt("dialogPanelOpenedCountKey", hasPreSub == 1 ? 189 : 51);
        saveInt("appHasPreSub", hasPreSub);
        if (b) resetReverseQuestion();
        isDebugEnabled = true;
    }

    public static void saveInt(String key, int value) {
        if (preferences != null) preferences.edit().putInt(key, value).apply();
    }

    public static void setPhrasesDbInstalled(boolean bool) {
        phrasesDbInstalled = bool;
        saveBoolean("isphrasesdbinstalled", bool);
    }

    /**
     * Same pattern as setHasPreSub, with the 997/58 mirror. Before the cache is loaded
     * premiumStatus is -1, so the early return cannot skip a first call.
     */
    public static void setPremium(boolean bool) {
        if (premiumStatus == (bool ? 1 : 0)) return;
        premiumStatus = bool ? 1 : 0;
        saveInt("menuColorChangeIndexKey", premiumStatus == 1 ? 997 : 58);
        saveInt("appIsPremium", premiumStatus);
        if (bool) resetReverseQuestion();
        isDebugEnabled = true;
    }

    public static void setSortFavs(boolean bool) {
        sortFavs = bool ? 1 : 0;
        saveInt("isSortFavsKey", bool ? 1 : 0);
    }

    public static void setTrainingDbInstalled(boolean bool) {
        trainingDbInstalled = bool;
        saveBoolean("istrainingdbinstalled", bool);
    }

    public static void saveLong(String key, long value) {
        if (preferences != null) preferences.edit().putLong(key, value).apply();
    }

    /**
     * Clamped to 10..999 minutes before saving: 5 becomes 10 and 1500 becomes 999.
     */
    public static void setMaxAudioPlayMinute(int min) {
        maxAudioPlayMinute = min;
        if (maxAudioPlayMinute > 999) maxAudioPlayMinute = 999;
        else if (maxAudioPlayMinute < 10) maxAudioPlayMinute = 10;
        saveInt("maxAudioPlayMinute", maxAudioPlayMinute);
    }

    public static void setPlayingSoundMinutesForFB(int min) {
        playingSoundMinutesForFB = min;
        saveInt("playingSoundMinutesForFB", playingSoundMinutesForFB);
    }

    public static void setRandomPhraseStatus(int randomPhraseStatus) {
        Prefs.randomPhraseStatus = randomPhraseStatus;
        saveInt("randomPhraseStatu", randomPhraseStatus);

    }

    public static void setRandomWordStatus(int randomWordStatus) {
        Prefs.randomWordStatus = randomWordStatus;
        saveInt("randomWordStatu", randomWordStatus);
    }

    public static void setCanRepeatPlaylist(boolean bool) {
        canRepeatPlaylist = bool ? 1 : 0;
        saveInt("canRepeatPlaylist", bool ? 1 : 0);

    }

    /**
     * Loads the stored count if it is not cached, then pre-increments and saves. From a stored 4,
     * both the cache and storage become 5.
     */
    public static void incrementFirstLangCount() {
        if (firstLangCount < 0) firstLangCount = getInt("firstLangCount", 0);
        saveInt("firstLangCount", ++firstLangCount);
    }

    /**
     * Not cached; canShowExportPageMess reads storage on every call.
     */
    public static void setCanShowExportPageMess(boolean bool) {
        saveInt("canShowExportPageMess", bool ? 1 : 0);
    }

    public static void incrementSecondLangCount() {
        // The key "SecondLangCount" differs in case from "firstLangCount"; the getter and the
        // incrementer must keep the same spelling.
        if (secondLangCount < 0) secondLangCount = getInt("SecondLangCount", 0);
        saveInt("SecondLangCount", ++secondLangCount);

    }

    public static void setCanShowNotification(boolean canShowNotification) {
        Prefs.canShowNotification = canShowNotification ? 1 : 0;
        saveInt("canShowNotification", canShowNotification ? 1 : 0);
    }

    /**
     * Defaults to on (1) when never stored. canPlaySound and canRepeatPlaylist also default to on,
     * while canVibrate and canStartDictionary default to off.
     */
    public static boolean canAutoChangeKeyboardLang() {
        if (canAutoChangeKeyboardLang == -1)
            canAutoChangeKeyboardLang = getInt("canAutoChangeKeyboardLang", 1);
        return canAutoChangeKeyboardLang == 1;
    }

    public static void setSpeechRate(float speechRate) {
        // Clamped to 0.2..2.0, so 3.0 is stored as 2.0 and 0 as 0.2. The clamp also keeps the
        // cache from holding 0, its "not loaded" marker.
        Prefs.speechRate = Math.min(Math.max(speechRate, 0.2f), 2.0f);
        saveFloat("SpeechRate", Prefs.speechRate);
    }

    public static boolean canPlaySound() {
        if (canPlaySound == -1) canPlaySound = getInt("canPlaySound", 1);
        return canPlaySound == 1;
    }

    public static void setCanStartDictionary(boolean bool) {
        canStartDictionary = bool ? 1 : 0;
        saveInt("canStartDictionary", bool ? 1 : 0);

    }

    public static boolean canRepeatPlaylist() {
        if (canRepeatPlaylist == -1) canRepeatPlaylist = getInt("canRepeatPlaylist", 1);
        return canRepeatPlaylist == 1;
    }

    public static void saveString(String key, String value) {
        if (preferences != null) preferences.edit().putString(key, value).apply();
    }

    public static boolean canShowExportPageMess() {
        return getInt("canShowExportPageMess", 1) == 1;
    }

    /**
     * Wraps instead of clamping: 5 becomes 1 and 0 becomes 4, so stepping past either end of 1..4
     * cycles round. getUserLevel, by contrast, clamps an out-of-range stored value.
     */
    public static void setUserLevel(int userLevel) {
        Prefs.userLevel = userLevel;
        if (userLevel > 4) Prefs.userLevel = 1;
        else if (userLevel < 1) Prefs.userLevel = 4;
        saveInt("userLevelKey", Prefs.userLevel);
    }

    public static boolean canShowNotification() {
        if (canShowNotification == -1) canShowNotification = getInt("canShowNotification", 1);
        return canShowNotification == 1;
    }

    public static void setWidgetSetWordContentCount(int i) {
        widgetSetWordContentCount = i;
        saveInt("widgetSetWordContentCount", i);
    }

    public static boolean canStartDictionary() {
        if (canStartDictionary == -1) canStartDictionary = getInt("canStartDictionary", 0);
        return canStartDictionary == 1;
    }

    public static void setWordWidgetSelectedListId(int wordWidgetSelectedListId) {
        saveInt("wordWidgetSelectedListID", wordWidgetSelectedListId);
        Prefs.wordWidgetSelectedListId = wordWidgetSelectedListId;
    }

    public static boolean canVibrate() {
        if (canVibrate == -1) canVibrate = getInt("canVibrate", 0);
        return canVibrate == 1;
    }

    /**
     * Sets the cache to 0 so isReverseQuestionActive does not re-check storage in this process.
     * With the stored state 0, the 1 written as the timestamp never makes the state active.
     */
    public static void resetReverseQuestion() {
        reverseQuestionState = 0;
        saveInt("askingReverseQuestionTime", 0);
        saveLong("buttonColorAlphaValue", 1L);
    }

    /**
     * These get* helpers return the given default until init has run.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public static int getFirstLangCount() {
        if (firstLangCount < 0) firstLangCount = getInt("firstLangCount", 0);
        return firstLangCount;
    }

    public static float getFloat(String key, float defValue) {
        return preferences == null ? defValue : preferences.getFloat(key, defValue);
    }

    public static float getFontSize() {
        // A font size of 0 cannot be told apart from "not loaded", so it is re-read each time,
        // with 19.0 as the default.
        if (fontSize == 0f) fontSize = getFloat("fontSize", 19.0f);
        return fontSize;
    }

    public static int getInt(String key, int defValue) {
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return preferences == null ? defValue : preferences.getLong(key, defValue);
    }

    public static int getMaxAudioPlayMinute() {
        // Defaults to 180 minutes, and the stored value gets the same 10..999 clamp as the setter
        // applies.
        if (maxAudioPlayMinute == -1) maxAudioPlayMinute = getInt("maxAudioPlayMinute", 180);
        if (maxAudioPlayMinute > 999) maxAudioPlayMinute = 999;
        else if (maxAudioPlayMinute < 10) maxAudioPlayMinute = 10;
        return maxAudioPlayMinute;
    }

    public static int getPlayingSoundMinutesForFB() {
        if (playingSoundMinutesForFB == -1) playingSoundMinutesForFB = getInt("playingSoundMinutesForFB", 0);
        return playingSoundMinutesForFB;
    }

    public static int getRandomPhraseStatus() {
        if (randomPhraseStatus == -1) randomPhraseStatus = getInt("randomPhraseStatu", 0);
        return randomPhraseStatus;
    }

    public static int getRandomWordStatus() {
        // Unlike the phrase status, the word status defaults to 1.
        if (randomWordStatus == -1) randomWordStatus = getInt("randomWordStatu", 1);
        return randomWordStatus;
    }

    public static int getSecondLangCount() {
        if (secondLangCount < 0) secondLangCount = getInt("SecondLangCount", 0);
        return secondLangCount;
    }

    public static float getSpeechRate() {
        if (speechRate == 0) speechRate = getFloat("SpeechRate", 1.0f);
        return speechRate;
    }

    public static String getString(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    public static int getUserLevel() {
        if (userLevel == -1) {
            // Clamped to 1..4 on load, so a stored 7 reads as 4; setUserLevel wraps instead.
            userLevel = getInt("userLevelKey", 1);
            if (userLevel > 4) userLevel = 4;
            else if (userLevel < 1) userLevel = 1;
        }
        return userLevel;
    }

    public static int getWidgetSetWordContentCount() {
        if (widgetSetWordContentCount == -1) widgetSetWordContentCount = getInt("widgetSetWordContentCount", 0);
        return widgetSetWordContentCount;
    }

    public static int getWordWidgetSelectedListId() {
        // A list id that was never stored reads as -1.
        if (wordWidgetSelectedListId == -3) wordWidgetSelectedListId = getInt("wordWidgetSelectedListID", -1);
        return wordWidgetSelectedListId;
    }
}
