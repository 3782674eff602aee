/*
 * Holds the detail data for one catalog item: the item itself, its word sections, titles and
 * subtitles. setItem fills a "$" placeholder in each section's first form with the item's extra
 * text, so the sections must be set before the item.
 */
package app.catalog;

public class ItemDetails {
	private CatalogItem item;
	private WordEntry[] sections;
	private String[] titles, subtitles;

	public CatalogItem getItem() {
		return item;
	}

	public WordEntry[] getSections() {
		return sections;
	}

	/**
	 * Assumes there is at least one section and that it has at least one form.
	 */
	public LabelValue getFirstMeaning() {
		return sections[0].getForms()[0];
	}

	public String[] getTitles() {
		return titles;
	}

	public String[] getSubtitles() {
		return subtitles;
	}

	public void setItem(CatalogItem i) {
		item = i;
		if(sections != null) {
			for(WordEntry se : sections) {
				String firstType = se.getForms()[0].getText();
				if("$".equals(firstType)) se.getForms()[0].setText(i.getExtra());
			}
		}
	}

	public void setSections(WordEntry[] s) {
		sections = s;
	}

	/**
	 * Each section's word is replaced by the name that the given lookup returns for its part of
	 * speech.
	 */
	public void resolveSections(PartOfSpeechNames names) {
		if(sections != null) {
			for(WordEntry se : sections) {
				se.setWord(names.nameFor(se.getPartOfSpeech()));
			}
		}
	}

	public void setTitles(String[] t) {
		titles = t;
	}

	public void setSubtitles(String[] st) {
		subtitles = st;
	}
}
