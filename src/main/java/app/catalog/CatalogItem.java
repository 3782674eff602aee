/*
 * Parses one pipe-separated catalog record into an entry tied to a source and an alternate
 * language. The display name and icon name are looked up through WordNormalizer the first time
 * they are asked for, and the results are cached.
 */
package app.catalog;

import app.language.Language;

import app.core.TextUtils2;

public class CatalogItem {
	private final String code, label, nameKey, iconKey, extra;
	private final Language source, altSource;
	private String name, iconName;

	/**
	 * Needs at least five fields in the order code|label|nameKey|iconKey|extra; for example
	 * "ab|#|k|i|x" gives the label "ab".
	 */
	public CatalogItem(String serialized, Language src, Language alt) {
		source = src;
		altSource = alt;
		String[] fields = TextUtils2.splitByChar(serialized, '|');
		code = fields[0];
		label = "#".equals(fields[1]) ? fields[0] : fields[1];
		nameKey = fields[2];
		iconKey = fields[3];
		extra = fields[4];
	}

	public String getIconName() {
		// An empty lookup result is not kept, so the lookup runs again on the next call.
		if(iconName == null || iconName.isEmpty()) {
			iconName = WordNormalizer.lookup(iconKey, MerFileNames.fileNameFor(code, source.getCode()));
		}
		return iconName;
	}

	public Language getSource() {
		return source;
	}

	public String getExtra() {
		return extra;
	}

	public String getCode() {
		return code;
	}

	public Language getAltSource() {
		return altSource;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		if(name == null || name.isEmpty()) {
			name = WordNormalizer.lookup(nameKey, MerFileNames.fileNameFor(code, source.getCode()));
		}
		return name;
	}

	@Override
	public String toString() {
		return label;
	}
}
