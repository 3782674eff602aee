/*
 * Shows TrainingItem words through a WordListAdapter and opens a WordDetailPanel when a word is
 * clicked. setItems installs a new adapter on each call, records the word count, and shows or
 * dismisses an empty-state view. setFilter passes its constraint to that adapter.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.bratenix.dictionarylibrary.controls.WordDetailPanel;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.core.Prefs;
import app.dialog.MessageDialog;
import app.popup.EmptyStateView;

class WordResultList extends ListView {

    private final Context context;
    private int count = 0;
    private WordDetailPanel detailPanel;
    private EmptyStateView emptyView;
    private final WordListAdapter.WordClickListener clickListener;
    private boolean reverseOrder;
    /**
     * These are static, so all instances share them; each constructor overwrites them with the
     * current primary and selected language codes.
     */
    static String sourceLang;
    static String targetLang;

    /**
     * Uses the word whose language code equals the primary language, otherwise the second word.
     * The panel is created on the first successful lookup and reused after that; a missing entry
     * shows a fixed message instead.
     */
    private void showWordDetails(Activity activity, TrainingItem word) {
        String wText = word.getLangCode1().equals(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()) ?
                word.getWord1() :
                word.getWord2();


        ItemDetails wc = DatabaseHelper.getWordContentFor(context, wText, AdScaffold.getAdConfig().getPrimaryLanguage(), AdScaffold.getAdConfig().getSelectedLanguage());

        if (wc != null) {
            if (detailPanel == null) {
                detailPanel = new WordDetailPanel(activity);
            }

            detailPanel.showResultAndRefresh(this, wc);

            if (Prefs.isRecordingEnabled()) {
                detailPanel.showRecordItem(RecordDatabase.getInstance(context).getRecordByWordId(word.getId()));
            }
        }
        else    {
            MessageDialog.showMessage(this, "The word not found!", "");
        }
    }

    public WordResultList(Activity activity) {
        super(activity.getApplicationContext());

        this.context = activity.getApplicationContext();

        this.setDividerHeight(0);
        sourceLang = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();
        targetLang = AdScaffold.getAdConfig().getSelectedLanguage().getCode();

        clickListener = word -> showWordDetails(activity, word);
    }

    /**
     * Does nothing until setItems has installed an adapter.
     */
    public void setFilter(String constraint)    {
        if ( null == this.getAdapter()) {
            return;
        }

        ((WordListAdapter)this.getAdapter()).applyFilter(constraint);
    }

    public int getWordCount()   {
        return this.count;
    }

    public boolean isReversed()
    {
        return this.reverseOrder;
    }

   /**
    * items must not be null, because its size is read. An empty list shows the empty-state view,
    * which is created once and then reused.
    */
   public void setItems(ArrayList<TrainingItem> items, boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
        WordListAdapter rla = new WordListAdapter(this.context, items, this.reverseOrder, this.clickListener);
        this.setAdapter(rla);

       this.count = items.size();
       if (this.count == 0)  {
           if (this.emptyView == null) {
              this.emptyView = new EmptyStateView(this.context);
           }
           this.emptyView.show(this);
       } else {
           if (this.emptyView != null) {
               this.emptyView.dismiss();
           }
       }
    }
}
