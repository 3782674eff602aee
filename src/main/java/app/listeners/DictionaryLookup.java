/*
 * Gives a phonetic spelling of text, but only for languages listed as having phonetic data. It
 * asks DatabaseHelper for the spelling and turns an empty or unchanged result into null, so
 * callers can tell a missing entry from a real pronunciation.
 */
package app.listeners;

import android.content.Context;

import app.catalog.DatabaseHelper;
import app.language.Language;

/**
 * The pronunciation of a word or sentence, from the phonetic files (Database/pho<code>/) of the
 * languages that have them.
 */
public abstract class DictionaryLookup {
    /**
     * Only the codes listed here are looked up; isAvailable scans them in order and matches
     * exactly, so case matters.
     */
    private static final String[] PHONETIC_LANGUAGES = {"en"};

    public static boolean isAvailable(String languageCode) {
        for (String code : PHONETIC_LANGUAGES) {
            if (code.equals(languageCode)) return true;
        }
        return false;
    }

    /**
     * Null when the language has no phonetic file or the text has no entry (getPhonetic then gives
     * the text itself back, or "").
     */
    public static String lookup(Context context, String text, Language language) {
        if (text == null || !isAvailable(language.getCode())) return null;
        String phonetic = DatabaseHelper.getPhonetic(context, text, language);
        // Example: if getPhonetic returns "Hello" for the text " hello ", it matches the trimmed
        // text ignoring case, so null is returned.
        if (phonetic.isEmpty() || phonetic.equalsIgnoreCase(text.trim())) return null;
        return phonetic;
    }
}
