/*
 * Builds a screen that lists saved words for the source language chosen in a
 * LanguageDirectionView, and refills the WordListView from FavoritesDb or HistoryDb whenever the
 * direction changes. The list is filled only from the direction listener, the sort action and the
 * clear confirmation, never directly in the constructor. Tapping a row looks the word up through
 * DatabaseHelper and shows it in a WordDetailPanel. When the stored meaning was empty, it writes
 * the first meaning back. Footer keys go through one dispatcher, and the clear-all button asks for
 * confirmation before wiping the current store.
 */
package app.dictionary;

import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.base.AdScaffold;
import app.core.Prefs;
import app.core.Strings;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.language.Language;
import app.listeners.DirectionChangeListener;
import app.popup.SearchBar;
import app.ui.SymbolView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.controls.WordDetailPanel;

/**
 * Lists saved words. A mode of -1 works on FavoritesDb, and any other value works on HistoryDb.
 * Sorting and export are offered only in mode -1.
 */
public class FavoritesScreen extends AdScaffold {
    /**
     * Checked by the direction listener, the clear confirmation and openWord to choose a store.
     * deleteWord instead goes by each word's own sourceId.
     */
    private final int mode;

    private final LanguageDirectionView languageSelector;
    private WordListView wordList;
    private SearchBar suggestionPopup;
    private WordDetailPanel resultDialog;

    /**
     * Passed to WordListView as its per-row delete callback. FavoritesDb's list readers set
     * sourceId to -1, so a favorite is removed from FavoritesDb whatever this screen's mode.
     */
    private void deleteWord(FavoriteWord word) {
        if (word.getSourceId() == -1) FavoritesDb.getInstance(appContext).remove(word);
        else HistoryDb.getInstance(appContext).remove(word);
    }

