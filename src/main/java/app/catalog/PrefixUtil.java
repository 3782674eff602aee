/*
 * Reduces a word to the lower-case, accent-free form used to choose and compare dictionary files.
 */
package app.catalog;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Builds the header code of a word: trimmed, lower case, with the letters folded to plain Latin
 * ones, e.g. "Gözəl" gives "gozel".
 */
public abstract class PrefixUtil {
	public static String toSimpleWord(String word) {
		// Locale.ROOT keeps 'I' as 'i' in every device locale; 'ə' and 'ı' have no decomposition,
		// so they are replaced by hand, and "ß" becomes two letters.
		String lower = word.trim().toLowerCase(Locale.ROOT)
				.replace('ə', 'e').replace('ı', 'i').replace("ß", "ss");
		// Decomposes ö, ü, ş, ç, ğ, ä ... and drops the combining marks.
		return Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
