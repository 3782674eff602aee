/*
 * Shows the phrasal verbs as a filterable list of cards. The constructor reads the asset once into
 * arrays of at least three fields and hands them to an adapter; each search query then re-filters
 * that adapter in place. Each card is a BaseCard with three text rows bound to fields 0, 1 and 2.
 * Its click and long-press handlers call the page's speak and copy, so the inner classes depend on
 * the enclosing page. The soft keyboard is kept hidden on entry, so the search field does not open
 * it at once.
 */
package app.practice;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.core.Prefs;
import app.core.Strings;
import app.core.TextUtils2;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.icons.Icon;
import app.listeners.Logger;
import app.listeners.TtsHelper;
import app.popup.SearchBar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The English phrasal verbs, from Database/phrv.mer with lines "verb|meaning|example": one card
 * each, and a search bar that keeps the verbs or meanings starting with the query. A tap on a text
 * speaks it (the verb and the example in English, the meaning in Azerbaijani), a long press copies
 * it.
 */
public class PracticePage extends AdScaffold {

    private final ListView verbListView;

    public PracticePage(Activity activity) {
        super(activity, false, false, false);

        // The soft input mode is set only when the activity has a window.
        if (this.activity.getWindow() != null) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        verbListView = new ListView(appContext);
        verbListView.setDividerHeight(0);
        verbListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reads the whole asset synchronously, here in the constructor.
        verbListView.setAdapter(new PhrasalVerbAdapter(appContext, loadPhrasalVerbs(appContext)));
        getMainArea().addView(verbListView);

        SearchBar sb = new SearchBar(appContext);
        // The cast holds because the adapter set above is never replaced.
        sb.setQueryListener(query -> ((PhrasalVerbAdapter) verbListView.getAdapter()).applyFilter(query));
        getContentArea().addView(sb.getContainer());
    }

    /**
     * Lines with fewer than three fields and blank lines are skipped; a missing asset gives an empty
     * list.
     */
    private static ArrayList<String[]> loadPhrasalVerbs(Context context) {
        ArrayList<String[]> verbs = new ArrayList<>();
        InputStream inputStream = DatabaseHelper.openAsset(context, "Database/phrv.mer");
        if (inputStream == null) return verbs;
        // Try-with-resources closes the reader, and with it the asset stream, when the block
        // exits, even after an error.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = TextUtils2.splitByChar(line, '|');
                // Fields after the third are kept in the array but never shown. For example "give
                // up|stop|He gave up." gives exactly three fields.
                if (fields.length >= 3) verbs.add(fields);
            }
        } catch (Exception exception) {
            // A read error keeps the lines already read and is only logged, so the page still
            // opens.
            Logger.logError("PracticePage.loadPhrasalVerbs", exception);
        }
        return verbs;
    }

    private void speak(String text, boolean isMeaning) {
        TtsHelper.speak(text, isMeaning ? getAdConfig().getAzerbaijaniLanguage().getCode() : "en");
    }

    /**
     * Always returns true, so the long press counts as handled and no click follows it.
     */
    private boolean copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no message is shown.
        if (clipboard != null) {
            // The clip gets an empty label; only the text is used.
            clipboard.setPrimaryClip(ClipData.newPlainText("", text));
            AnimatedMessage.showTextWithSymbol(getRootLayout(), Strings.get(appContext, "copiedTo") + " : " + text, Icon.Copy);
        }
        return true;
    }

    private class PhrasalVerbAdapter extends ArrayAdapter<String[]> {
        /**
         * ArrayAdapter keeps the list it is given as its own, and clear empties that list. Without
         * this separate copy, the first filter would lose every verb that did not match.
         */
        private final ArrayList<String[]> allVerbs;

        PhrasalVerbAdapter(Context context, ArrayList<String[]> verbs) {
            super(context, android.R.layout.simple_list_item_1, verbs);
            // Copied before any filtering, so an empty query brings every verb back.
            allVerbs = new ArrayList<>(verbs);
        }

        void applyFilter(String query) {
            // Null counts as an empty query, and "" matches every verb because every string starts
            // with it. Lowercasing with Locale.ROOT keeps matching the same on every device
            // locale. Only the start is compared: "lo" keeps "look after" but not "hold on".
            String lowerQuery = query == null ? "" : query.toLowerCase(Locale.ROOT);
            // By default clear and each add notify the list view, so it redraws as the matches
            // change.
            clear();
            for (String[] verb : allVerbs) {
                if (verb[0].toLowerCase(Locale.ROOT).startsWith(lowerQuery) || verb[1].toLowerCase(Locale.ROOT).startsWith(lowerQuery)) {
                    add(verb);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A convertView here is always a PhrasalVerbView, since this
            // adapter creates no other view type.
            PhrasalVerbView row = convertView == null ? new PhrasalVerbView(getContext()) : (PhrasalVerbView) convertView;
            row.bind(getItem(position));
            return row;
        }
    }

    private class PhrasalVerbView extends BaseCard {
        /**
         * Created once per card and rebound as rows are recycled.
         */
        private final TextView verbView, meaningView, exampleView;

        PhrasalVerbView(Context context) {
            super(context, LinearLayout.VERTICAL);
            verbView = addText(context, Prefs.getFontSize(), ThemeColors.getFontColor(), false);
            verbView.setTypeface(null, Typeface.BOLD);
            // The meaning is 2 sp and the example 3 sp smaller than the verb. A font size of 18
            // gives 18, 16 and 15.
            meaningView = addText(context, Prefs.getFontSize() - 2, ThemeColors.getFontColor(), true);
            exampleView = addText(context, Prefs.getFontSize() - 3, ThemeColors.getFontColorDark(), false);
            exampleView.setTypeface(null, Typeface.ITALIC);
        }

        private TextView addText(Context context, float size, int color, boolean isMeaning) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The left margin is twice the card's inner padding, so the text is indented further
            // on that side.
            params.setMargins(innerPadding * 2, innerPadding, innerPadding, innerPadding);
            TextView textView = new TextView(context);
            textView.setLayoutParams(params);
            textView.setTextSize(size);
            textView.setTextColor(color);
            // Reads the text at tap time, so the handler stays correct after the card is rebound
            // to another verb.
            textView.setOnClickListener(v -> speak(textView.getText().toString(), isMeaning));
            textView.setOnLongClickListener(v -> copy(textView.getText().toString()));
            container.addView(textView);
            return textView;
        }

        /**
         * Expects at least three fields, which loadPhrasalVerbs ensures for every entry.
         */
        void bind(String[] verb) {
            verbView.setText(verb[0]);
            meaningView.setText(verb[1]);
            exampleView.setText(verb[2]);
        }
    }
}
