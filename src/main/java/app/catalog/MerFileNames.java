/*
 * Maps a word key to its two-letter ".mer" file name and builds the asset paths of header, content
 * and sample files from language codes and that name. The file name comes from PrefixUtil's
 * simplified key, so "Haus" and "haus" land in the same file.
 */
package app.catalog;

/**
 * Asset paths of the dictionary. Header and content files are split by the first two letters of
 * the simplified key, so one file holds every word sharing that prefix.
 */
public abstract class MerFileNames {
	/**
	 * Only letters and digits of the simplified key count, so "haus|" and "haus" give "ha.mer".
	 */
	public static String fileNameFor(String key, String lang) {
		// Simplifying first folds accents, so "Öl" becomes "ol" and gives "ol.mer".
		String simple = PrefixUtil.toSimpleWord(key).replaceAll("[^\\p{L}\\p{N}]", "");
		// A key with no letters or digits, such as "?!", gives the shared "_.mer".
		if (simple.isEmpty()) return "_.mer";
		// A one-letter key keeps its single letter: "a" gives "a.mer".
		return simple.substring(0, Math.min(2, simple.length())) + ".mer";
	}

	public static String headersPath(String l1, String l2, String file) {
		// The two codes are joined with no separator, e.g. "de" and "az" give
		// "Database/deaz/h/ha.mer".
		return "Database/" + l1 + l2 + "/h/" + file;
	}

	public static String contentPath(String l1, String l2, String name) {
		return "Database/" + l1 + l2 + "/c/" + name;
	}

	/**
	 * The example sentences of one language, in the file chosen by the sentence key.
	 */
	public static String samplePath(String lang, String key) {
		// For example, German and "Haus" give "Database/sampde/ha.mer".
		return "Database/samp" + lang + "/" + fileNameFor(key, lang);
	}
}
