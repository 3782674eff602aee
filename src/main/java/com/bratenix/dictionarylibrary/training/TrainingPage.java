/*
 * Builds the training page: a word-list spinner at the top, a two-option row for unknown and known
 * words, a WordResultList filling the rest, and footer tiles for search, adding and filter. A
 * single FilterDialogView.FilterState serves as the query. The spinner writes its category index,
 * option clicks write its known index, and the filter dialog replaces it. refreshResults then runs
 * TrainingDbHelper.queryItems with that state, updates the active option's count and the row
 * highlight, and reapplies any search text. The static flags openAddOnStart and
 * WordSearchPanel.wordAdded carry requests in from other pages and are cleared when handled.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.base.AdScaffold;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.popup.FilterDialogView;
import app.popup.SearchBar;
import app.ui.SymbolView;

public class TrainingPage extends AdScaffold {

    // when set, the list editor is opened once the page is created
    public static boolean openAddOnStart;
    private final WordResultList wordList;
    private final WordListSpinner dbListSpinner;
    private SearchBar searchPopup;
    private FilterDialogView filterDialog;
    /**
     * Starts as (-1, 0) and is replaced as a whole by onFilterSelected, so options must be written
     * to whichever instance is current.
     */
    private FilterDialogView.FilterState filterState;
    private final LinearLayout optionRow;

    private void refreshResults() {

        // With nothing selected, the category index is -1.
        WordListManager.WordList selectedDb = dbListSpinner.getSelectedDBListItem();
        filterState.setCategoryIndex(selectedDb != null ? selectedDb.getId() : -1);

        // A known index of 1 loads the known words with the list marked reversed, and
        // updateRowStates uses that flag to decide which option is highlighted.
        wordList.setItems(TrainingDbHelper.getInstance(appContext).queryItems(filterState), (filterState.getKnownIndex() == 1));
        // refresh counts
        if (filterState.getKnownIndex() != -1)
            (((WordItemView) optionRow.getChildAt(filterState.getKnownIndex()))).setCount(wordList.getCount());

        updateRowStates();
    }

    private WordItemView createOption(Icon symbol, String text, boolean isKnown) {

        LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 against the row's weightSum of 2 gives each of the two options
        // half of the row.
        oParams.weight = 1;
        oParams.width = 0;

        WordItemView option = new WordItemView(appContext, isKnown);
        option.setText(text);
        option.setSymbol(symbol);
        option.setLayoutParams(oParams);
        return option;

    }

    private void onAddDbConfirmed(MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            showDbListDialog();
        }
    }

    private void showAddDbDialog(View view) {
        // Prompts only when exactly one list exists; on any other count this handler does nothing.
        if (WordListManager.getInstance().getLists().size() == 1) {
            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setOkText(Strings.get(appContext, "yes"));
            dialog.setCancelText(Strings.get(appContext, "no"));
            dialog.setMessage(Strings.get(appContext, "addDBListMessage"));
            dialog.setListener(result -> onAddDbConfirmed(result));
            dialog.show(getRootLayout());
        }
    }

    private void onMenuClick(View view) {
        showDbListDialog();
    }

    private void onFilterSelected(SymbolView symbol, FilterDialogView.FilterState filter) {

        // An equal filter is ignored, so reopening the dialog without changes does not requery.
        if (!filterState.isSameAs(filter)) {

            this.filterState = filter;

            // The filter icon is tinted with the theme color at alpha 180 while the bookmark index
            // is not -1.
            symbol.setForeground(filter.getBookmarkIndex() == -1 ? symbol.getDefaultForeground() : ThemeColors.withAlpha(180, ThemeColors.getThemeColor()));

            refreshResults();

        }

    }

    private void onActionClicked(SymbolView symbol, String tag) {
        // The tags match the ones given to addTile in the constructor.
        switch (tag) {

            case "search":
                toggleSearch();
                break;

            case "filter":

                if (filterDialog == null) {
                    filterDialog = new FilterDialogView(appContext);
                    // The dialog is created once, so its listener keeps the symbol from the first
                    // click.
                    filterDialog.setSelectListener(filter -> onFilterSelected(symbol, filter));
                }

                filterDialog.restoreState(getRootLayout(), filterState);

                break;

            case "adding":

                WordListManager.WordList selectedList = dbListSpinner.getSelectedDBListItem();
                // The selected list id is passed to the search panel through a static field, with
                // -1 when no list is selected, and the same activity class is started again with a
                // pageId extra.
                WordSearchPanel.preselectedListId = selectedList != null ? selectedList.getId() : -1;
                Intent intent = new Intent(appContext, activity.getClass());
                intent.putExtra("pageId", 21);
                activity.startActivity(intent);
                break;

        }
    }

    private void updateSearchIcon(boolean showing) {
        SymbolView icon = getFooter().findItem("search");
        // findItem can return null, so the icon is changed only when the tile exists.
        if (icon != null)
            icon.setSymbol(showing ? Icon.Cancel : Icon.Search);
    }

    private void onDialogClosed(ListsEditorView dialog, boolean visible) {
        // The spinner is repopulated only when the editor closes and reports a change.
        if (!visible && dialog.isChanged())
            dbListSpinner.populate();
    }


    private void updateRowStates() {
        for (int c = 0; c < optionRow.getChildCount(); c++) {
            if (optionRow.getChildAt(c) instanceof WordItemView)
                ((WordItemView) optionRow.getChildAt(c)).setIsSelected(((WordItemView) optionRow.getChildAt(c)).known == wordList.isReversed());
        }

        // setItems replaces the list contents, so any search text is applied again.
        if (searchPopup != null && !searchPopup.getText().isEmpty())
            wordList.setFilter(searchPopup.getText());

    }

    private void toggleSearch() {

        if (searchPopup == null) {
            searchPopup = new SearchBar(appContext);
            // Each change to the query filters the list as the user types.
            searchPopup.setQueryListener(wordList::setFilter);
            searchPopup.setListener(s -> updateSearchIcon(s));
        }
        if (searchPopup.isShowing()) {
            searchPopup.hide();
            hideKeyboard();
        } else {
            searchPopup.show(getContentArea());
            showKeyboardFor(searchPopup.getEditText());
        }

    }

    /**
     * A click on the option that is already active is ignored; otherwise the known index becomes 1
     * for the knowns option and 0 for the unknowns option.
     */
    private final View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!(v instanceof WordItemView)) {
                return;
            }

            WordItemView option = (WordItemView) v;

            if (option.known == wordList.isReversed()) {
                return;
            }

            // update the filter
            filterState.setKnownIndex(option.known ? 1 : 0);
            refreshResults();
        }
    };

    private void showDbListDialog() {
        ListsEditorView dialog = new ListsEditorView(activity);
        dialog.show(getRootLayout());
        // The listener is set after show, so a close during show would not be reported.
        dialog.setOnFinishedListener(visible -> onDialogClosed(dialog, visible));
    }

    /**
     * When a word was added elsewhere, the flag is cleared first so that this refresh runs only
     * once, and the query is reset to unknown words with no bookmark filter.
     */
    @Override
    public void setInterstitialsEnabled(boolean set) {
        super.setInterstitialsEnabled(set);

        // ******************* auto update the query after a word is added ******************* //
        if (WordSearchPanel.wordAdded) {
            WordSearchPanel.wordAdded = false;

            // reset filtering conditions
            filterState.setKnownIndex(0);
            filterState.setBookmarkIndex(-1);

            refreshResults();
        }
    }

    public TrainingPage(Activity activity) {
        super(activity, false, false, true);

        // set softinput modes
        if (this.activity.getWindow() != null) {
            this.activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            );
        }

        // init filter dialog state
        filterState = new FilterDialogView.FilterState(-1, 0);

        dbListSpinner = new WordListSpinner(appContext);
        dbListSpinner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        dbListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                refreshResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        dbListSpinner.setOnSpinnerClickListener(view -> showAddDbDialog(view));

        getContentArea().addView(dbListSpinner);

        LinearLayout mainPanel = new LinearLayout(appContext);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        mainPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        getMainArea().addView(mainPanel);

        // ***********************  Add Option Panel  ***********************//

        optionRow = new LinearLayout(appContext);
        optionRow.setOrientation(LinearLayout.HORIZONTAL);
        optionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        optionRow.setWeightSum(2);

        mainPanel.addView(optionRow);

        // create options

        View option1 = createOption(Icon.HeartEmpty, Strings.get(appContext, "unknowns"), false);
        View option2 = createOption(Icon.Heart, Strings.get(appContext, "knowns"), true);

        option1.setOnClickListener(optionClickListener);
        option2.setOnClickListener(optionClickListener);

        optionRow.addView(option1);
        optionRow.addView(option2);

        // ***********************  Result List  ***********************  //

        LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the list take the height left below the option row.
        rParams.weight = 1;

        // create the words list

        wordList = new WordResultList(activity);
        wordList.setLayoutParams(rParams);

        mainPanel.addView(wordList);

        // *********************** footer ********************** //
        createButton(Icon.ListBullet).setOnClickListener(view -> onMenuClick(view));

        getFooter().addTile(Icon.Search, Strings.get(appContext, "search"), "search");
        getFooter().addTile(Icon.Plus, Strings.get(appContext, "adding"), "adding");
        getFooter().addTile(Icon.Filter, Strings.get(appContext, "filter"), "filter");

        getFooter().setListener((symbol, tag) -> onActionClicked(symbol, tag));

        // populate the spinner
        dbListSpinner.populate();

        // open the list editor if requested (static value is used instead of passing as "extra")

        if (openAddOnStart) {
            // unset the flag
            openAddOnStart = false;

            showDbListDialog();
        }

    }

}
