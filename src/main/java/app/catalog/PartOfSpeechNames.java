/*
 * Turns the numeric part-of-speech codes of the content files into display names from the string
 * resources. One shared instance resolves every name once, on first use, and lookups are then
 * plain array reads with a range check.
 */
package app.catalog;

import android.content.Context;

import app.core.Strings;

/**
 * Localised names of the part-of-speech codes in the content files ("t"). Code 0 has no name, 8 is
 * the noun and 17 the grammar words.
 */
public class PartOfSpeechNames {
	/**
	 * The array index of each key is its code, so the order must match the codes used in the
	 * content files.
	 */
	private static final String[] KEYS = {"", "abbreviation", "adjective", "adverb", "article", "auxiliaryVerb",
			"conjunction", "interjection", "noun", "numeral", "particle", "phrase", "prefix", "preposition",
			"pronoun", "suffix", "verb", "grammarWords"};
	/**
	 * Created on the first getInstance call; the names come from that call's Context and are not
	 * read again.
	 */
	private static PartOfSpeechNames instance;

	private final String[] names = new String[KEYS.length];

	private PartOfSpeechNames(Context context) {
		// Starts at 1 because code 0 has no name; a key missing from the resources comes back as
		// the key itself.
		for (int i = 1; i < KEYS.length; i++) {
			names[i] = Strings.get(context, KEYS[i]);
		}
		names[0] = "";
	}

	public static PartOfSpeechNames getInstance(Context context) {
		if (instance == null) instance = new PartOfSpeechNames(context);
		return instance;
	}

	/**
	 * An unknown code gives "".
	 */
	public String nameFor(int partOfSpeech) {
		// Codes outside 1 to 17, such as 0, -1 or 18, give "".
		return partOfSpeech > 0 && partOfSpeech < names.length ? names[partOfSpeech] : "";
	}
}
