/*
 * Shows CatalogItem rows, each with a flag icon, a label and extra text, and narrows them by a
 * typed code prefix. The adapter keeps two lists: items, the list handed to ArrayAdapter that rows
 * are drawn from, and allItems, a copy made at construction that filtering falls back to.
 * ItemFilter normalizes the query and picks which list to search based on the previous prefix.
 * publishResults then rewrites the shown list.
 */
package app.catalog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

public class ItemListAdapter extends ArrayAdapter {
	private final Context context;
	/**
	 * items is the same list object that is given to super, so clear and addAll in publishResults
	 * change what getView reads. allItems is a separate shallow copy that those calls never touch.
	 */
	private final ArrayList items, allItems;
	private final ItemFilter filter;
	/**
	 * The previous raw query and its normalized prefix are kept so that a longer query can narrow
	 * the last result instead of scanning every item again.
	 */
	private String lastQuery, lastPrefix;
	private ArrayList filteredItems;

	public ItemListAdapter(Context context, int textViewResourceId, ArrayList items) {
		super(context, textViewResourceId, items);
		filter = new ItemFilter();

		this.context = context;
		this.items = items;
		this.allItems = (ArrayList) items.clone();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView row;
		if(convertView == null) {
			row = new ItemView(context);
		} else {
			row = (ItemView) convertView;
		}
		CatalogItem item = (CatalogItem) items.get(position);
		row.bind(item);
		// Odd rows get a faint tint of the font colour at alpha 15 and even rows stay transparent,
		// which gives striped rows.
		row.setBackgroundColor(position % 2 == 1 ? ThemeColors.withAlpha(15, ThemeColors.getFontColor()) : ThemeColors.TRANSPARENT);
		return row;
	}

	/**
	 * Runs filtering and publishing directly on the calling thread instead of going through
	 * Filter.filter; null text does nothing.
	 */
	public void setFilterText(CharSequence text) {
		if(text != null) {
			filter.publishResults(text, filter.performFiltering(text));
		}
	}

	static class ItemView extends LinearLayout {
		private final TextView titleView, subtitleView;
		private final ImageView iconView;
		private CatalogItem current;

		public ItemView(Context context) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			int m = Dimens.dpToPx(context, 1);
			// The icon is square, with a side six units above the font size setting, converted
			// from dp.
			int iconSize = Dimens.dpToPx(context, Prefs.getFontSize() + 6);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconParams.gravity = Gravity.CENTER_VERTICAL;
			iconParams.width = iconSize;
			iconParams.height = iconSize;
			iconParams.setMargins(5 * m, 0, 10 * m, 0);

			iconView = new ImageView(context);
			iconView.setLayoutParams(iconParams);

			LinearLayout.LayoutParams fontParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			titleView = new TextView(context);
			titleView.setTextSize(Prefs.getFontSize() - 1);
			titleView.setTextColor(ThemeColors.getFontColor());
			titleView.setLayoutParams(fontParams);

			subtitleView = new TextView(context);
			subtitleView.setTextSize(Prefs.getFontSize() - 2);
			subtitleView.setTextColor(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
			subtitleView.setLayoutParams(fontParams);

			LinearLayout labels = new LinearLayout(context);
			labels.setOrientation(LinearLayout.VERTICAL);
			labels.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			labels.addView(titleView);
			labels.addView(subtitleView);

			addView(iconView);
			addView(labels);
		}

		public CatalogItem getCurrent() {
			return current;
		}

		void bind(CatalogItem i) {
			current = i;
			if(i != null) {
				iconView.setImageResource(i.getSource().getFlagResId());
				titleView.setText(i.getLabel());
				subtitleView.setText(i.getExtra());
			}
		}
	}

	private class ItemFilter extends Filter {
		@Override
		protected synchronized FilterResults performFiltering(CharSequence constraint) {
			if(constraint == null) return null;
			filteredItems = computeMatches(constraint.toString());
			FilterResults filterResults = new FilterResults();
			filterResults.values = filteredItems;
			filterResults.count = filteredItems.size();
			return filterResults;
		}

		private ArrayList computeMatches(String query) {
			// A query shorter than two characters shows every item.
			if(query == null || query.isEmpty() || query.length() < 2) {
				return allItems;
			}
			String rawQuery = query;
			query = PrefixUtil.toSimpleWord(query);
			// Typing "abc" after "ab" narrows the previous matches, and repeating the same prefix
			// reuses the items already shown. Any other change searches allItems again.
			if(lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastPrefix)) {
				if(filteredItems != null) filteredItems = filterByPrefix(filteredItems, query);
			} else if(query.equals(lastPrefix)) {
				filteredItems = items;
			} else {
				filteredItems = filterByPrefix(allItems, query);
			}
			lastPrefix = query;
			lastQuery = rawQuery;
			return filteredItems;
		}

		private ArrayList filterByPrefix(List from, String prefix) {
			ArrayList filtered = new ArrayList();
			String languagePrefix = null;
			for(int i = 0; i < from.size(); i++) {
				// The first code longer than one character serves as the sample for the list's
				// leading two characters.
				if(((CatalogItem) from.get(i)).getCode().length() > 1) {
					languagePrefix = ((CatalogItem) from.get(i)).getCode();
					break;
				}
			}
			// Nothing can match when the list's first two code characters differ from the query's
			if(languagePrefix == null || languagePrefix.substring(0, 2).equals(prefix.substring(0, 2))) {
				for(int i = 0; i < from.size(); i++) {
					if(((CatalogItem) from.get(i)).getCode().startsWith(prefix)) filtered.add(from.get(i));
				}
			}
			return filtered;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			clear();
			if(results != null && results.count > 0) {
				// Adds the list carried in results.values, so the shown rows match the published query.
				addAll((ArrayList) results.values);
			}
		}
	}
}
