/*
 * Fills the statistics tab with two menu entries, test results and word statistics, each given an
 * icon, its localized label and a fixed number.
 */
package app.menu;

import android.content.Context;

import app.core.Strings;
import app.images.ImageRes;

/**
 * The statistics tab: the test results and the word statistics.
 */
public class StatisticsMenuView extends BaseMenuView {

	public StatisticsMenuView(Context context) {
		super(context);

		addItem(ImageRes.test, Strings.get(context, "testRes"), 20);
		addItem(ImageRes.WORD_LISTS, Strings.get(context, "statistics"), 28);
	}
}
