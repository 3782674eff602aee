/*
 * A container that holds either a list of suggestions or one word's detail view. It creates each
 * child on first use, then switches between them with visibility. setResult stores the details and
 * rebuilds the detail view: it hides and clears the suggestions, scrolls to the top, builds the
 * header word and subtitle, and sets the content. setSuggestions only shows a list while no result
 * is set. Taps and actions from either child go to the ResultListener given at construction, which
 * the owner uses to load new words.
 */
package com.bratenix.dictionarylibrary.controls;

import app.catalog.CatalogItem;
import app.catalog.DatabaseHelper;
import app.catalog.DeclensionView;
import app.catalog.ItemDetails;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import lorvilin.IrregularVerb;

import app.listeners.DictionaryLookup;

import java.util.ArrayList;

public class WordResultView extends RelativeLayout {
    public interface ResultListener {
        void onStart();
        void onSuggestionTapped(CatalogItem item);
        void onSuggestionLongTapped(CatalogItem item);
        void onAction(ExpandableEntryView.ActionEvent action);
    }

    private final Context context;
    private EntryListView suggestionView;
    private WordDetailView contentView;
    private final ResultListener listener;

    /**
     * Returning false leaves the touch unhandled so children still receive it; onStart only
     * reports that the user touched the view.
     */
    private boolean onTouched(View v, MotionEvent e){
        listener.onStart();
        return false;
    }
    /**
     * Rows that are not EntryItemView are ignored. Even a plain tap goes to
     * onSuggestionLongTapped, so the owner looks the word up again by label and languages.
     */
    private void onSuggestionClicked(AdapterView<?> parentView, View view, int position, long id) {

        if (!(view instanceof EntryListView.EntryItemView)) {
            return;
        }

        listener.onSuggestionLongTapped(((EntryListView.EntryItemView) view).getEntry());
    }

    private void updateContent() {
        // suggestion view visibility
        if (suggestionView != null && suggestionView.getVisibility() != GONE){
            suggestionView.setVisibility(GONE);
            // Clearing the entries lets the hidden list drop the old suggestions.
            suggestionView.setEntries(null);
        }

        // content view creation
        if (contentView == null) {
            // Made once and then reused. Its listener passes suggestion and action events on to
            // this view's listener but leaves out onStart.
            contentView = new WordDetailView(context,new ResultListener(){
                @Override
                public void onStart() {}
                @Override
                public void onSuggestionTapped(CatalogItem item) {
                    listener.onSuggestionTapped(item);
                }
                @Override
                public void onSuggestionLongTapped(CatalogItem item) {
                    listener.onSuggestionLongTapped(item);
                }
                @Override
                public void onAction(ExpandableEntryView.ActionEvent action) {
                    listener.onAction(action);
                }
            });
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            this.addView(contentView);
        }

        // content view visibility
        contentView.setVisibility(VISIBLE);
        // Each new result starts scrolled to the top, not where the previous word was left.
        contentView.scrollTo(0, 0);

        // header
        String head = "";
        String subtitle = "";
        if (result != null){
            if ("de".equals(result.getItem().getSource().getCode())) {
                // For German, any article found in the database is joined straight onto the label
                // with nothing between them; a missing article gives the bare label.
                String article = DatabaseHelper.getDeArticle(context,result.getItem().getLabel());
                head = (article != null ? article : "") + result.getItem().getLabel();
            } else {
                head = result.getItem().getLabel();
            }
            contentView.setWord(head);
            subtitle = DictionaryLookup.lookup(context, result.getItem().getLabel(), result.getItem().getSource());
            contentView.setSubtitle(subtitle);
        }
        else {
            contentView.setWord(head);
            contentView.setSubtitle(subtitle);
        }

        // content
        contentView.setContent(result);
    }

    /**
     * The details on show. While it is non-null, setSuggestions does nothing.
     */
    private ItemDetails result;

    /**
     * This and the next three public methods add to the detail view. They do nothing until a first
     * setResult has created it.
     */
    public void setDetail(DeclensionView declensionView) {
        if (contentView == null){
            return;
        }
        contentView.addSection(declensionView);
    }

    public void setMessage(IrregularVerb verb, String color) {
        if (contentView == null){
            return;
        }
        contentView.addVerbForms(verb, color);
    }

    public void showDefinition(CatalogItem item) {
        if (item == null){
            return;
        }

        if (contentView == null){
            return;
        }

        contentView.showActionItem(item);
    }

    public ItemDetails getResult() {
        return result;
    }

    public void setResult(ItemDetails result) {
        this.result = result;
        updateContent();
    }

    public WordResultView(Activity activity, ResultListener listener) {
        super(activity.getApplicationContext());
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.setOnTouchListener((v, e) -> this.onTouched(v, e));
    }

    public void setSuggestions(ArrayList<CatalogItem> items){
        // Suggestions never replace a word that is already shown, and an empty or null list leaves
        // the view as it is.
        if (result != null|| items == null || items.size() ==0){
            return;
        }

        if (contentView != null){
            contentView.setVisibility(GONE);
        }

        if (suggestionView == null) {
            suggestionView = new EntryListView(context);
            suggestionView.setLayoutParams(new LayoutParams(-1, -1));
            suggestionView.setOnItemClickListener((parent, view, position, id) -> this.onSuggestionClicked(parent, view, position, id));
            this.addView(suggestionView);
        }
        suggestionView.setVisibility(VISIBLE);
        suggestionView.setEntries(items);
    }

    public void setWord(String data) {
        if (contentView == null){
            return;
        }

        contentView.setWord(data);
    }
}
