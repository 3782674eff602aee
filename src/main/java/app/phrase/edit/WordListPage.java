/*
 * Shows the stored phrases in a list filtered by category, by known state and by the filter
 * dialog, and lets the user search, copy, speak, edit and add words. One FilterState object holds
 * the current filter; the spinner, the two toggles and the filter dialog each change it and call
 * refreshWords, which runs the database search in the background and hands the result to
 * loadWords. The loading flag blocks new queries and actions while a search or the first database
 * import runs. After a word is added elsewhere, setInterstitialsEnabled triggers a reload.
 */
package app.phrase.edit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.TtsErrorDialog;
import com.bratenix.dictionarylibrary.training.WordItemView;

import java.util.ArrayList;
import java.util.Locale;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.listeners.TtsHelper;
import app.popup.EmptyStateView;
import app.popup.FilterDialogView;
import app.popup.SearchBar;
import app.widgets.PercentBar;
import app.ui.SymbolView;
import app.util.BackgroundTask;
import app.language.Language;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.LinearLayout.HORIZONTAL;
import static android.widget.LinearLayout.VERTICAL;

/**
 * Searchable word-list screen: filter by category and known state, add new words
 * and edit a word.
 */
public class WordListPage extends AdScaffold {

    private final Language sourceLanguage;
    private final Language targetLanguage;
    private final WordListView wordList;
    private final CategorySpinner categorySpinner;
    private final LinearLayout toggleRow;

    /**
     * Created on the first edit request and reused for every later item.
     */
    private EditPhraseDialog popup;
    private FilterDialogView filterDialog;
    private SearchBar searchDialog;
    private FilterDialogView.FilterState currentFilter;
    /**
     * True while a query or the database import runs; setLoading keeps the spinner disabled for as
     * long as it is set.
     */
    private boolean loading = false;

    public WordListPage(Activity activity) {

        super(activity, false, false, true);

        if (this.activity.getWindow() != null)
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sourceLanguage = getAdConfig().getPrimaryLanguage();
        targetLanguage = getAdConfig().getSelectedLanguage();

        // Starting filter values; refreshWords later overwrites the category index with the
        // spinner's category id.
        currentFilter = new FilterDialogView.FilterState(-1, 0);

        categorySpinner = new CategorySpinner(appContext);
        categorySpinner.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // Every selection in the spinner, including one made while categories load, starts a
        // refresh, which the loading guard may ignore.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                WordListPage.this.refreshWords();
            }

