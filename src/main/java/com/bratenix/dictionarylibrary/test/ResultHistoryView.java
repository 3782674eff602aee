/*
 * Lists saved test results for one test type, chosen from a spinner of test titles, with a trash
 * button that asks before erasing all results. Each spinner selection fetches that type's results
 * and swaps in a new adapter. An empty-state hint is shown when the list is empty and dismissed
 * otherwise. The spinner position is passed directly as the test type, so the order of
 * TestResult.getTestTitles must match the type numbers.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.Strings;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.popup.EmptyStateView;
import app.widgets.DropdownSpinner;

// shows the user a history of finished tests. use the spinner at the top
// to filter by test type, or clear button to erase everything.
public class ResultHistoryView extends AdScaffold {

    private final ListView resultList;
    /**
     * Field initializers run after the superclass constructor, so appContext is already set here.
     */
    private final ResultStore resultStore = ResultStore.getInstance(appContext);
    private EmptyStateView emptyHint;

    private void onClearConfirmed(MessageDialog.Result result)
    {
        if (result == MessageDialog.Result.OK) {
            resultStore.clearResults();
            // A new empty adapter clears the list without reloading from the store.
            resultList.setAdapter(new ResultAdapter(appContext, new ArrayList<>()));
        }
    }

    private void confirmClear(View v)
    {
        MessageDialog messageDialog = new MessageDialog(appContext);
        messageDialog.setTitle(Strings.get(appContext, "areYouSure"));
        messageDialog.setMessage(Strings.get(appContext, "allResCleared"));
        messageDialog.setOkIcon(Icon.TrashBold);
        messageDialog.setOkText(Strings.get(appContext, "delete"));
        messageDialog.setListener(val -> this.onClearConfirmed(val));
        messageDialog.show(getRootLayout());
    }

    public ResultHistoryView(Activity activity) {
        super(activity, false, true, false);

        DropdownSpinner spinnerView = new DropdownSpinner(this.appContext);
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long l) {
                // user picked a test type - show only results matching that type
                ArrayList filteredResults = resultStore.getResultsByType(position);
                resultList.setAdapter(new ResultAdapter(appContext, filteredResults));
                if (filteredResults.size() == 0) {
                    // The hint is created once, on the first empty selection, and reused after
                    // that.
                    if (emptyHint == null) {
                        emptyHint = new EmptyStateView(appContext);
                    }
                    emptyHint.show(getRootLayout());
                } else if (emptyHint != null) {
                    emptyHint.dismiss();
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });

        getContentArea().addView(spinnerView);

        resultList = new ListView(appContext);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(-1, -1);
        resultList.setLayoutParams(listParams);
        resultList.setDividerHeight(0);
        getMainArea().addView(resultList);

        // Once laid out, the spinner selects its first entry, which fires onItemSelected and fills
        // the list with type 0.
        spinnerView.setAdapter(new ArrayAdapter<>(appContext,
                android.R.layout.simple_spinner_dropdown_item, TestResult.getTestTitles(appContext)));

        createButton(Icon.TrashBold).setOnClickListener(v -> confirmClear(v));
    }
}
