/*
 * A drop-down of word lists that shows each list by its name, since ArrayAdapter displays items
 * through WordList.toString. populate fills it from WordListManager's shared list. Selection
 * matches by id, not by object.
 */
package com.bratenix.dictionarylibrary.training;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.widgets.DropdownSpinner;

/**
 * A drop-down of word lists, by default the lists of WordListManager.
 */
public class WordListSpinner extends DropdownSpinner {
    private ArrayList<WordListManager.WordList> items = new ArrayList<>();

    public WordListSpinner(Context context) {
        super(context);
    }

    public void populate() {
        setItems(WordListManager.getInstance().getLists());
    }

    public void setItems(ArrayList<WordListManager.WordList> items) {
        this.items = items;
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items));
    }

    public WordListManager.WordList getSelectedDBListItem() {
        return (WordListManager.WordList) getSelectedItem();
    }

    public void setSelectedItem(WordListManager.WordList list) {
        for (int i = 0; i < items.size(); i++) {
            // The loop does not stop at a match, so with duplicate ids the last match is selected.
            if (items.get(i).getId() == list.getId()) setSelectedIndex(i);
        }
    }

    /**
     * An index with no list leaves the selection as it is.
     */
    public void setSelectedIndex(int index) {
        // An index at or past the end is ignored.
        if (index < items.size()) setSelection(index);
    }
}
