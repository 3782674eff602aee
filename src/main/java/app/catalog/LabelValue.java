/*
 * Pairs display text with a float value. Equality compares only the text, so entries with equal
 * text but different values are equal, and toString gives the text.
 */
package app.catalog;

public class LabelValue {
	private final float value;
	private String text;

	public LabelValue(String label, float value) {
		this.text = label;
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public boolean equals(Object o) {
		if(o == this) return true;
		if(o == null) return false;
		if(o instanceof LabelValue) return ((LabelValue) o).text.equals(text);
		return false;
	}

	@Override
	public String toString() {
		return text;
	}
}
