/*
 * Lets a premium user bring word data into the app in one of two ways. A two-column CSV file is
 * previewed and then inserted into the training database; a backup file is validated, confirmed
 * and then restored while a progress bar runs. Files arrive as a "URI" extra on the launching
 * intent, where they are routed by extension, or through system pickers opened from the choice
 * panel. Picker results come back via onActivityResult under request codes 1010 and 1011. setBusy
 * ties the choice panel's visibility to the download button's enabled state, and the database
 * inserts and the restore run through BackgroundTask with completion callbacks.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.TextUtils2;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.LoadingOverlay;
import app.dialog.MessageDialog;
import app.dialog.OverlayPanel;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.icons.IconTextView;
import app.listeners.Logger;
import app.popup.PremiumUpgradeDialog;
import app.widgets.DropdownSpinner;
import app.widgets.PercentBar;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.training.ListsEditorView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.dictionarylibrary.training.WordListSpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.util.BackgroundTask;

public class ImportPagePanel extends AdScaffold {

    /**
     * This button is disabled whenever the choice panel is up and for non-premium users. Clicking
     * it only reopens the choice panel.
     */
    private final IconTextView downloadButton;
    /**
     * Created on the first setBusy(true) and reused afterwards, so the same panel instance is
     * shown and dismissed each time.
     */
    private BackupChoiceDialog busyDialog;

    public ImportPagePanel(Activity owner) {
        super(owner, false, true, false);

        // dp10, 10dp in pixels, is the base unit for the message margins: 20dp on the sides and
        // 10dp on top.
        int dp10 = Dimens.dpToPx(appContext, 10);

        downloadButton = createButton(Icon.Download);
        downloadButton.setOnClickListener(this::onDownloadClick);

        TextView info = new TextView(appContext);
        info.setTextSize(16);
        info.setText(Strings.get(appContext, "importPageMessage"));
        info.setTextColor(ThemeColors.getFontColor());
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoParams.setMargins(dp10 * 2, dp10, dp10 * 2, 0);
        info.setLayoutParams(infoParams);
        getMainArea().addView(info);

        // Without premium an upgrade prompt is attached and the download button stays disabled, so
        // the choice panel is never shown from here.
        if (!Prefs.isPremiumUnlocked()) {
            new PremiumUpgradeDialog(activity, activity.getClass()).attachTo(getRootLayout());
            downloadButton.setEnabled(false);
        } else {
            // The choice panel is shown first, so any file dialog opened below sits over it. If no
            // usable Uri or file name is found, the user is left with the choice panel.
            setBusy(true);

            // Get Uri provided with the action
            Uri dataUri;
            Intent intent = owner.getIntent();
            // From API 33 (TIRAMISU) the typed getParcelableExtra is used. Older releases read the
            // untyped bundle entry and cast it, which gives null when the intent has no extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                dataUri = intent.getParcelableExtra("URI", Uri.class);
            } else {
                BaseBundle extras = intent.getExtras();
                //noinspection deprecation
                dataUri = (extras == null) ? null : (Uri) extras.get("URI");
            }

            // Process file
            if (dataUri != null) {
                String fileName = getFileName(dataUri);
                if (fileName != null) {
                    // The extension test is exact and case-sensitive: "words.csv" goes to CSV
                    // import, while "words.CSV" or "words.txt" gets the unknown-file message.
                    if (fileName.endsWith(".csv")) {
                        // If CSV file given, import it
                        importCsv(dataUri);
                    } else if (fileName.endsWith(".efl")) {
                        // If efl file given, import it
                        importBackup(dataUri);
                    } else {
                        // Unknown file type provided, show a message
                        MessageDialog dialog = MessageDialog.create(
                                appContext,
                                Strings.get(appContext, "unknownFile"),
                                Strings.get(appContext, "unknownFileMessage")
                        );
                        // If this message closes with a false result, the choice panel is shown
                        // again.
                        dialog.setOnFinishedListener(this::onDialogDismissed);
                        dialog.show(getRootLayout());
                    }
                }
            }
        }
    }

    /**
     * Returns the name a content provider reports for a content: Uri, otherwise the last segment
     * of the Uri path. For example, a file: Uri with path /sdcard/lists/words.csv gives
     * "words.csv", and a path without a slash is returned whole. Returns null when the provider
     * gives no name and the Uri has no path, and callers must handle that.
     */
    private String getFileName(Uri dataUri) {
        // Prefer the display name from the content provider, fall back to the last path segment
        String result = null;
        if ("content".equals(dataUri.getScheme())) {
            // try-with-resources closes the cursor even when the query finds no row.
            try (Cursor cursor = appContext.getContentResolver().query(dataUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the provider has no display-name column, and
                    // then the path fallback below applies.
                    if (nameIndex > -1) {
                        result = cursor.getString(nameIndex);
                    }
                }
            }
        }
        if (result == null) {
            result = dataUri.getPath();
            if (result != null) {
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }

        return result;
    }

    /**
     * Busy means the choice panel is on screen: true creates it once and shows it, and false
     * dismisses it if it exists. The download button is always set to the opposite, so it cannot
     * be pressed while the panel is visible.
     */
    private void setBusy(boolean busy) {
        if (busy) {
            if (busyDialog == null) {
                busyDialog = new BackupChoiceDialog();
            }
            busyDialog.showDialog();
        } else if (busyDialog != null) {
            busyDialog.dismiss();
        }

        downloadButton.setEnabled(!busy);
    }

    /**
     * Reads the whole file as UTF-32 text and hands it to a new BackupProgressDialog, which
     * validates it, asks for confirmation and restores it. A null stream from the resolver ends
     * the method with nothing shown. Read failures, including an unsupported charset, arrive as an
     * IOException that is shown to the user and logged.
     */
    private void importBackup(Uri dataUri) {
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(dataUri);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-32");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips "\n", "\r" or "\r\n", so every line, the last one included,
                    // is rejoined with a single "\n".
                    sb.append(line);
                    sb.append("\n");
                }
                inputStream.close();

                // Create backup progress dialog
                BackupProgressDialog dialog = new BackupProgressDialog();
                // Through onBackupFinished, a false result brings the choice panel back.
                dialog.setOnFinishedListener(this::onBackupFinished);
                dialog.importData(sb.toString());
            }
        } catch (IOException e) {
            MessageDialog.showMessage(
                    getRootLayout(),
                    Strings.get(appContext, "error"),
                    e.getMessage()
            );
            Logger.logError("ImportPagePanel.importBackup", e);
        }
    }

    /**
     * Only opens the encoding dialog for the Uri. The file is read when the user presses OK there.
     */
    private void importCsv(Uri dataUri) {
        // CSV file given, show file dialog
        CsvFileDialog dialog = new CsvFileDialog(dataUri);
        dialog.setOnFinishedListener(this::onCsvFinished);
        dialog.showDialog();
    }

    /**
     * A true result hides the choice panel and enables the download button, while false brings the
     * panel back and disables the button.
     */
    private void onBackupFinished(boolean result) {
        setBusy(!result);
    }

    /**
     * Applies the same rule as onBackupFinished, but for the CSV dialog.
     */
    private void onCsvFinished(boolean result) {
        setBusy(!result);
    }

    /**
     * Reopens the choice panel so the user can pick a file type again.
     */
    private void onDownloadClick(View source) {
        setBusy(true);
    }

    /**
     * Only a false result reopens the choice panel; true leaves the screen as it is.
     */
    private void onDialogDismissed(boolean result) {
        if (!result) {
            setBusy(true);
        }
    }

    /**
     * Receives results from the pickers opened by BackupChoiceDialog, matched by request code:
     * 1010 for CSV and 1011 for backup files, and other codes are ignored. resultCode is not
     * checked, so a missing data Uri is the only thing that stops processing. Here the file type
     * follows the request code, not the file's extension.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        // Request codes as used by the file pickers below
        if (requestCode == 1010) {
            // Handle csv file...
            importCsv(data.getData());
        } else if (requestCode == 1011) {
            // Handle efl file...
            importBackup(data.getData());
        }
    }

    /**
     * One preview row, laid out horizontally by weight: number 0.4, word 1.0 and translation 1.0,
     * out of a sum of 2.4. That gives the word and the translation about 42% of the width each and
     * the number about 17%.
     */
    private static class CsvRowView extends LinearLayout {

        private final TextView numberView;
        private final TextView wordView;
        private final TextView translationView;

        private CsvRowView(Context context) {
            super(context);
            this.setOrientation(LinearLayout.HORIZONTAL);
            this.setWeightSum(2.4f);

            int p3 = Dimens.dpToPx(context, 3);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Width 0 lets the weight alone decide this view's share of the row.
            params.width = 0;
            params.weight = 0.4f;
            numberView = new TextView(context);
            numberView.setLayoutParams(params);
            // Text sizes follow the user's font-size setting: one unit smaller for the number and
            // two smaller for the word texts.
            numberView.setTextSize(Prefs.getFontSize() - 1);
            numberView.setGravity(Gravity.CENTER_HORIZONTAL);
            this.addView(numberView);

            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.width = 0;
            params.weight = 1.0f;
            wordView = new TextView(context);
            wordView.setLayoutParams(params);
            wordView.setTextSize(Prefs.getFontSize() - 2);
            wordView.setPadding(p3, 0, p3, 0);
            this.addView(wordView);

            // Reuses the word column's params object, giving the translation the same weight 1.0
            // and zero width.
            translationView = new TextView(context);
            translationView.setLayoutParams(params);
            translationView.setTextSize(Prefs.getFontSize() - 2);
            translationView.setPadding(p3, 0, p3, 0);
            this.addView(translationView);
        }

        /**
         * Shows order as the row number, followed by the first two entries of rowItems. Callers
         * pass a 1-based order and arrays holding at least two entries.
         */
        private void bind(int order, String[] rowItems) {
            numberView.setText(String.valueOf(order));
            wordView.setText(rowItems[0]);
            translationView.setText(rowItems[1]);
        }
    }

    /**
     * A raw ArrayAdapter whose items are String[] rows. The simple_list_item_1 layout passed to
     * the superclass is not used for display, because getView builds its own CsvRowView.
     */
    private static class CsvAdapter extends ArrayAdapter {

        /**
         * The same list object as CsvPreviewDialog.rows, which insertRows later iterates.
         */
        private final ArrayList rows;
        private final Context context;

        private CsvAdapter(Context context, ArrayList rows) {
            super(context, android.R.layout.simple_list_item_1, rows);
            this.rows = rows;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CsvRowView itemView;
            // Recycled views are cast back to CsvRowView. This works because this adapter only
            // ever returns CsvRowView instances.
            if (convertView == null) {
                itemView = new CsvRowView(context);
            } else {
                itemView = (CsvRowView) convertView;
            }
            String[] rowItems = (String[]) rows.get(position);
            // position is 0-based, so the first row is shown as 1.
            itemView.bind(position + 1, rowItems);
            return itemView;
        }
    }

    /**
     * The preview-and-save step of the CSV import. loadRows must run before the dialog is shown,
     * to parse, filter and display the rows. Save then inserts the rows into the training database
     * under the list chosen in dbSpinner, oriented by the language pair in languagePicker. The
     * dialog keeps the CsvFileDialog that opened it so that both can be closed after a successful
     * save.
     */
    private class CsvPreviewDialog extends OverlayPanel {

        private final CsvParser parser;
        /**
         * Null until loadRows runs. After it runs, the list holds only rows of exactly two trimmed
         * entries of 1 to 25 characters each, with any recognised header row removed.
         */
        private ArrayList rows;
        private final ListView previewList;
        private final LanguageDirectionView languagePicker;
        private final WordListSpinner dbSpinner;

        private CsvPreviewDialog(CsvFileDialog caller) {
            super(appContext);

            int dp10 = Dimens.dpToPx(context, 10);
            int dp5 = Dimens.dpToPx(context, 5);

            parser = new CsvParser();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout frame = new LinearLayout(context);
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.setBackgroundColor(ThemeColors.getThemeColor());
            frame.setLayoutParams(params);
            frame.setElevation(dp5);
            getContainer().addView(frame);

            // Select train list area
            LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            toolbarParams.setMargins(dp5 * 4, dp5, dp5 * 4, dp5 * 2);

            RelativeLayout toolbar = new RelativeLayout(context);
            toolbar.setLayoutParams(toolbarParams);
            frame.addView(toolbar);

            // Select list area
            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // A 55dp right margin keeps the spinner clear of the 45dp list button aligned to the
            // toolbar's right edge.
            spinnerParams.setMargins(0, 0, Dimens.dpToPx(context, 55), 0);
            dbSpinner = new WordListSpinner(context);
            dbSpinner.setLayoutParams(spinnerParams);
            dbSpinner.populate();
            dbSpinner.setSelectedIndex(1);
            dbSpinner.setOnSpinnerClickListener(this::onDbSpinnerClick);
            toolbar.addView(dbSpinner);

            // List button
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            IconTextView button = new IconTextView(context);
            button.setLayoutParams(buttonParams);
            button.setSymbol(Icon.ListBullet);
            button.setSize(Dimens.dpToPx(context, 45));
            button.setForeground(ThemeColors.WHITE);
            button.setPressedForeground(ThemeColors.WHITE);
            button.setPressedBackground(ThemeColors.TRANSLUCENT_WHITE);
            button.setOnClickListener(this::onListButtonClick);
            toolbar.addView(button);

            // Language pair area
            languagePicker = new LanguageDirectionView(context);
            // Defaults to the primary → selected language direction. loadRows flips this when the
            // file's first row names the selected language.
            languagePicker.setLanguages(getAdConfig().getPrimaryLanguage(), getAdConfig().getSelectedLanguage());
            LinearLayout.LayoutParams languageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            languageParams.gravity = Gravity.CENTER_HORIZONTAL;
            languagePicker.setLayoutParams(languageParams);

            GradientDrawable radius = new GradientDrawable();
            radius.setColor(ThemeColors.getThemeColor());
            radius.setCornerRadius((float) dp10 / 2);

            languagePicker.setBackground(radius);
            frame.addView(languagePicker);

            // List view area
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            // Weight 1 makes the list take the height left between the language picker and the
            // buttons.
            listParams.weight = 1;
            previewList = new ListView(context);
            previewList.setLayoutParams(listParams);
            previewList.setPadding(0, dp10, 0, dp10);
            previewList.setBackgroundColor(ThemeColors.WHITE);
            frame.addView(previewList);

            // Button area
            LinearLayout.LayoutParams buttonAreaParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            buttonAreaParams.setMargins(dp5 * 2, dp5 * 3, dp5 * 2, dp5 * 3);
            buttonAreaParams.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout buttonArea = new LinearLayout(context);
            buttonArea.setOrientation(LinearLayout.HORIZONTAL);
            buttonArea.setLayoutParams(buttonAreaParams);
            buttonArea.setWeightSum(2);
            frame.addView(buttonArea);

            LinearLayout.LayoutParams btnPar = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            btnPar.setMargins(dp5 * 2, 0, dp5 * 2, 0);
            btnPar.weight = 1;

            IconLabelButton btn = new IconLabelButton(context);
            btn.setSymbol(Icon.Cancel);
            btn.setText(Strings.get(context, "cancel"));
            btn.setLayoutParams(btnPar);
            btn.setFontColor(ThemeColors.getThemeColor());
            btn.setBackColor(ThemeColors.WHITE);
            btn.setOnClickListener(this::onCancelClick);
            buttonArea.addView(btn);

            btn = new IconLabelButton(context);
            btn.setSymbol(Icon.Save);
            btn.setText(Strings.get(context, "save"));
            btn.setLayoutParams(btnPar);
            btn.setFontColor(ThemeColors.getThemeColor());
            btn.setBackColor(ThemeColors.WHITE);
            // The lambda captures caller so that a successful save can dismiss the file dialog as
            // well.
            btn.setOnClickListener(view -> onSaveClick(caller, view));
            buttonArea.addView(btn);
        }

        /**
         * Opens the list editor only when the user answers OK (yes) to the add-list question.
         */
        private void onAddDbConfirmed(MessageDialog.Result result) {
            if (result == MessageDialog.Result.OK) {
                openDbList();
            }
        }

        /**
         * Asks whether to add a list only when exactly one list exists. With any other count, a
         * click does nothing here.
         */
        private void onDbSpinnerClick(View source) {
            int itemCount = WordListManager.getInstance().getLists().size();

            if (itemCount == 1) {
                MessageDialog dialog = new MessageDialog(context);
                dialog.setOkText(Strings.get(context, "yes"));
                dialog.setCancelText(Strings.get(context, "no"));
                dialog.setMessage(Strings.get(context, "addDBListMessage"));
                dialog.setListener(this::onAddDbConfirmed);
                showChild(dialog);
            }
        }

        private void onListButtonClick(View source) {
            openDbList();
        }

        private void onCancelClick(View source) {
            this.dismiss();
        }

        /**
         * Returns a boxed Boolean so it can be the BackgroundTask job; the value reaches
         * onSaveFinished as its result.
         */
        private Boolean saveRows() {
            return insertRows();
        }

        /**
         * The loading overlay is always dismissed; on a false result the panels stay open.
         */
        private void onSaveFinished(LoadingOverlay busy, CsvFileDialog caller, Boolean result) {
            busy.dismiss();
            // On success this logs the IMP_csv event, closes both the preview and the file dialog,
            // and then shows a "saved" notice with duration 5000.
            if (result) {
                Logger.logEvent(context, "IMP_csv");
                this.dismiss();
                caller.dismiss();

                AnimatedMessage.showTextWithDuration(
                        getRootLayout(),
                        Strings.get(context, "saved"),
                        Icon.Save,
                        5000
                );
            }
        }

        /**
         * Covers the screen with a loading overlay and runs saveRows through BackgroundTask. The
         * Boolean result is handed, together with the overlay and caller, to onSaveFinished.
         */
        private void onSaveClick(CsvFileDialog caller, View source) {

            LoadingOverlay busy = new LoadingOverlay(context);
            busy.show(getRootLayout());

            BackgroundTask task = new BackgroundTask();
            task.execute(
                    this::saveRows,
                    result -> onSaveFinished(busy, caller, (Boolean) result)
            );
        }

        /**
         * Repopulates the spinner only when the editor has closed (visible is false) and reports
         * changes, so a newly added list becomes selectable.
         */
        private void onDbListClosed(final ListsEditorView listsEditor, boolean visible) {
            if (!visible && listsEditor.isChanged()) {
                dbSpinner.populate();
            }
        }

        /**
         * Inserts each previewed row as a TrainingItem and returns true, even when every row is
         * skipped as a duplicate. Returns false without touching the database when rows is null or
         * empty. Each item is oriented so that langCode1 is the database's master language,
         * getLangCodes()[0]. For example, with master "en" and the picker set de → en, the row
         * ["Haus", "house"] becomes langCode1 "en", word1 "house", langCode2 "de" and word2
         * "Haus".
         */
        private boolean insertRows() {
            if (rows != null && !rows.isEmpty()) {

                for (String[] rowItems : (ArrayList<String[]>) rows) {

                    // Master language of the database
                    String masterLangCode = TrainingDbHelper.getInstance(context).getLangCodes()[0];
                    WordListManager.WordList selectedList = dbSpinner.getSelectedDBListItem();

                    TrainingItem trainingItem = new TrainingItem();
                    // Only the from-language is compared with the master code, and any mismatch
                    // takes the swapped branch.
                    if (masterLangCode.equals(languagePicker.getFromLanguage().getCode())) {
                        trainingItem.setLangCode1(languagePicker.getFromLanguage().getCode());
                        trainingItem.setLangCode2(languagePicker.getToLanguage().getCode());
                        trainingItem.setWord1(rowItems[0]);
                        trainingItem.setWord2(rowItems[1]);
                    } else {
                        trainingItem.setLangCode1(languagePicker.getToLanguage().getCode());
                        trainingItem.setLangCode2(languagePicker.getFromLanguage().getCode());
                        trainingItem.setWord1(rowItems[1]);
                        trainingItem.setWord2(rowItems[0]);
                    }
                    // The chosen list's id, or 0 when nothing is selected, is stored via
                    // setCorrectCount. It is then read back as the third key of the duplicate
                    // check below.
                    trainingItem.setCorrectCount(selectedList == null ? 0 : selectedList.getId());

                    // Do not add duplicate words
                    if (!TrainingDbHelper.getInstance(context).existsItem(
                            trainingItem.getLangCode1(),
                            trainingItem.getWord1(),
                            trainingItem.getCorrectCount()
                    )) {
                        TrainingDbHelper.getInstance(context).insertItem(trainingItem);
                    }
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * Parses the lines, drops malformed rows, strips an optional header row and attaches the
         * adapter. Returns false when there were no lines or no valid row remains, and the caller
         * then shows an error message instead of this dialog.
         */
        private boolean loadRows(ArrayList lines) {
            if (lines.isEmpty()) {
                return false;
            }

            // Parse rows
            rows = parser.parseLines(lines);

            // Removing at index order shifts the next row into that index, so order is decremented
            // to test that index again. For [["a","b"],["x"],["c","d"]], ["x"] is removed at 1,
            // order goes back to 0, and the loop steps to 1 and checks ["c","d"].
            for (int order = 0; order < rows.size(); order++) {
                String[] rowItems = (String[]) rows.get(order);
                // If row set is not in expected format, remove row
                if (rowItems.length != 2
                        ||
                        (rowItems[0] = TextUtils2.trimChars(rowItems[0], TextUtils2.PUNCTUATION_CHARS)).length() < 1
                        ||  // word is empty
                        rowItems[0].length() > 25  // word is too long
                        ||
                        (rowItems[1] = TextUtils2.trimChars(rowItems[1], TextUtils2.PUNCTUATION_CHARS)).length() < 1
                        ||  // translation is empty
                        rowItems[1].length() > 25  // translation is too long
                ) {
                    rows.remove(order);
                    order--;
                }
            }
            // If every row is invalid, this counts as a read failure, the same as an empty file.
            if (rows.isEmpty()) {
                return false;
            }

            // If first row has given languages, remove the line
            if (getAdConfig().getPrimaryLanguage().getName().equalsIgnoreCase(((String[]) rows.get(0))[0])) {
                languagePicker.setLanguages(getAdConfig().getPrimaryLanguage(), getAdConfig().getSelectedLanguage());
                rows.remove(0);
            } else if (getAdConfig().getSelectedLanguage().getName().equalsIgnoreCase(((String[]) rows.get(0))[0])) {
                languagePicker.setLanguages(getAdConfig().getSelectedLanguage(), getAdConfig().getPrimaryLanguage());
                rows.remove(0);
            }

            CsvAdapter adapter = new CsvAdapter(context, rows);
            previewList.setAdapter(adapter);

            return true;
        }

        /**
         * Shows the list editor as a child panel. The close callback keeps a reference to the
         * editor because it needs isChanged().
         */
        private void openDbList() {
            final ListsEditorView listsEditor = new ListsEditorView(activity);
            listsEditor.setOnFinishedListener(visible -> onDbListClosed(listsEditor, visible));
            showChild(listsEditor);
        }
    }

    /**
     * The first step of the CSV import: it shows the file name and an encoding choice. OK reads
     * the file in that encoding and opens the preview, or opens an error message when no valid row
     * is found.
     */
    private class CsvFileDialog extends OverlayPanel {

        /**
         * The selected item's text is passed unchanged to InputStreamReader as the charset name.
         */
        private final DropdownSpinner encodingSpinner;
        private final Uri fileUri;

        private CsvFileDialog(Uri fileUri) {
            super(appContext);
            this.fileUri = fileUri;
            // Comes from the outer panel's getFileName and can be null, in which case the title
            // view shows no text.
            String fileName = getFileName(fileUri);

            int dp10 = Dimens.dpToPx(context, 10);
            int dp5 = Dimens.dpToPx(context, 5);

            GradientDrawable radius = new GradientDrawable();
            radius.setColor(ThemeColors.getBackColorDark());
            radius.setCornerRadius((float) dp10);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(dp10, 0, dp10, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout frame = new LinearLayout(context);
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.setBackground(radius);
            frame.setLayoutParams(params);
            frame.setElevation(dp5);
            this.getContainer().addView(frame);

            TextView fileNameView = new TextView(context);
            fileNameView.setTextSize(21);
            fileNameView.setText(fileName);
            fileNameView.setTextColor(ThemeColors.getFontColorDark());
            LinearLayout.LayoutParams fileParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            fileParams.gravity = Gravity.CENTER_HORIZONTAL;
            fileParams.setMargins(0, dp10, 0, dp10);
            fileNameView.setLayoutParams(fileParams);
            frame.addView(fileNameView);

            // Encoding selection
            fileParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            fileParams.gravity = Gravity.LEFT;
            fileParams.setMargins(dp10 * 2, dp10 * 2, 0, dp10);
            TextView encodingLbl = new TextView(context);
            encodingLbl.setTextSize(18);
            encodingLbl.setText("Encoding");
            encodingLbl.setTextColor(ThemeColors.getFontColorDark());
            encodingLbl.setLayoutParams(fileParams);
            frame.addView(encodingLbl);

            encodingSpinner = new DropdownSpinner(context);
            LinearLayout.LayoutParams encodingParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            encodingParams.setMargins(dp10 * 2, 0, dp10 * 2, 0);
            encodingParams.gravity = Gravity.CENTER_HORIZONTAL;
            encodingSpinner.setLayoutParams(encodingParams);
            ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new String[]{
                    "UTF-8",
                    "UTF-16",
                    "UTF-32",
                    "ISO_8859_1",
                    "US-ASCII"
            });
            encodingSpinner.setAdapter(adapter);
            frame.addView(encodingSpinner);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            buttonParams.setMargins(dp10, dp10 * 3, dp10, dp10 * 2);
            LinearLayout buttonArea = new LinearLayout(context);
            buttonArea.setOrientation(LinearLayout.HORIZONTAL);
            buttonArea.setLayoutParams(buttonParams);
            frame.addView(buttonArea);

            buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            buttonParams.setMargins(dp10, 0, dp10, 0);
            buttonParams.weight = 1;

            IconLabelButton button;

            button = new IconLabelButton(context);
            button.setText(Strings.get(context, "cancel"));
            button.setSymbol(Icon.Cancel);
            button.setLayoutParams(buttonParams);
            button.setOnClickListener(this::onCancelClick);
            buttonArea.addView(button);

            button = new IconLabelButton(context);
            button.setText(Strings.get(context, "ok"));
            button.setSymbol(Icon.Check);
            button.setLayoutParams(buttonParams);
            button.setOnClickListener(this::onOkClick);
            buttonArea.addView(button);
        }

        private void onCancelClick(View source) {
            dismiss();
        }

        /**
         * Reads the whole file into lines using the chosen charset. A charset name the runtime
         * does not support throws UnsupportedEncodingException, which is an IOException, so it
         * lands in the catch below: this dialog is dismissed and the message is shown. Otherwise
         * the preview or error panel opens as a child, with this dialog still open beneath it.
         */
        private void onOkClick(View source) {
            try {
                InputStream inputStream = activity.getContentResolver().openInputStream(fileUri);
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, encodingSpinner.getSelectedItem().toString());
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    ArrayList<String> lines = new ArrayList<>();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        lines.add(line);
                    }
                    inputStream.close();

                    // Show preview
                    CsvPreviewDialog dialog = new CsvPreviewDialog(this);
                    OverlayPanel result = dialog;
                    // loadRows has to run before the preview is shown. When it returns false, an
                    // error message is shown instead of the unused preview.
                    if (!dialog.loadRows(lines)) {
                        result = MessageDialog.create(
                                context,
                                Strings.get(context, "error"),
                                Strings.get(context, "csvReadErrorMess")
                        );
                    }
                    showChild(result);
                }
            } catch (IOException e) {
                dismiss();
                Logger.logError("CSVFileDialog.btnOpenFile", e);
                MessageDialog.showMessage(
                        getRootLayout(),
                        Strings.get(context, "error"),
                        e.getMessage()
                );
            }
        }

        private void showDialog() {
            super.show(getRootLayout());
        }
    }

    /**
     * Runs the backup import. importData validates the text and asks for confirmation; on OK,
     * onConfirmed shows this panel and restores in a BackgroundTask while BackupImportListener
     * moves progressBar. onImportFinished then closes the panel and reports the outcome. The class
     * is package-visible so the listener can reach progressBar and getHostActivity.
     */
    class BackupProgressDialog extends OverlayPanel {

        final PercentBar progressBar;

        private BackupProgressDialog() {
            super(appContext);

            int dp10 = Dimens.dpToPx(context, 10);
            int dp5 = Dimens.dpToPx(context, 5);

            // Configured as non-top-level and non-dismissible; onImportFinished is what dismisses
            // it.
            setTopLevel(false);
            setDismissible(false);

            GradientDrawable radius = new GradientDrawable();
            radius.setColor(ThemeColors.getThemeColor());
            radius.setCornerRadius((float) dp10);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(dp10, 0, dp10, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout frame = new LinearLayout(context);
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.setBackground(radius);
            frame.setLayoutParams(params);
            frame.setElevation(dp5);
            this.getContainer().addView(frame);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            textParams.setMargins(dp10, dp10, dp10, dp5);

            TextView textView = new TextView(context);
            textView.setTextColor(ThemeColors.WHITE);
            textView.setTextSize(17);
            textView.setText(Strings.get(context, "dbInsTitle"));
            textView.setLayoutParams(textParams);
            frame.addView(textView);

            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            barParams.setMargins(dp10, dp10 * 2, dp10, dp10 * 3);
            barParams.height = dp5 * 5;

            progressBar = new PercentBar(context);
            progressBar.setLayoutParams(barParams);
            frame.addView(progressBar);
        }

        /**
         * Gives BackupImportListener the activity whose UI thread receives the progress updates.
         */
        Activity getHostActivity() {
            return activity;
        }

        /**
         * Acts only on OK, and cancelling shows nothing further. The panel is shown before the
         * task starts, so progress callbacks update a bar that is already visible.
         */
        private void onConfirmed(BackupManager backupManager, String data, MessageDialog.Result result) {
            if (result == MessageDialog.Result.OK) {
                super.show(getRootLayout());

                BackgroundTask task = new BackgroundTask();
                task.execute(
                        () -> runImport(backupManager, data),
                        result1 -> onImportFinished((Exception) result1)
                );
            }
        }

        /**
         * Runs the restore and returns null on success or the failure otherwise. The one-slot
         * array is shared with BackupImportListener, which stores a RuntimeException from onError
         * and clears it on onFinished. Any exception thrown by restoreBackup itself overwrites the
         * slot.
         */
        private Exception runImport(BackupManager backupManager, String data) {
            final Exception[] error = new Exception[1];
            try {
                backupManager.restoreBackup(context, data, new BackupImportListener(this, error));
            } catch (Exception e) {
                error[0] = e;
            }
            return error[0];
        }

        /**
         * Always dismisses the panel first. A null error means success; otherwise the exception's
         * message is shown, or "Unknown error." when it has none.
         */
        private void onImportFinished(Exception error) {
            this.dismiss();
            if (error == null) {
                MessageDialog.showMessage(
                        getRootLayout(),
                        "",
                        Strings.get(context, "importBackupCompleted")
                );
                Logger.logEvent(context, "IMP_backup");
            } else {
                Logger.logError("BackupProgressDialog.show2", error);
                MessageDialog.showMessage(
                        getRootLayout(),
                        Strings.get(context, "error"),
                        error.getMessage() == null ? "Unknown error." : error.getMessage()
                );
            }
        }

        /**
         * The entry point for the backup text. A validation exception is shown and logged, and a
         * false validation result returns without any message. Only valid data reaches the yes/no
         * confirmation, whose listener carries the same BackupManager and data into onConfirmed.
         */
        public void importData(String data) {
            final BackupManager backupManager = new BackupManager();

            boolean result;
            try {
                result = backupManager.validateBackup(context, data);
            } catch (Exception e) {
                MessageDialog.showMessage(getRootLayout(),
                        Strings.get(context, "error"), e.getMessage());
                Logger.logError("BackupProgressDialog.show1", e);
                return;
            }

            if (!result) {
                return;
            }

            MessageDialog dialog = new MessageDialog(context);
            dialog.setMessage(Strings.get(context, "importConfirmation"));
            dialog.setCancelText(Strings.get(context, "no"));
            dialog.setOkText(Strings.get(context, "yes"));
            dialog.setListener(a -> onConfirmed(backupManager, data, a));
            dialog.show(getRootLayout());
        }

    }

    /**
     * A two-button choice between backup and CSV import, each button opening a system file picker.
     * This is the panel that setBusy shows and hides.
     */
    private class BackupChoiceDialog extends OverlayPanel {

        private BackupChoiceDialog() {
            super(appContext);

            int dp10 = Dimens.dpToPx(context, 10);
            int dp5 = Dimens.dpToPx(context, 5);

            setBackground(ThemeColors.TRANSPARENT);
            setTopLevel(false);
            setDismissible(false);

            GradientDrawable radius = new GradientDrawable();
            radius.setColor(ThemeColors.getBackColorLight());
            radius.setCornerRadius((float) dp10);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(dp10, 0, dp10, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout frame = new LinearLayout(context);
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.setBackground(radius);
            frame.setLayoutParams(params);
            frame.setElevation(dp5);
            this.getContainer().addView(frame);

            IconLabelButton backupButton = new IconLabelButton(context);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Both buttons share these params, each with weight 1 in a vertical list whose
            // weightSum is 2.
            buttonParams.weight = 1;
            buttonParams.setMargins(dp5, dp10, dp5, dp10);
            backupButton.setBackColor(ThemeColors.getThemeColor());
            backupButton.setFontColor(ThemeColors.WHITE);
            backupButton.setText(Strings.get(context, "importBackup"));
            backupButton.setSymbol(Icon.Download);
            backupButton.setLayoutParams(buttonParams);
            backupButton.setOnClickListener(this::pickEflFile
            );

            IconLabelButton csvButton = new IconLabelButton(context);
            csvButton.setFontColor(ThemeColors.WHITE);
            csvButton.setBackColor(ThemeColors.getThemeColor());
            csvButton.setText(Strings.get(context, "importCsv"));
            csvButton.setSymbol(Icon.Download);
            csvButton.setLayoutParams(buttonParams);
            csvButton.setOnClickListener(this::pickCsvFile);

            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            listParams.setMargins(dp5, dp10, dp5, dp10);

            LinearLayout buttonList = new LinearLayout(context);
            buttonList.setOrientation(LinearLayout.VERTICAL);
            buttonList.setLayoutParams(listParams);
            buttonList.setWeightSum(2);
            buttonList.addView(backupButton);
            buttonList.addView(csvButton);
            frame.addView(buttonList);
        }

        /**
         * The intent is built as ACTION_PICK and then switched to ACTION_GET_CONTENT, so
         * GET_CONTENT is what is sent, limited to application/octet-stream and wrapped in a
         * chooser. Request code 1011 is the one onActivityResult maps to backup import.
         */
        private void pickEflFile(View source) {
            // Show file picker; the result arrives in onActivityResult
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("application/octet-stream");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            activity.startActivityForResult(Intent.createChooser(intent, "Select efl file"), 1011);
        }

        /**
         * Built the same way as the backup picker, limited to text/comma-separated-values. Request
         * code 1010 is the one onActivityResult maps to CSV import.
         */
        private void pickCsvFile(View source) {
            // Show file picker; the result arrives in onActivityResult
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("text/comma-separated-values");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            activity.startActivityForResult(Intent.createChooser(intent, "Select csv file"), 1010);
        }

        /**
         * Shows this panel on the page's root layout; setBusy calls it.
         */
        public void showDialog() {
            super.show(getRootLayout());
        }
    }


}
