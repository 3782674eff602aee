/*
 * Search page: each edit of the field runs a dictionary lookup on the trimmed text and replaces
 * the result list's adapter. Tapping a result loads the word's full content and opens AddWordPanel
 * over the main area. preselectedListId is read at tap time, not when the page opens, so its value
 * at that moment decides the list.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.catalog.CatalogItem;
import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.MessageDialog;

/**
 * Finds dictionary words as they are typed; a picked word opens AddWordPanel, set to the list
 * TrainingPage chose, to save it as a training word.
 */
public class WordSearchPanel extends AdScaffold {

    // the list TrainingPage shows, set before it opens this page
    public static int preselectedListId = -1;
    // tells TrainingPage to reload its words when it shows again
    public static boolean wordAdded = false;

    private final ListView resultList;

    public WordSearchPanel(Activity activity) {
        super(activity, true, false, false);

        EditText searchField = new EditText(appContext);
        searchField.setHint(Strings.get(appContext, "search"));
        searchField.setTextColor(ThemeColors.WHITE);
        searchField.setSingleLine(true);
        searchField.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including each typed character, so one synchronous
                // lookup happens on the main thread per keystroke.
                showWords(s.toString().trim());
            }
        });
        getContentArea().addView(searchField);

        resultList = new ListView(appContext);
        resultList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Casts the adapter's item at that position back to the CatalogItem that was listed.
        resultList.setOnItemClickListener((parent, view, position, id) -> onWordPicked((CatalogItem) parent.getItemAtPosition(position)));
        getMainArea().addView(resultList);
    }

    /**
     * Lists the dictionary words that start like the text.
     */
    private void showWords(String text) {
        // Empty text skips the database. Together with the null check below, clearing the field
        // also clears the results. The primary and selected languages set the lookup pair.
        ArrayList<CatalogItem> words = text.isEmpty() ? null :
                DatabaseHelper.getSimilars(appContext, text, getAdConfig().getPrimaryLanguage(), getAdConfig().getSelectedLanguage());
        // A fresh adapter each time replaces the previous results entirely.
        resultList.setAdapter(new ArrayAdapter<>(appContext, android.R.layout.simple_list_item_1, words != null ? words : new ArrayList<CatalogItem>()));
    }

    private void onWordPicked(CatalogItem word) {
        ItemDetails details = DatabaseHelper.getWordContent(appContext, word);
        // A null result stops here with a message, and no panel opens.
        if (details == null) {
            MessageDialog.showMessage(getRootLayout(), "The word not found!", "");
            return;
        }
        AddWordPanel panel = new AddWordPanel(activity);
        // Passes the id as it is, including the default -1 when TrainingPage set none.
        panel.selectList(preselectedListId);
        panel.showItem(getMainArea(), details);
    }
}
