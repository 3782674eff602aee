/*
 * Immutable holder for one translation: a name, its token array, the source and target languages,
 * an exception, and a boolean flag. Everything is fixed at construction and only read back through
 * getters.
 */
package app.dictionary.translation;

import app.language.Language;

/**
 * Data for a single translation
 */
class TranslationResult {

    private final String name;
    /**
     * The array is stored and returned as given, without copying, so callers share one array.
     */
    private final String[] tokens;
    private final Language fromLanguage;
    private final Language toLanguage;
    private final Exception error;
    private final boolean bookmarked;

    TranslationResult(String name, String[] tokens, Language fromLanguage, Language toLanguage, Exception error, boolean bookmarked) {
        this.name = name;
        this.tokens = tokens;
        this.fromLanguage = fromLanguage;
        this.toLanguage = toLanguage;
        this.error = error;
        this.bookmarked = bookmarked;
    }

    /**
     * Returns the bookmarked value passed to the constructor.
     */
    public boolean isSuggestionAllowed() {
        return bookmarked;
    }

    public Exception getError() {
        return error;
    }

    public Language getFromLanguage() {
        return fromLanguage;
    }

    String[] getTokens() {
        return tokens;
    }

    public String getName() {
        return name;
    }

    public Language getToLanguage() {
        return toLanguage;
    }
}
