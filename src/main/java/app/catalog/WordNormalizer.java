/*
 * Picks the key to use for a header's name or content file.
 */
package app.catalog;

/**
 * Resolves the name and content-file keys of a header line.
 */
public abstract class WordNormalizer {
	/**
	 * A key of "#" (or none) stands for the default, the file of the word's own prefix.
	 */
	public static String lookup(String key, String fallback) {
		// For example, "#" with fallback "ha" gives "ha", and "hb" gives "hb".
		return key == null || key.isEmpty() || "#".equals(key) ? fallback : key;
	}
}