            @Override
            public void onNothingSelected(AdapterView parent) { }
        });
        this.getContentArea().addView(categorySpinner);

        LinearLayout main = new LinearLayout(appContext);
        main.setOrientation(VERTICAL);
        main.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        getMainArea().addView(main);

        toggleRow = new LinearLayout(appContext);
        toggleRow.setOrientation(HORIZONTAL);
        toggleRow.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        toggleRow.setWeightSum(2);
        main.addView(toggleRow);

        WordItemView unknowns = createToggleButton(Icon.HeartEmpty,
                Strings.get(appContext, "unknowns"), false);
        WordItemView knowns = createToggleButton(Icon.Heart,
                Strings.get(appContext, "knowns"), true);
        // toggleListener is a field declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        unknowns.setOnClickListener(toggleListener);
        knowns.setOnClickListener(toggleListener);
        toggleRow.addView(unknowns);
        toggleRow.addView(knowns);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        listParams.weight = 1;

        // Callbacks from the list rows: a tap either copies or speaks the text, and an edit
        // request opens the shared edit dialog.
        PhraseListAdapter.PhraseListener listener = new PhraseListAdapter.PhraseListener() {

            // When the dialog closes and the item was changed in place, the row is redrawn so it
            // matches the item again.
            private void refreshIfNotSaved(boolean visible) {
                if (!visible && popup.isDirty() && popup.getSelectedItem() != null)
                    popup.getSelectedItem().refresh();
            }

            @Override
            public void onItemTap(String text, String languageCode, int actionType) {
                // Action type 1 copies the text to the clipboard with a notice; any other value
                // speaks it in the given language and passes the speech result to the error
                // dialog.
                if (actionType == 1) {
                    ClipboardManager clipboard = (ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData logicalClip = ClipData.newPlainText("", text);
                    // Without a clipboard service nothing is copied and no notice is shown.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(logicalClip);
                        AnimatedMessage.showTextWithSymbol(getRootLayout(),
                                Strings.get(appContext, "copiedTo") + " : " + text, Icon.Copy);
                    }
                } else {
                    TtsErrorDialog.show(getMainArea(), activity, TtsHelper.speak(text, languageCode));
                }
            }

            @Override
            public void onEditRequested(PhraseListAdapter.PhraseItemView item) {
                if (popup == null) {
                    popup = new EditPhraseDialog(activity);
                    // refreshIfNotSaved receives the dialog's visibility, so it acts only when the
                    // dialog is closing.
                    popup.setOnFinishedListener(this::refreshIfNotSaved);
                }
                popup.bind(getRootLayout(), item);
            }
        };

        wordList = new WordListView(appContext, listener);
        wordList.setLayoutParams(listParams);
        main.addView(wordList);

        // Loading is set before the import starts, so spinner events and footer actions are
        // ignored until onComplete clears it.
        if (!Prefs.isPhrasesDbInstalled()) {
            // Database not installed yet: import the words, then fill the category spinner.
            setLoading(true);
            MessageDialog dialog = createDbInstallDialog();
            PhraseDatabaseHelper.getInstance(appContext)
                    .importPhrases(appContext, getAdConfig().getPrimaryLanguage().getCode(), new PhraseDatabaseHelper.ProgressCallback() {
                        @Override
                        public void onProgress(int percent) {
                            // Progress updates are posted to the UI thread because they change a
                            // view inside the dialog.
                            activity.runOnUiThread(() -> updateProgress(dialog, percent));
                        }

                        @Override
                        public void onComplete() {
                            // Loading is cleared before the categories load, so a refresh
                            // triggered by the spinner's selection is not dropped by the loading
                            // guard.
                            WordListPage.this.setLoading(false);
                            WordListPage.this.categorySpinner.loadCategories();
                            dialog.dismiss();
                        }
                    });
            dialog.show(getRootLayout());
        } else {
            categorySpinner.loadCategories();
        }

        getFooter().addTile(Icon.Search, Strings.get(appContext, "search"), "search");
        getFooter().addTile(Icon.Plus, Strings.get(appContext, "adding"), "adding");
        getFooter().addTile(Icon.Filter, Strings.get(appContext, "filter"), "filter");

        // The tag given to each tile picks the branch in onActionClick.
        getFooter().setListener((sym, tag) -> onActionClick(sym, tag));
    }

    /**
     * A second call while a query runs is dropped. The category id goes into the shared filter
     * just before the search, and the background task runs queryWords off the UI thread, then
     * passes the list to loadWords.
     */
    private void refreshWords() {
        if (loading)
            return;
        setLoading(true);
        categorySpinner.setEnabled(false);
        Category category = categorySpinner.getSelectedCategory();
        // With no category selected nothing is loaded, and loading is cleared at once.
        if (category != null) {
            currentFilter.setCategoryIndex(category.getCategoryId());
            new BackgroundTask().execute(
                    this::queryWords,
                    result -> loadWords((ArrayList<PhraseItem>) result));
        } else {
            setLoading(false);
        }
    }

    /**
     * The progress bar is found as the last child of the dialog content, where
     * createDbInstallDialog adds it; any other child type is left untouched.
     */
    private static void updateProgress(MessageDialog dialog, int percent) {
        View last = dialog.getContent().getChildAt(dialog.getContent().getChildCount() - 1);
        if (last instanceof PercentBar)
            ((PercentBar) last).setPercent(percent);
    }

    /** A modal progress dialog shown while the word list is imported. */
    private MessageDialog createDbInstallDialog() {
        int sides = Dimens.dpToPx(appContext, 10);
        MessageDialog dialog = new MessageDialog(appContext);
        dialog.setTitle(Strings.get(appContext, "dbInsTitle"));
        dialog.setMessage(Strings.get(appContext, "dbInsMess"));
        dialog.setCancelVisible(false);
        dialog.setOkVisible(false);
        dialog.setDismissible(false);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        barParams.height = sides * 2;
        barParams.setMargins(sides, 0, sides, sides);
        View bar = new PercentBar(appContext);
        bar.setLayoutParams(barParams);
        dialog.getContent().addView(bar);
        return dialog;
    }

    /**
     * Width 0 with weight 1 inside the row's weight sum of 2 gives each toggle half of the row.
     */
    private WordItemView createToggleButton(Icon symbol, String label, boolean isKnown) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.weight = 1;
        params.width = 0;
        WordItemView button = new WordItemView(appContext, isKnown);
        button.setText(label);
        button.setSymbol(symbol);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Each toggle sets the filter's known index: 1 for the known toggle and 0 for the unknown one.
     */
    private final View.OnClickListener toggleListener = v -> {
        if (!(v instanceof WordItemView))
            return;
        WordItemView toggle = (WordItemView) v;
        // A tap on the toggle that is already active, or while a query runs, does nothing, so the
        // filter is not changed under the running query.
        if (loading || toggle.known == (currentFilter.getKnownIndex() == 1))
            return;
        currentFilter.setKnownIndex(toggle.known ? 1 : 0);
        refreshWords();
    };

    /**
     * Runs on the background task, so it reads currentFilter as it stands when the task executes.
     */
    private ArrayList<PhraseItem> queryWords() {
        return PhraseDatabaseHelper.getInstance(appContext).search(currentFilter);
    }

    /**
     * Loading is cleared even when the search returns null, and in that case the list keeps its
     * old contents.
     */
    private void loadWords(ArrayList<PhraseItem> items) {
        setLoading(false);
        if (items != null) {
            wordList.setWords(items, sourceLanguage.getLocale(), targetLanguage.getLocale(), currentFilter);
            updateToggleStates();
        }
    }

    /**
     * An identical state is ignored. Otherwise the new state replaces the filter, keeping its own
     * known index, and the filter icon is tinted whenever its bookmark index is not -1.
     */
    private void onFilterChanged(SymbolView filterButton, FilterDialogView.FilterState state) {
        if (currentFilter.isSameAs(state))
            return;
        currentFilter = state;
        filterButton.setForeground(currentFilter.getBookmarkIndex() == -1
                ? filterButton.getDefaultForeground()
                : ThemeColors.withAlpha(180, ThemeColors.getThemeColor()));
        refreshWords();
    }

    /**
     * Every footer action is ignored while loading.
     */
    private void onActionClick(SymbolView button, String actionTag) {
        if (loading)
            return;

        switch (actionTag) {
            case "search":
                toggleSearch();
                break;

            case "adding":
                // The current category is passed through the static field, -1 when none is
                // selected, and the same activity class is restarted with page id 30.
                AddWordPage.selectedCategoryId = categorySpinner.getSelectedCategory() != null
                        ? categorySpinner.getSelectedCategory().getCategoryId() : -1;
                Intent intent = new Intent(appContext, activity.getClass());
                intent.putExtra("pageId", 30);
                activity.startActivity(intent);
                break;

            case "filter":
                if (filterDialog == null) {
                    filterDialog = new FilterDialogView(appContext);
                    filterDialog.setSelectListener(state -> onFilterChanged(button, state));
                }
                // The dialog is created once and shown with the current filter each time, and its
                // result reaches onFilterChanged.
                filterDialog.restoreState(getRootLayout(), currentFilter);
                break;
        }
    }

    private void updateSearchSymbol(boolean active) {
        SymbolView searchButton = getFooter().findItem("search");
        if (searchButton != null)
            searchButton.setSymbol(active ? Icon.Cancel : Icon.Search);
    }

    /**
     * Each toggle is marked selected when its known flag matches the filter's known index. The
     * search text is applied again because setWords replaces the adapter, which would otherwise
     * show unfiltered rows.
     */
    private void updateToggleStates() {
        for (int i = 0; i < toggleRow.getChildCount(); i++) {
            if (toggleRow.getChildAt(i) instanceof WordItemView)
                ((WordItemView) toggleRow.getChildAt(i)).setIsSelected(
                        ((WordItemView) toggleRow.getChildAt(i)).known == (currentFilter.getKnownIndex() == 1));
        }
        if (searchDialog != null && !searchDialog.getText().isEmpty())
            wordList.setQuery(searchDialog.getText());
    }

    /**
     * The bar is created once; each call flips it between shown and hidden and opens or closes the
     * keyboard with it.
     */
    private void toggleSearch() {
        if (searchDialog == null) {
            searchDialog = new SearchBar(appContext);
            searchDialog.setQueryListener(query -> wordList.setQuery(query));
            searchDialog.setListener(active -> updateSearchSymbol(active));
        }
        if (searchDialog.isShowing()) {
            searchDialog.hide();
            this.hideKeyboard();
        } else {
            searchDialog.show(getContentArea());
            this.showKeyboardFor(searchDialog.getEditText());
        }
    }

    @Override
    public void setInterstitialsEnabled(boolean enabled) {
        super.setInterstitialsEnabled(enabled);
        // The flag is cleared before the refresh, so one insert on the add page causes only one
        // reload.
        if (AddWordPage.needsRefresh) {
            AddWordPage.needsRefresh = false;
            refreshWords();
        }
    }

    private void setLoading(boolean value) {
        loading = value;
        categorySpinner.setEnabled(!value);
    }

    // ---------------------------------------------------------------
    // List of phrases with an empty-state panel.
    // ---------------------------------------------------------------
    private static class WordListView extends ListView {

        private final PhraseListAdapter.PhraseListener listener;
        private final Context context;
        private EmptyStateView emptyView;

        /**
         * Holds the context and listener so each setWords can build a new adapter.
         */
        public WordListView(Context context, PhraseListAdapter.PhraseListener listener) {
            super(context);
            this.context = context;
            this.listener = listener;
            setDividerHeight(0);
        }

        /**
         * Before the first setWords there is no adapter, and the query is dropped.
         */
        public void setQuery(String query) {
            if (getAdapter() == null)
                return;
            ((PhraseListAdapter) getAdapter()).search(query);
        }

        public void setWords(ArrayList<PhraseItem> items, Locale sourceLocale, Locale targetLocale,
                             FilterDialogView.FilterState filter) {
            // Each call replaces the adapter, so any search applied to the old one is lost until
            // it is set again.
            setAdapter(new PhraseListAdapter(context, items, sourceLocale, targetLocale, listener, filter));
            // An empty result shows the panel, which is created on first use; a non-empty one
            // hides a panel shown before.
            if (items.size() == 0) {
                if (emptyView == null)
                    emptyView = new EmptyStateView(context);
                emptyView.show(this);
            } else if (emptyView != null) {
                emptyView.dismiss();
            }
        }
    }
}
