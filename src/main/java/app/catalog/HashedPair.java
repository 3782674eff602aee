/*
 * Keeps only the text after the key of a "key#text" line.
 */
package app.catalog;

/**
 * A "key#text" line, such as an example sentence.
 */
public class HashedPair {
	private final String tail;

	public HashedPair(String line) {
		// indexOf gives -1 when there is no '#', so the substring starts at 0; "k#a#b" keeps
		// "a#b".
		tail = line.substring(line.indexOf('#') + 1);
	}

	/**
	 * The text after the first '#', or the whole line when it has none.
	 */
	public String getTail() {
		return tail;
	}
}
