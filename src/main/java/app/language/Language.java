/*
 * Represents a language by its code and keeps every fully described language in a static map keyed
 * by code, so later lookups by code alone reuse the registered name and flag. equals and hashCode
 * use only the code, so two instances with the same code are equal even if their names differ.
 */
package app.language;

import java.util.HashMap;
import java.util.Locale;

/**
 * A language by its ISO code. Languages made with a name and a flag are remembered, so that
 * fromCode and the code-only constructor give the same name and flag for that code.
 */
public class Language {
    private static final HashMap<String, Language> known = new HashMap<>();

    private final String name;
    private final String code;
    private final int flagResId;

    public Language(String name, String code, int flagResId) {
        this.name = name;
        this.code = code;
        this.flagResId = flagResId;
        // Registration happens in the constructor; a later language with the same code replaces
        // the earlier one in the map.
        known.put(code, this);
    }

    public Language(String code) {
        Language language = known.get(code);
        this.code = code;
        // Codes that are not registered fall back to the Locale display name, in the device's
        // default locale, with flag id 0.
        this.name = language != null ? language.name : new Locale(code).getDisplayLanguage();
        this.flagResId = language != null ? language.flagResId : 0;
    }

    public static Language fromCode(String code) {
        Language language = known.get(code);
        // Unlike the code-only constructor, this returns the registered instance itself when there
        // is one.
        return language != null ? language : new Language(code);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public Locale getLocale() {
        return new Locale(code);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Language && ((Language) other).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