    /**
     * The adapter's item is cast to FavoriteWord, so the list must hold only FavoriteWord items.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();

        openWord((FavoriteWord)wordList.getAdapter().getItem(position));
    }

    /**
     * Dispatches the footer keys added in the constructor. "sort" and "export" exist only in mode
     * -1, and any other key does nothing.
     */
    private void onMenuAction(SymbolView symbolView, String key) {
        switch (key) {
            case "search":
                toggleSearch();
                break;

            case "changeDirection":
                languageSelector.swapLanguages();
                break;

            case "sort":
               // Flips the stored preference, shows Sort91 when sorting is now on and SortAZ when
               // it is off, then reloads the favorites with the new setting.
               Prefs.setSortFavs(!Prefs.isSortFavs());
               symbolView.setSymbol(Prefs.isSortFavs() ? Icon.Sort91 : Icon.SortAZ);

               wordList.setItems(FavoritesDb.getInstance(appContext).getByLanguage(languageSelector.getFromLanguage().getCode(), Prefs.isSortFavs()),
                       languageSelector.getFromLanguage().getName(), languageSelector.getToLanguage().getName());
               break;

            case "export":
                // Starts the same activity class again, passing pageId 31 as an extra for that
                // activity to read.
                Intent intent = new Intent(appContext, activity.getClass());
                intent.putExtra("pageId", 31);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Acts only on OK. It wipes the store chosen by mode, then rebuilds the list for the current
     * source language from that now empty table.
     */
    private void onClearConfirmed(MessageDialog.Result result) {
        if (result != MessageDialog.Result.OK) return;

        if (mode == -1) {
            FavoritesDb.getInstance(appContext).clear();
            wordList.setItems(FavoritesDb.getInstance(appContext).getByLanguage(languageSelector.getFromLanguage().getCode(), Prefs.isSortFavs()),
                    languageSelector.getFromLanguage().getName(), languageSelector.getToLanguage().getName());
        } else {
            HistoryDb.getInstance(appContext).clear();
            wordList.setItems(HistoryDb.getInstance(appContext).getByLanguage(languageSelector.getFromLanguage().getCode()),
                    languageSelector.getFromLanguage().getName(), languageSelector.getToLanguage().getName());
        }
    }

    /**
     * The dialog is shown over the main area. Nothing is deleted here; the wipe happens only in
     * onClearConfirmed once a result comes back.
     */
    private void onClearClicked(View v) {
        var dialog = new MessageDialog(appContext);
        dialog.setTitle(Strings.get(appContext, "areYouSure"));
        dialog.setMessage(Strings.get(appContext, "allItemsClear"));
        dialog.setOkIcon(Icon.TrashBold);
        dialog.setOkText(Strings.get(appContext, "delete"));
        dialog.setListener(result -> onClearConfirmed(result));
        dialog.show(getMainArea());
    }


    /**
     * A true st shows the Cancel icon and false shows Search. It does nothing when the footer has
     * no item keyed "search".
     */
    private void updateSearchIcon(boolean st) {
        final SymbolView sv = getFooter().findItem("search");
        if (sv != null) sv.setSymbol(st ? Icon.Cancel : Icon.Search);
    }

    /**
     * Creates the SearchBar on first use and sends its query text to wordList.filter. Later calls
     * only show or hide it, moving the keyboard along with it.
     */
    private void toggleSearch() {
        if (suggestionPopup == null) {
            suggestionPopup = new SearchBar(appContext);
            suggestionPopup.setQueryListener(wordList::filter);
            suggestionPopup.setListener(op -> updateSearchIcon(op));
        }

        if (suggestionPopup.isShowing()) {
            suggestionPopup.hide();
            hideKeyboard();
        }
        else {
            suggestionPopup.show(getContentArea());
            showKeyboardFor(suggestionPopup.getEditText());
        }
    }

    /**
     * Each stored code resolves to the primary language when the codes match and to the selected
     * language otherwise, so a code matching neither still becomes the selected language. Example:
     * primary en and selected de, with a stored pair "en" to "de", give en to de.
     */
    private void openWord(FavoriteWord fav) {
            if (fav == null) return;

            Language fromLanguage = getAdConfig().getPrimaryLanguage().getCode().equals(Language.fromCode(fav.getFromLanguage()).getCode())
                    ? getAdConfig().getPrimaryLanguage() : getAdConfig().getSelectedLanguage();
            Language toLanguage = getAdConfig().getPrimaryLanguage().getCode().equals(Language.fromCode(fav.getToLanguage()).getCode())
                    ? getAdConfig().getPrimaryLanguage() : getAdConfig().getSelectedLanguage();

            // The detail panel is built once and reused for later taps.
            if (resultDialog == null) resultDialog = new WordDetailPanel(activity);
            ItemDetails result = DatabaseHelper.getWordContentFor(appContext, fav.getWord(), fromLanguage, toLanguage);
            // A null lookup shows nothing and stores nothing.
            if (result != null) {
                resultDialog.showResultAndRefresh(getMainArea(), result);
                // Only a missing or empty meaning is filled in, so an existing meaning is never
                // overwritten.
                if (fav.getMeaning() == null || fav.getMeaning().isEmpty()) {
                    fav.setMeaning(result.getFirstMeaning().getText());    // missing second part, now added
                    if (mode == -1) FavoritesDb.getInstance(appContext).update(fav);
                    else HistoryDb.getInstance(appContext).update(fav);    // update database after search to get also the second part
                }
            }
    }

    public FavoritesScreen(Activity parent, int mode) {
        super(parent, false, false, true);

        this.mode = mode;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        languageSelector = new LanguageDirectionView(appContext);
        languageSelector.setLayoutParams(params);
        // Each change reloads from the store chosen by mode for the new source language. It then
        // reapplies any non-empty search text, so the filter carries over the reload.
        languageSelector.setDirectionChangedListener(
                (DirectionChangeListener)((from, to) -> {
                        this.wordList.setItems((mode == -1)
                            ? FavoritesDb.getInstance(appContext).getByLanguage(languageSelector.getFromLanguage().getCode(), Prefs.isSortFavs())
                            : HistoryDb.getInstance(appContext).getByLanguage(languageSelector.getFromLanguage().getCode()),
                        from.getName(), to.getName());

                        if (suggestionPopup != null && suggestionPopup.isShowing() && !suggestionPopup.getText().isEmpty()) {
                            this.wordList.filter(suggestionPopup.getText());
                        }
                    })
                );
        getContentArea().addView(languageSelector);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // deleteWord is the callback each row uses to remove its word.
        wordList = new WordListView(appContext, this::deleteWord, false);
        wordList.setLayoutParams(params2);
        wordList.setFocusable(true);
        wordList.setOnItemClickListener(this::onItemClick);
        getMainArea().addView(wordList);

        getFooter().addTile(Icon.Switch, Strings.get(appContext, "changeDirection"), "changeDirection");
        getFooter().addTile(Icon.Search, Strings.get(appContext, "search"), "search");

        // Export and sort rows are added only for favorites. That is why onMenuAction can treat
        // "sort" as a favorites-only action.
        if (mode == -1) {
            getFooter().addRow(Icon.UploadCloud, Strings.get(appContext, "exportData"), "export");
            getFooter().addRow(Prefs.isSortFavs() ? Icon.Sort91 : Icon.SortAZ, Strings.get(appContext, "sortFavs"), "sort");
        }

        getFooter().setListener(this::onMenuAction);

        // This button only opens the confirmation dialog; the delete itself runs in
        // onClearConfirmed.
        var btnClearAll = createButton(Icon.TrashBold);
        btnClearAll.setOnClickListener(this::onClearClicked);

        languageSelector.setLanguages(getAdConfig().getPrimaryLanguage(), getAdConfig().getSelectedLanguage());
    }
}
