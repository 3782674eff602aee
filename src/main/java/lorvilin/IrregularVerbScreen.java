/*
 * Builds the irregular-verb screen: a full-size verb list filled from the shared verb list, with a
 * search bar whose queries filter that list. Actions raised by the verb cards reach onVerbAction
 * through the static listener registered here. That method copies the text, opens word details or
 * speaks it, depending on the action code.
 */
package lorvilin;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.core.Strings;
import app.dialog.AnimatedMessage;
import app.icons.Icon;
import app.listeners.TtsHelper;
import app.popup.SearchBar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.WordDetailPanel;

public class IrregularVerbScreen extends AdScaffold {


    private final VerbListView verbListView;
    private WordDetailPanel infoDialog;

    public IrregularVerbScreen(Activity activity) {
        super(activity, false, false, false);

        // Asks for the soft keyboard to start hidden; this step is skipped when the activity has
        // no window.
        if (this.activity.getWindow() != null) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        verbListView = new VerbListView(appContext);
        verbListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getMainArea().addView(verbListView);
        verbListView.setVerbs(IrregularVerb.load(appContext));

        // The listener is static on IrregularVerbView, so this replaces any earlier one and covers
        // every card, including cards created later.
        IrregularVerbView.setOnIrregularVerbViewAction((verb, actionType, isMeaning) -> onVerbAction(verb, actionType, isMeaning));


        SearchBar sb = new SearchBar(appContext);
        sb.setQueryListener(query -> onSearch(query));
        getContentArea().addView(sb.getContainer());

    }

    private void onVerbAction(String verb, int actionType, boolean isMeaning) {
        switch (actionType) {
            case 1: // copy
                // The clip gets an empty label, and the confirmation message only shows when the
                // clipboard service is available.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", verb);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    AnimatedMessage.showTextWithSymbol(getRootLayout(), Strings.get(appContext, "copiedTo") + " : " + verb, Icon.Copy);
                }
                break;
            case 2: // show details
                // The language pair flips with isMeaning: a meaning passes the Azerbaijani
                // language first and English second, while a verb form passes them the other way
                // round.
                ItemDetails id = DatabaseHelper.getWordContentFor(appContext, verb, (isMeaning ? AdScaffold.getAdConfig().getAzerbaijaniLanguage() : AdScaffold.getAdConfig().getEnglishLanguage()), (isMeaning ? AdScaffold.getAdConfig().getEnglishLanguage() : AdScaffold.getAdConfig().getAzerbaijaniLanguage()));
                if (id != null) {
                    // One detail panel is created lazily and reused for every later lookup;
                    // nothing is shown when no content is found.
                    if (infoDialog == null) {
                        infoDialog = new WordDetailPanel(activity);
                    }

                    infoDialog.showResultAndRefresh(getRootLayout(), id);
                }
                break;
            case 0: // speak
                // Meanings are spoken with the Azerbaijani language code, and verb forms with
                // "en".
                TtsHelper.speak(verb, isMeaning ? AdScaffold.getAdConfig().getAzerbaijaniLanguage().getCode() : "en");
                break;
        }
    }

    private void onSearch(String query) {
        verbListView.filter(query);
    }

}
