/*
 * Shows a scrolling list of catalog items, each row a card with the item's source flag and its
 * label. setEntries wraps the given list in EntryAdapter, whose getView reuses or builds an
 * EntryItemView and binds the item at that position into it.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.catalog.CatalogItem;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

class EntryListView extends ListView {
    private final Context context;
    private ArrayList entries;

    public EntryListView(Context context){
        super(context);
        this.context=context;
        // Dividers have zero height; the spacing between rows comes from the margins each BaseCard
        // row puts around its container.
        setDividerHeight(0);
    }

    public void setEntries(ArrayList entries) {
        this.entries = entries;
        // Passing null removes the adapter, which empties the list.
        if(this.entries!=null)
            setAdapter(new EntryAdapter(this.context, this.entries));
        else
            setAdapter(null);
    }

    private static class EntryAdapter extends ArrayAdapter {
        private final Context context;
        private final ArrayList entries;

        private EntryAdapter(Context context, ArrayList entries) {
            // The raw list must hold only CatalogItem objects, since getView casts each element;
            // the simple_list_item_1 layout is passed to the base class, but getView builds its
            // own rows instead.
            super(context, android.R.layout.simple_list_item_1, entries);
            this.entries = entries;
            this.context=context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EntryItemView row;
            if (convertView == null) {
                row= new EntryItemView(context);
            } else {
                // The cast holds because this adapter only ever hands out EntryItemView rows, so
                // any recycled view is one of them.
                row = (EntryItemView) convertView;
            }
            // bind overwrites both flag and label, so a recycled row never shows the previous
            // item.
            row.bind((CatalogItem) this.entries.get(position));
            return row;
        }
    }

    static class EntryItemView extends BaseCard {
        private final TextView label;
        private final ImageView icon;
        private CatalogItem entry;


        private EntryItemView(Context context){
            super(context, LinearLayout.HORIZONTAL);
            // The flag size follows the user's font size: a font size of 14 gives a 24 dp square.
            int image_size = Dimens.dpToPx(context, Prefs.getFontSize()+10);
            LinearLayout.LayoutParams flagImageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flagImageViewParams.width=image_size;
            flagImageViewParams.height=image_size;
            flagImageViewParams.setMargins(innerPadding*2, innerPadding, innerPadding*2, innerPadding);
            icon = new ImageView(context);
            icon.setLayoutParams(flagImageViewParams);
            container.addView(icon);

            LinearLayout.LayoutParams labelViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            label = new TextView(context);
            label.setTextSize(Prefs.getFontSize()+3);
            label.setTextColor(ThemeColors.getFontColor());
            label.setLayoutParams(labelViewLayoutParams);
            container.addView(label);
        }

        public CatalogItem getEntry(){
            return this.entry;
        }

        public void bind(CatalogItem entry){
            this.entry = entry;
            // The item's source must be non-null and supply a flag resource id.
            icon.setImageResource(entry.getSource().getFlagResId());
            label.setText(entry.getLabel());
        }
    }
}
