/*
 * Holds one section of an entry, filled through setters.
 */
package app.catalog;

/**
 * One section of a dictionary entry: a part of speech, its display name and its forms.
 */
public class WordEntry {
	/**
	 * A content-file code, as read by PartOfSpeechNames, e.g. 8 for a noun.
	 */
	private int partOfSpeech;
	/**
	 * Stays null until setForms is called.
	 */
	private LabelValue[] forms;
	private String word;

	public int getPartOfSpeech() {
		return partOfSpeech;
	}

	public void setPartOfSpeech(int partOfSpeech) {
		this.partOfSpeech = partOfSpeech;
	}

	public LabelValue[] getForms() {
		return forms;
	}

	public void setForms(LabelValue[] forms) {
		this.forms = forms;
	}

	/**
	 * The display name of the part of speech, set by ItemDetails.resolveSections.
	 */
	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
