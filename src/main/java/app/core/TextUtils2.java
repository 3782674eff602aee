/*
 * String helpers that split and trim text by sets of characters, plus a shared punctuation set
 * that can serve as delimiters or trim characters. All matching is done one char at a time against
 * the given array.
 */
package app.core;

import java.util.ArrayList;

public abstract class TextUtils2 {

	public static final char[] PUNCTUATION_CHARS = new char[]{
			'.',
			',',
			'?',
			'!',
			'"',
			'\'',
			' ',
			'-',
			';',
			'؟',
			'¿',
			'¡',
			'？',
			'。',
			'！',
			'।',
			':',
			'\r',
			'\n',
			'”',
			'“',
	};

	private static boolean containsChar(char[] chars, char ch) {
		for(char test : chars) {
			if(ch == test) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The last piece is always added, so a trailing or repeated delimiter gives empty strings.
	 * When includeDelimited is false the delimiter stays at the end of the piece before it, e.g.
	 * "a,b" with ',' gives ["a,", "b"]; when true it is dropped.
	 */
	public static ArrayList split(String str, char[] delims, boolean includeDelimited) {
		StringBuilder word = new StringBuilder();
		ArrayList list = new ArrayList();
 		for (int i = 0; i < str.length(); i++) {
			final char ch = str.charAt(i);
			if (containsChar(delims, ch)) {
				if (!includeDelimited) {
					word.append(ch);
				}
				list.add(word.toString());
				word = new StringBuilder();
			} else {
				word.append(ch);
			}
		}
 		list.add(word.toString());
		return list;
	}

	/**
	 * A trailing separator gives a final empty string, e.g. "a,b," with ',' gives ["a", "b", ""].
	 */
	public static String[] splitByChar(String str, char ch) {
		if(str.indexOf(ch)<0) {
			return new String[]{str};
		}
		ArrayList list = new ArrayList();
		int index;
		while((index = str.indexOf(ch)) > -1) {
			list.add(str.substring(0,index));
			if(index+1 == str.length()) {
				str = "";
				break;
			} else {
				str = str.substring(index+1);
			}
		}
		list.add(str);
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Removes at most one matching char from each end per pass and recurses until neither end
	 * matches, e.g. "..a!" with '.' and '!' gives "a"; a string made only of trim chars becomes
	 * empty.
	 */
	public static String trimChars(final String str, char[] strIn) {
		if(str==null || str.length()==0) {
			return str;
		}
		int leftIndex = 0;
		int rightIndex = str.length();
		final char chLeft = str.charAt(0);
		if(containsChar(strIn, chLeft)) {
			leftIndex++;
		}
		final char chLeft2 = str.charAt(str.length()-1);
		if(containsChar(strIn, chLeft2)) {
			rightIndex--;
		}
		if(leftIndex <= 0 && rightIndex >= str.length()) {
			return str;
		}
		if(rightIndex-leftIndex < 1) {
			return "";
		}
		return trimChars(str.substring(leftIndex, rightIndex), strIn);
	}

	/**
	 * Skips every char with code 32 or below, which covers space and control characters but not
	 * other Unicode spaces.
	 */
	public static String trimLeadingWhitespace(String str) {
		int i = 0;
		while(i < str.length()) {
			if(str.charAt(i) > 32) {
				break;
			}
			i++;
		}
		return str.substring(i);
	}
}
