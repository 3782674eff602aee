/*
 * Keeps one process-wide TextToSpeech engine, bound to the Google TTS package, and speaks text in
 * a requested language. init creates the engine, and its asynchronous onInit sets the starting
 * language and records the outcome in ttsState. speakAtRate normalizes the language code, resolves
 * a locale through findLocale, applies it and wraps the outcome in a TtsResult carrying a status,
 * title and message. Locales are cached in two slots and saved per language under accentFor- keys
 * by saveLocale. All state is static and shared by every caller.
 */
package app.listeners;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.core.Prefs;
import app.core.TextUtils2;

/**
 * A helper class for managing text-to-speech engines on the device.
 */
@SuppressWarnings({"StaticNonFinalField", "ReturnOfCollectionOrArrayField"})
public abstract class TtsHelper {

    public enum TtsStatus {
        NOT_INSTALL,
        NOT_OPENED,
        SUCCESS,
        LANG_MISSING_DATA,
        LANG_NOT_SUPPORTED,
        ERROR
    }

    public static class TtsResult {
        private String message;
        private String title;
        private TtsStatus status;

        /**
         * Builds user-facing text for a failed status; for SUCCESS, title and message stay null.
         * language is a bare code, so the Locale has no country and getDisplayName names only the
         * language; for example, "fr" shows as French under an English default locale.
         */
        public TtsResult(TtsStatus s, String language) {
            status = s;
            if (status != TtsStatus.SUCCESS) {
                final Locale locale = new Locale(language);
                switch (status) {
                    case NOT_INSTALL:
                        title = "NO TTS Engine!";
                        message = "Could not find a text-to-speech engine installed on the device.";
                        break;
                    case NOT_OPENED:
                        title = "Cannot connect to the text-to-speech engine!";
                        message = "Make sure you have an active text-to-speech engine installed on your device.";
                        break;
                    case LANG_MISSING_DATA:
                        title = "Missing Data!";
                        message = "Please install the language data or connect to the internet. Language: "
                                + locale.getDisplayName();
                        break;
                    case LANG_NOT_SUPPORTED:
                        // Narrows the cause using the shared engine: no engine becomes NOT_OPENED
                        // and no default engine becomes NOT_INSTALL, each with its own text.
                        if (tts == null) {
                            status = TtsStatus.NOT_OPENED;
                            title = "Cannot Connect to Engine!";
                            message = "Cannot connect to the text-to-speech engine.";
                            break;
                        }
                        if (tts.getDefaultEngine() == null) {
                            status = TtsStatus.NOT_INSTALL;
                            title = "NO TTS Engine!";
                            message = "Could not find a text-to-speech engine installed on the device.";
                            break;
                        }
                        // For a listed language the Google engine is taken to lack data, while any
                        // other default engine is named in the message, which suggests installing
                        // Google's engine instead.
                        if (TtsHelper.isSupportedLanguage(language)) {
                            if ("com.google.android.tts".equals(tts.getDefaultEngine())) {
                                title = "Missing Data!";
                                message = "Please install the language data or connect to the internet. Language: "
                                        + locale.getDisplayName();
                            } else {
                                title = "Language is not Supported!";
                                message = tts.getDefaultEngine() + " text-to-speech engine does not support "
                                        + locale.getDisplayName(new Locale("en"))
                                        + " language. Please go to Play Store and install Google Text-to-Speech application.";
                            }
                        } else {
                            title = "Language is not Supported!";
                            message = "This language is not supported. Language: " + locale.getDisplayName();
                        }
                        break;
                    case ERROR:
                        title = "ERROR!";
                        message = "The text-to-speech engine cannot work.";
                        break;
                    default:
                }
            }
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public TtsStatus getStatus() {
            return status;
        }
    }

    private static TextToSpeech tts;

    // Holds at most two locales, one per language; slots fill from index 0 and are only
    // overwritten by a locale of the same language.
    private static final Locale[] locales = new Locale[2];

    // Last text passed to speakAtRate, compared so that a repeated request becomes a stop.
    private static String currentText = "";

    // 0 until onInit runs, then 1 on success or -1 on failure; init resets -1 to 0 together with
    // the engine, so a new engine is built.
    private static int ttsState = 0;

