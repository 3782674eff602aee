package app.dictionary.translation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.popup.EmptyStateView;
import app.popup.FilterDialogView;
import app.popup.SearchBar;
import app.ui.SymbolView;

/**
 * Translation history panel. Lists all past translations, supports
 * filtering, bookmarking, searching and deletion.
 */
public class HistoryPanel extends AdScaffold {

    /**
     * List view displaying history items; owns an {@link EmptyStateView}.
     */
    private final HistoryListView listView;

    /**
     * Detail view shown when a history item is tapped; created lazily.
     */
    private TranslationPanel detailView;

    /**
     * Current filter state.
     */
    private FilterDialogView.FilterState filterState = new FilterDialogView.FilterState();

    /**
     * Filter dialog; created lazily on first use.
     */
    private FilterDialogView filterDialog;

    public HistoryPanel(Activity activity) {
        super(activity, false, false, true);

        listView = new HistoryListView(this.appContext);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setFocusable(true);
        // Taps on views other than history items are ignored in onItemClick.
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(activity, parent, view, position, id));
        this.getMainArea().addView(listView);

        SearchBar searchBar = new SearchBar(this.appContext);
        searchBar.setQueryListener(query -> onSearchQuery(query));
        searchBar.setListener(isActive -> onSearchToggled(isActive));
        this.getContentArea().addView(searchBar.getContainer());

        this.getFooter().addTile(Icon.Search, Strings.get(appContext, "search"), "search");
        this.getFooter().addTile(Icon.Filter, Strings.get(appContext, "filter"), "filter");
        this.getFooter().addRow(Icon.TrashBold, Strings.get(appContext, "delete"), "delete");
        this.getFooter().setListener((toolbarItem, itemId) -> onToolbarAction(searchBar, toolbarItem, itemId));

        // Loads the list straight away using the default filter state.
        refreshList();
    }

    /**
     * Reloads the list from the database applying the current filter state.
     */
    private void refreshList() {
        // Builds a new adapter each time, which also drops any search text typed so far.
        this.listView.setItems(appContext,
                HistoryDatabase.getInstance(appContext).query(this.filterState.getBookmarkIndex()));
    }

    /**
     * Refreshes the selected item if it was modified while the detail panel
     * was open.
     */
    private void onDetailClosed(boolean visible) {

        // Does nothing while the panel is shown or when nothing in it changed.
        if (!visible && detailView.isChanged()) {
            if (detailView.getItem() != null) {
                detailView.getItem().refresh();
            }
        }
    }

    /**
     * Opens the {@link TranslationPanel} for the tapped history item.
     */
    private void onItemClick(Activity activity, AdapterView parent, View view, int position, long id) {

        if (!(view instanceof HistoryAdapter.HistoryItemView)) {
            return;
        }

        // One detail panel is created and reused for every item.
        if (this.detailView == null) {
            this.detailView = new TranslationPanel(activity);
            this.detailView.setOnFinishedListener(visible -> onDetailClosed(visible));
        }

        this.detailView.bindItem(this.getMainArea(), (HistoryAdapter.HistoryItemView) view);
    }

    /**
     * Filters the list as the user types in the search field.
     */
    private void onSearchQuery(String query) {
        this.listView.search(query);
    }

    /**
     * Toggles the search symbol between search/cancel depending on whether
     * the search panel is visible.
     */
    private void onSearchToggled(boolean isActive) {
        final SymbolView searchButton = this.getFooter().findItem("search");
        if (searchButton != null) {
            searchButton.setSymbol(isActive ? Icon.Cancel : Icon.Search);
        }
    }

    /**
     * Applies new filter criteria and refreshes the list.
     */
    private void applyFilter(SymbolView toolbarItem, FilterDialogView.FilterState state) {
        // The list is reloaded only when the filter state actually changed.
        if (!this.filterState.isSameAs(state)) {
            this.filterState = state;
            // A bookmark index of -1 means no filter, so the icon gets its default color back;
            // otherwise it is tinted.
            toolbarItem.setForeground(filterState.getBookmarkIndex() == -1
                    ? toolbarItem.getDefaultForeground()
                    : ThemeColors.withAlpha(180, ThemeColors.getThemeColor()));
            refreshList();
        }
    }

    /**
     * Clears the whole history once the user confirms.
     */
    private void onClearConfirmed(MessageDialog.Result result) {
        // Only an OK answer deletes; any other result keeps the history.
        if (result == MessageDialog.Result.OK) {
            HistoryDatabase.getInstance(appContext).clearAll();
            refreshList();
        }
    }

    /**
     * Routes footer toolbar taps.
     */
    private void onToolbarAction(SearchBar searchBar, SymbolView toolbarItem, String itemId) {
        switch (itemId) {
            case "search": {
                showKeyboardFor(searchBar.getEditText());
                break;
            }
            case "filter": {
                // Created once; the listener keeps the toolbarItem from that first tap.
                if (this.filterDialog == null) {
                    this.filterDialog = new FilterDialogView(appContext);
                    filterDialog.setSelectListener(state -> applyFilter(toolbarItem, state));
                }

                this.filterDialog.restoreState(this.getRootLayout(), this.filterState);
                break;
            }
            case "delete": {

                MessageDialog msg = new MessageDialog(appContext);
                msg.setMessage(Strings.get(appContext, "hisClearMessage"));
                msg.setTitle(Strings.get(appContext, "areYouSure"));
                msg.setOkIcon(Icon.TrashBold);
                msg.setOkText(Strings.get(appContext, "delete"));
                msg.setListener(result -> onClearConfirmed(result));
                msg.show(this.getMainArea());

                break;
            }
        }
    }

    private static class HistoryListView extends ListView {

        private EmptyStateView emptyView;

        public HistoryListView(Context context) {
            super(context);
            this.setDividerHeight(0);
        }

        public void search(String text) {
            // Searching before any items have been loaded does nothing.
            if (this.getAdapter() == null) {
                return;
            }
            ((HistoryAdapter) this.getAdapter()).applyFilter(text);
        }

        public void setItems(Context context, ArrayList items) {

            HistoryAdapter adapter = new HistoryAdapter(context, items);
            this.setAdapter(adapter);

            // Shows the empty-state view only when there are no items, creating it on first need.
            if (items.size() == 0) {
                if (this.emptyView == null) {
                    this.emptyView = new EmptyStateView(context);
                }
                this.emptyView.show(this);
            } else if (this.emptyView != null) {
                this.emptyView.dismiss();
            }
        }
    }
}
