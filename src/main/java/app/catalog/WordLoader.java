/*
 * Decides when SearchPanel's candidate list must be loaded again and loads it. The narrow layout
 * uses needsReload, then startLoad, and tracks the language code with the prefix; the wide layout
 * uses prefixChanged, then loadWords, and tracks the prefix alone. The two keys are kept apart, so
 * the two paths never mark each other's list as loaded.
 */
package app.catalog;

import android.content.Context;

import java.util.ArrayList;

import app.language.Language;

/**
 * Loads the drop-down candidates of SearchPanel: every header sharing the first two letters of the
 * typed word, so the adapter only has to filter further letters. A list is loaded again only when
 * that prefix (or, in the wide layout, the language) changes.
 */
class WordLoader {
	/**
	 * Language code plus prefix, e.g. "de" and "ha" give "deha".
	 */
	private String loadedKey = "";
	private String loadedPrefix = "";

	private static String prefixOf(String text) {
		String simple = PrefixUtil.toSimpleWord(text);
		// Under two simplified letters there is no prefix, so neither check asks for a load.
		return simple.length() < 2 ? null : simple.substring(0, 2);
	}

	boolean needsReload(String text, Language first) {
		String prefix = prefixOf(text);
		// Reloads when the language or the first two letters differ from the last load.
		return prefix != null && !(first.getCode() + prefix).equals(loadedKey);
	}

	/**
	 * The headers of the current direction only.
	 */
	ArrayList<CatalogItem> startLoad(Context context, String text, Language first, Language second) {
		// Stored before the load and even when it returns null, so the same prefix is not asked
		// for again. Call it only after needsReload returned true, since a short text has no
		// prefix.
		loadedKey = first.getCode() + prefixOf(text);
		return DatabaseHelper.getWordHeaders(context, prefixOf(text), first, second);
	}

	boolean prefixChanged(String text) {
		String prefix = prefixOf(text);
		return prefix != null && !prefix.equals(loadedPrefix);
	}

	/**
	 * The headers of both directions, the current one first; null when neither has a file.
	 */
	ArrayList<CatalogItem> loadWords(Context context, String text, Language first, Language second) {
		loadedPrefix = prefixOf(text);
		ArrayList<CatalogItem> items = DatabaseHelper.getWordHeaders(context, loadedPrefix, first, second);
		// The reverse direction reads the same prefix with the languages swapped.
		ArrayList<CatalogItem> reverse = DatabaseHelper.getWordHeaders(context, loadedPrefix, second, first);
		// Either list may be null; with both null the result is null.
		if (items == null) return reverse;
		if (reverse != null) items.addAll(reverse);
		return items;
	}
}