    // Does nothing while an engine exists, so language only takes effect on the call that creates
    // it.
    public static void init(Context context, final String language) {
        if (ttsState == -1) {
            ttsState = 0;
            tts = null;
        }
        if (tts == null)
            tts = new TextToSpeech(context,
                    top -> onInit(language, top), "com.google.android.tts");
    }

    // After this, init must run again before speaking; until then speakAtRate reports NOT_OPENED.
    public static void stop() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    // Lookup order is the cached slot; then, if no accent is saved, the first installed voice of
    // the language; then the saved accent; then a bare language locale. For example, "no" becomes
    // "nb", and with "nb_NO" saved the result is Locale("nb","NO"), put in the first empty slot.
    // With both slots full the locale is returned but not cached, so it is rebuilt on every call.
    public static Locale findLocale(String language) {
        language = normalizeLanguage(language);
        Locale locale = findLoadedLocale(language);
        if (locale != null)
            return locale;


        String accent = Prefs.getString("accentFor-" + language, "");
        if (accent.isEmpty()) {
            autoSelectVoice(language);
            locale = findLoadedLocale(language);
        }

        if (locale == null) {
            String[] elements = TextUtils2.splitByChar(accent, '_');
            if (elements.length == 2)
                locale = new Locale(elements[0], elements[1]);
            else
                locale = new Locale(language);

            for (int i = 0; i < locales.length; i++)
                if (locales[i] == null) {
                    locales[i] = locale;
                    break;
                }
        }

        return locale;
    }

    // Maps "no", "tl" and "id" to "nb", "fil" and "in", so both spellings share one cache slot and
    // one accentFor- key; other codes pass through unchanged.
    public static String normalizeLanguage(String language) {
        if ("no".equals(language))
            return "nb";
        if ("tl".equals(language))
            return "fil";
        if ("id".equals(language))
            return "in";
        return language;
    }

    private static Locale findLoadedLocale(String language) {
        for (Locale locale : locales) {
            if (locale != null && language.equals(locale.getLanguage()))
                return locale;
        }
        return null;
    }

    // Keeps one locale per display name among voices without the notInstalled feature, in the
    // set's iteration order. Returns null with no engine or no voices; if reading voices throws,
    // the error is logged and the partial list, or null, is returned.
    public static ArrayList getInstalledLocales() {
        if (tts == null) return null;
        ArrayList installedLocales = null;
        try {
            Set<Voice> availableLangs = tts.getVoices();
            if (availableLangs == null || availableLangs.isEmpty()) return null;
            int len = availableLangs.size();
            Voice[] t = new Voice[len];
            availableLangs.toArray(t);
            ArrayList localeNameList = new ArrayList();
            installedLocales = new ArrayList();
            for (int j = 0; j < len; j++) {
                Voice v = t[j];
                if (!v.getFeatures().contains("notInstalled")) {
                    if (!localeNameList.contains(v.getLocale().getDisplayName())) {
                        localeNameList.add(v.getLocale().getDisplayName());
                        installedLocales.add(v.getLocale());
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError("TTSHelper.getInstalledLangs", ex);
        }
        return installedLocales;
    }

    public static int getState() {
        return ttsState;
    }

    public static TextToSpeech getEngine() {
        return tts;
    }

    public static boolean hasEngines() {
        boolean result = false;
        if (tts != null) {
            List<TextToSpeech.EngineInfo> engines = tts.getEngines();
            result = !engines.isEmpty();
        }
        return result;
    }

    // Returns whether each language has an installed voice, as [language1, language2], stopping
    // once both are found, or null with no engine or no voices. Codes are compared as given,
    // without normalizeLanguage.
    public static Boolean[] checkLanguages(String language1, String language2) {
        if (tts == null) return null;
        Boolean[] status = new Boolean[2];
        status[0] = status[1] = false;
        try {
            Set<Voice> availableLangs = tts.getVoices();
            if (availableLangs == null || availableLangs.isEmpty()) return null;
            int len = availableLangs.size();
            Voice[] t = new Voice[len];
            availableLangs.toArray(t);
            for (int j = 0; j < len; j++) {
                Voice v = t[j];
                if (!v.getFeatures().contains("notInstalled")) {
                    if (language1.equals(v.getLocale().getLanguage()) && !status[0])
                        status[0] = true;
                    if (language2.equals(v.getLocale().getLanguage()) && !status[1])
                        status[1] = true;
                    if (status[0] && status[1]) return status;
                }
            }
        } catch (Exception ex) {
            Logger.logError("TTSHelper.getInstalledLangs", ex);
        }
        return status;
    }

    // languageCodes lists both spellings of several languages, so a code matches before or after
    // normalizeLanguage.
    public static boolean isSupportedLanguage(String language) {
        for (String str : languageCodes) {
            if (str.equals(language))
                return true;
        }
        return false;
    }

    // On success it applies the locale for init's language, which may pick and save a voice now
    // that voices can be read. Failure or any exception clears the engine and sets -1, so the next
    // init retries.
    private static void onInit(String language, int top) {
        try {
            if (top == TextToSpeech.SUCCESS) {
                tts.setLanguage(findLocale(language));
                ttsState = 1;
            } else {
                tts = null;
                ttsState = -1;
            }
        } catch (Exception ex) {
            tts = null;
            ttsState = -1;
            Logger.logError("TTSHelper.install", ex);
        }
    }

    private static final String[] languageCodes = {"en", "fr", "es", "de", "pt", "it", "ar", "cs", "da", "el", "zh", "bg", "hu",
            "id", "in", "nl", "no", "nb", "pl", "ru", "ro", "sk", "sv", "tr", "uk", "ko", "fi", "hi", "ms", "lv", "ja",
            "tl", "fil", "et", "bn", "km", "ne", "si", "th", "vi", "ca", "lt", "he", "iw"};

    // Drops the reference without stopping or shutting down the engine; the next init builds a new
    // one.
    public static void release() {
        tts = null;
    }

    // Saves the locale as language_COUNTRY, e.g. en_US under accentFor-en, then caches it in the
    // slot holding that language or else the first empty one. With two other languages already
    // cached, it is only saved.
    public static void saveLocale(Locale locale) {
        Prefs.saveString("accentFor-" + locale.getLanguage(),
                locale.getLanguage() + "_" + locale.getCountry());

        // put the locale into the first free slot or the slot of the same language
        int j = 0;
        for (; j < locales.length; j++) {
            if (locales[j] == null)
                break;
            else if (locales[j].getLanguage().equals(locale.getLanguage())) {
                break;
            }
        }
        if (j >= locales.length)
            return;
        locales[j] = locale;
    }

    /**
     * Saves the first installed voice locale of the target language
     * as its accent.
     */
    private static void autoSelectVoice(String targetLang) {
        ArrayList installedLocales = getInstalledLocales();
        if (installedLocales == null || installedLocales.isEmpty()) return;

        String normalizedLang = TtsHelper.normalizeLanguage(targetLang);

        // The first match in getInstalledLocales order wins; saveLocale both saves and caches it,
        // which is what findLocale reads next.
        for (int i = 0; i < installedLocales.size(); i++) {
            if (normalizedLang.equals(((Locale) installedLocales.get(i)).getLanguage())) {
                saveLocale((Locale) installedLocales.get(i));
                break;
            }
        }
    }

    // QUEUE_FLUSH drops any speech playing or queued; no parameters or utterance id are passed.
    private static TtsStatus speakText(String text) {
        return (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null,null) == TextToSpeech.SUCCESS)? TtsStatus.SUCCESS : TtsStatus.ERROR;
    }

    public static TtsResult speak(String text, String language) {
        return speakAtRate(text,language,Prefs.getSpeechRate());
    }

    // Asking for the same text while it is still being spoken stops playback and reports SUCCESS,
    // so repeating the call toggles speech.
    public static TtsResult speakAtRate(String text, String language, float speechRate) {
        language = normalizeLanguage(language);
        if (tts == null)
            return new TtsResult(TtsStatus.NOT_OPENED, language);
        if (currentText.equals(text) && tts.isSpeaking()) {
            tts.stop();
            return new TtsResult(TtsStatus.SUCCESS, language);
        }
        currentText = text;
        // SET SPEECH RATE
        tts.setSpeechRate(speechRate);
        Locale l = TtsHelper.findLocale(language);
        int ttsResult = tts.setLanguage(l);

        // -1 and -2 are TextToSpeech.LANG_MISSING_DATA and LANG_NOT_SUPPORTED; any other result
        // goes on to speak.
        if (-1 == ttsResult)
            return new TtsResult(TtsStatus.LANG_MISSING_DATA, language);
        if (-2 == ttsResult)
            return new TtsResult(TtsStatus.LANG_NOT_SUPPORTED, language);

        return new TtsResult(speakText(text),language);
    }

}
