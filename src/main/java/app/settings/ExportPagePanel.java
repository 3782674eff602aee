/*
 * Builds an export screen where the user picks a word list, the favorites or a full backup, along
 * with a format, a language direction and a text encoding, and then shares the result or saves it
 * to Downloads. Each button sets exportMode and calls startExport, which reads the choices, shows
 * a loading overlay and hands buildExportUri and onExportFinished to a BackgroundTask.
 * buildExportUri gathers rows with buildRows and renders them with toCsv, toTxt, toXml or toHtml,
 * or asks BackupManager for backup text. It then writes the text to a private file exposed through
 * FileProvider or to a MediaStore Downloads entry. onExportFinished closes the overlay, logs the
 * format, and opens the share chooser or confirms the save.
 */
package app.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.base.AdScaffold;
import app.util.BackgroundTask;
import app.language.Language;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.LoadingOverlay;
import app.dialog.MessageDialog;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.listeners.Logger;
import app.popup.FilterDialogView;
import app.popup.PremiumUpgradeDialog;
import app.widgets.DropdownSpinner;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.dictionarylibrary.training.WordListManager.WordList;
import com.bratenix.dictionarylibrary.training.WordListSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportPagePanel extends AdScaffold {

    /**
     * Holds the real word lists with two pseudo-entries in front; the id of the selected item
     * chooses between the backup, the favorites and a training list.
     */
    private final WordListSpinner databaseSpinner;
    private final DropdownSpinner formatSpinner;
    private final DropdownSpinner encodingSpinner;
    /**
     * Its from and to languages set the column order of every exported row and of the header row.
     */
    private final LanguageDirectionView languagePair;
    // -1: share the file, 1: save it to Downloads
    private int exportMode = 0;
    /**
     * These three characters drive needsQuoting and escapeField: a CSV field holding any of them,
     * or a line break, is wrapped in quotes, and its quotes and backslashes get a backslash in
     * front.
     */
    private final char quoteChar = '"';
    private final char escapeChar = '\\';
    private final char separatorChar = ',';
    /**
     * CRLF row terminator shared by the CSV, TXT and XML writers; the HTML writer uses plain
     * newlines.
     */
    private final String lineEnd = "\r\n";
    /**
     * Base unit of 10 dp converted to pixels; most margins below are one or two of these units.
     */
    private final int spacing = Dimens.dpToPx(appContext, 10);

    public ExportPagePanel(Activity activity) {
        super(activity, false, true, false);

        var shadowBackground = new GradientDrawable();
        shadowBackground.setColor(ThemeColors.getBackColorDark());
        shadowBackground.setCornerRadius(spacing);

        var mainArea = getMainArea();
        var scrollView = new ScrollView(appContext);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setPadding(0, 0, 0, spacing * 2);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        mainArea.addView(scrollView);

        var mainLayout = new LinearLayout(appContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setBackground(shadowBackground);
        mainLayout.setElevation(spacing / 2f);
        scrollView.addView(mainLayout);

        // Promo text naming what can be exported; onExportFinished clears this preference after a
        // successful export, so later visits skip it.
        if (Prefs.canShowExportPageMess()) {
            var promoTextView = new TextView(appContext);
            promoTextView.setTextSize(16);
            promoTextView.setText(
                Strings.get(appContext, "exportPageMessage") +
                Strings.get(appContext, "myWordLists") + ", " +
                Strings.get(appContext, "title_activity_phrases") + ", " +
                Strings.get(appContext, "title_activity_favorites") + ", " +
                Strings.get(appContext, "learning") + ", " +
                Strings.get(appContext, "statistics") + "."
            );
            promoTextView.setTextColor(ThemeColors.getFontColorDark());
            var promoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            promoParams.gravity = Gravity.CENTER_HORIZONTAL;
            promoParams.setMargins(spacing * 2, spacing, spacing * 2, spacing);
            promoTextView.setLayoutParams(promoParams);
            mainLayout.addView(promoTextView);
        }

        var spinnerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerParams.setMargins(spacing * 2, spacing * 2, spacing * 2, 0);

        databaseSpinner = new WordListSpinner(appContext);
        databaseSpinner.setLayoutParams(spinnerParams);
        // Cloning copies the ArrayList so the pseudo-entries inserted below are not added to the
        // manager's own list.
        var lists = (ArrayList<WordList>) WordListManager.getInstance().getLists().clone();
        // Pseudo-entries: favorites (-1) and the full backup file (-2)
        lists.add(0, new WordList("-1|" + Strings.get(appContext, "title_activity_favorites")));
        // Inserted at index 0 after the favorites entry, so the backup entry ends up at position 0
        // and favorites at position 1.
        lists.add(0, new WordList("-2|" + Strings.get(appContext, "backupFile")));
        mainLayout.addView(databaseSpinner);

        var setupLayout = new LinearLayout(appContext);
        setupLayout.setOrientation(LinearLayout.VERTICAL);
        setupLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(setupLayout);

        // Position 0 is the backup entry, which ignores format, direction and encoding, so the
        // setup section is hidden for it; the listener is registered before setItems so it is in
        // place when the items arrive.
        databaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                setupLayout.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });
        databaseSpinner.setItems(lists);

        var formatSpinnerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        formatSpinnerParams.setMargins(spacing * 2, 0, spacing * 2, 0);

        setupLayout.addView(createSectionTitle("Format"));
        formatSpinner = new DropdownSpinner(appContext);
        formatSpinner.setLayoutParams(formatSpinnerParams);
        // The chosen string serves as the file extension and as the switch key in buildExportUri,
        // saveToDownloads and onExportFinished, so a new format needs a case in each.
        var extensionsAdapter = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_dropdown_item, new String[]{"csv", "txt", "xml", "html"});
        formatSpinner.setAdapter(extensionsAdapter);
        setupLayout.addView(formatSpinner);

        setupLayout.addView(createSectionTitle(Strings.get(appContext, "changeDirection")));

        var directionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        directionParams.setMargins(spacing * 2, 0, spacing * 2, 0);
        // Five units, which is 50 dp tall.
        directionParams.height = spacing * 5;

        languagePair = new LanguageDirectionView(appContext);
        // Starts with the primary language as source and the selected language as target.
        languagePair.setLanguages(getAdConfig().getPrimaryLanguage(), getAdConfig().getSelectedLanguage());
        languagePair.setLayoutParams(directionParams);
        var pairBackground = new GradientDrawable();
        pairBackground.setColor(ThemeColors.getThemeColor());
        pairBackground.setCornerRadius(spacing / 2f);
        languagePair.setBackground(pairBackground);
        setupLayout.addView(languagePair);

        setupLayout.addView(createSectionTitle("Encoding"));
        encodingSpinner = new DropdownSpinner(appContext);
        encodingSpinner.setLayoutParams(formatSpinnerParams);
        // The chosen name is passed to OutputStreamWriter as a charset name and written into the
        // XML and HTML headers; if the writer rejects the name it throws, and buildExportUri
        // catches that and shows the message.
        var charsetAdapter = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_dropdown_item, new String[]{"UTF-8", "UTF-16", "UTF-32", "ISO_8859_1", "US-ASCII"});
        encodingSpinner.setAdapter(charsetAdapter);
        setupLayout.addView(encodingSpinner);

        var buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayoutParams.setMargins(0, spacing * 2, 0, spacing * 2);

        var buttonLayout = new LinearLayout(appContext);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        mainLayout.addView(buttonLayout);

        var buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(spacing, spacing, spacing, spacing);
        // Both buttons share this params object with weight 1, so they take equal shares of the
        // row.
        buttonParams.weight = 1;

        var shareButton = new IconLabelButton(appContext);
        shareButton.setText(Strings.get(appContext, "share"));
        shareButton.setSymbol(Icon.Share);
        shareButton.setLayoutParams(buttonParams);
        shareButton.setOnClickListener(this::onShareClicked);
        buttonLayout.addView(shareButton);

        var saveButton = new IconLabelButton(appContext);
        saveButton.setText(Strings.get(appContext, "save"));
        saveButton.setSymbol(Icon.Save);
        saveButton.setLayoutParams(buttonParams);
        saveButton.setOnClickListener(this::onSaveClicked);
        buttonLayout.addView(saveButton);

        // Non-premium users get the upgrade dialog attached over the root layout; the full panel
        // is already built underneath it.
        if (!Prefs.isPremiumUnlocked()) {
            new PremiumUpgradeDialog(this.activity, this.activity.getClass()).attachTo(getRootLayout());
        }
    }

    /**
     * Reads every UI choice before the task starts, so buildExportUri works only with these
     * captured values plus exportMode.
     */
    private void startExport() {
        WordList selected = this.databaseSpinner.getSelectedDBListItem();
        // Nothing is selected: a 3.5 second message is shown and the method returns before any
        // overlay appears.
        if (null == selected) {
            AnimatedMessage.showWithOptions(getMainArea(), "Select database!", Icon.Exclamation, 3500, 1);
            return;
        }

        LoadingOverlay loadingOverlay = new LoadingOverlay(this.appContext);
        loadingOverlay.show(getRootLayout());

        // Ids above -2 cover favorites (-1) and word lists; the backup (-2) ignores the spinners
        // and always uses extension efl with UTF-32.
        String extension = selected.getId() > -2 ? this.formatSpinner.getSelectedItem().toString() : "efl";
        String encoding = selected.getId() > -2 ? this.encodingSpinner.getSelectedItem().toString() : "UTF-32";
        var from = this.languagePair.getFromLanguage();
        var to = this.languagePair.getToLanguage();

        // The first lambda produces the Uri and the second receives it; a null Uri means failure
        // or an empty source, already reported, so onExportFinished then only removes the overlay.
        new BackgroundTask().execute(
            () -> buildExportUri(selected, from, to, extension, encoding),
            uri -> onExportFinished(loadingOverlay, extension, (Uri) uri));
    }

    /**
     * Writes into the app's private files directory, replacing any file of the same name;
     * exceptions propagate to buildExportUri, which reports them.
     */
    private File writeLocalFile(String content, String fileName, String encoding) throws IOException {
        File file = new File(this.activity.getFilesDir(), fileName);
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
        writer.append(content);
        writer.flush();
        writer.close();
        return file;
    }

    /**
     * One exported row: first holds the source-language text and second the target-language text.
     */
    private static class Entry {
        final String first;
        final String second;

        Entry(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Example: ("cat", "Katze") gives cat,Katze followed by CRLF, while ("a,b", "x") gives "a,b",x
     * because the comma forces quoting.
     */
    private String toCsv(ArrayList<Entry> entries) {
        var resultBuffer = new StringBuilder();
        for (Entry entry : entries) {
            resultBuffer.append(quoteField(entry.first));
            resultBuffer.append(this.separatorChar);
            resultBuffer.append(quoteField(entry.second));
            resultBuffer.append(this.lineEnd);
        }
        return resultBuffer.toString();
    }

    /**
     * Returns rows oriented source to target, led by a header row of language names, or an empty
     * list when the source has nothing; buildExportUri treats an empty list as an empty source.
     */
    private ArrayList<Entry> buildRows(WordList selected, Language from, Language to) {
        var entries = new ArrayList<Entry>();
        if (selected.getId() == -1) {
            // Favorites stored under the source language keep the word first and the meaning
            // second.
            var favWords1 = (ArrayList<FavoriteWord>) FavoritesDb.getInstance(this.appContext).getByLanguage(from.getCode(), false);
            for (var fav : favWords1) {
                entries.add(new Entry(fav.getWord(), fav.getMeaning()));
            }
            // Favorites stored under the target language are swapped so the target-language word
            // lands in the second column, keeping every row in source-to-target order.
            var favWords2 = (ArrayList<FavoriteWord>) FavoritesDb.getInstance(this.appContext).getByLanguage(to.getCode(), false);
            for (var fav : favWords2) {
                entries.add(new Entry(fav.getMeaning(), fav.getWord()));
            }
        } else {
            var filter = new FilterDialogView.FilterState(-1, -1);
            filter.setCategoryIndex(selected.getId());
            var trainingItems = TrainingDbHelper.getInstance(this.appContext).queryItems(filter);
            if (!trainingItems.isEmpty()) {
                // Orientation is chosen once from the first item's first language code and then
                // applied to all items: if it matches the source code, word1 goes first; otherwise
                // word2 does.
                if (from.getCode().equals(trainingItems.get(0).getLangCode1())) {
                    for (var item : trainingItems) {
                        entries.add(new Entry(item.getWord1(), item.getWord2()));
                    }
                } else {
                    for (var item : trainingItems) {
                        entries.add(new Entry(item.getWord2(), item.getWord1()));
                    }
                }
            }
        }
        // The header is added only when rows exist, so an empty source stays empty for the
        // caller's check; toHtml uses this row as header cells and toXml uses it as attribute
        // names.
        if (!entries.isEmpty()) {
            entries.add(0, new Entry(from.getName(), to.getName()));
        }
        return entries;
    }

    /**
     * Produces "_YYYYMMDD_HHMMSS." with a trailing dot so the caller can append the extension;
     * Calendar months start at 0, hence the +1, and the "00" pattern pads, so minute 5 becomes
     * "05".
     */
    private String timestampSuffix() {
        var cal = Calendar.getInstance();
        NumberFormat nf2 = new DecimalFormat("00");
        return "_" + cal.get(Calendar.YEAR) + nf2.format(cal.get(Calendar.MONTH) + 1) + nf2.format(cal.get(Calendar.DATE))
                + "_" + nf2.format(cal.get(Calendar.HOUR_OF_DAY)) + nf2.format(cal.get(Calendar.MINUTE)) + nf2.format(cal.get(Calendar.SECOND)) + ".";
    }

    /**
     * Needs a non-empty list because row 0 is read as the header; buildExportUri only calls this
     * after buildRows returned rows, which always include that header. Every cell passes through
     * escapeMarkup.
     */
    private String toHtml(ArrayList<Entry> entries, String encoding) {
        var htmlBuilder = new StringBuilder();
        htmlBuilder.append(
                "<html>\n" +
                    "<head>\n" +
                        "<title>" + Strings.get(appContext, "app_name") + "</title>\n" +
                        "<meta charset=\"" + encoding + "\">\n" +
                        "<style>\n" +
                            "table, th, td {\n" +
                            "border: 1px solid black;\n" +
                            "border-collapse: collapse;\n" +
                            "margin: auto;\n" +
                            "}\n" +
                        "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<table>"
        );
        htmlBuilder.append("\n<tr>\n");
        htmlBuilder.append("<th>");
        htmlBuilder.append(escapeMarkup(entries.get(0).first));
        htmlBuilder.append("</th>\n");
        htmlBuilder.append("<th>");
        htmlBuilder.append(escapeMarkup(entries.get(0).second));
        htmlBuilder.append("</th>\n");
        htmlBuilder.append("</tr>");
        // Starts at 1 because the header row was written above.
        for (int i = 1; i < entries.size(); i++) {
            htmlBuilder.append("\n<tr>\n");
            htmlBuilder.append("<th>");
            htmlBuilder.append(escapeMarkup(entries.get(i).first));
            htmlBuilder.append("</th>\n");
            htmlBuilder.append("<th>");
            htmlBuilder.append(escapeMarkup(entries.get(i).second));
            htmlBuilder.append("</th>\n");
            htmlBuilder.append("</tr>");
        }
        htmlBuilder.append("\n</table>");
        htmlBuilder.append("\n</body>");
        htmlBuilder.append("\n</html>");
        return htmlBuilder.toString();
    }

    /**
     * Section label at 18 sp, left-aligned, with two units of margin on the left and top and one
     * below.
     */
    private TextView createSectionTitle(String title) {
        var titleTextView = new TextView(this.appContext);
        titleTextView.setTextSize(18);
        titleTextView.setText(title);
        titleTextView.setTextColor(ThemeColors.getFontColorDark());
        var titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.LEFT;
        titleParams.setMargins(spacing * 2, spacing * 2, 0, spacing);
        titleTextView.setLayoutParams(titleParams);
        return titleTextView;
    }

    /**
     * Writes fields as they are, joined by three tab characters with one CRLF line per row, header
     * row included.
     */
    private String toTxt(ArrayList<Entry> entries) {
        var resultBuffer = new StringBuilder();
        for (Entry entry : entries) {
            resultBuffer.append(entry.first);
            resultBuffer.append("\t\t\t");
            resultBuffer.append(entry.second);
            resultBuffer.append(this.lineEnd);
        }
        return resultBuffer.toString();
    }

    /**
     * Each data row becomes a self-closing word element whose attribute names are the header-row
     * language names and whose values are escaped; header ("English", "German") and row ("cat",
     * "Katze") give a word element with English="cat" and German="Katze" on separate lines.
     */
    private String toXml(ArrayList<Entry> entries, String encoding) {
        var resultBuffer = new StringBuilder();
        resultBuffer.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        resultBuffer.append(this.lineEnd);
        resultBuffer.append("<wordsList>");
        for (int i = 1; i < entries.size(); i++) {
            resultBuffer.append(this.lineEnd);
            resultBuffer.append("<word");
            resultBuffer.append(this.lineEnd);
            resultBuffer.append(entries.get(0).first);
            resultBuffer.append("=");
            resultBuffer.append("\"");
            resultBuffer.append(escapeMarkup(entries.get(i).first));
            resultBuffer.append("\"");
            resultBuffer.append(this.lineEnd);
            resultBuffer.append(entries.get(0).second);
            resultBuffer.append("=");
            resultBuffer.append("\"");
            resultBuffer.append(escapeMarkup(entries.get(i).second));
            resultBuffer.append("\"");
            resultBuffer.append("/>");
        }
        resultBuffer.append(this.lineEnd);
        resultBuffer.append("</wordsList>");
        return resultBuffer.toString();
    }

    /**
     * Called through runOnUiThread when buildRows found nothing to export.
     */
    private void showEmptyMessage() {
        AnimatedMessage.showWithOptions(getMainArea(), Strings.get(appContext, "listEmptyMessage"), Icon.Exclamation, 3500, 1);
    }

    /**
     * Used for backup creation or validation failures; showErrorDialog below handles failures
     * while writing the file.
     */
    private void showErrorAlert(Exception ex) {
        MessageDialog.showMessage(getRootLayout(), "ERROR", ex.getMessage());
    }

    private void showErrorDialog(Exception ex) {
        MessageDialog.showMessage(getRootLayout(), "Error", ex.getMessage());
    }

    /**
     * Returns the written file's Uri, or null after posting a message to the UI thread. It first
     * builds the content and file name, then writes them in the way exportMode selects.
     */
    private Uri buildExportUri(WordList selected, Language from, Language to, String extension, String encoding) {
        String content;
        String fileName;
        if (selected.getId() > -2) {
            var entries = buildRows(selected, from, to);
            if (entries.isEmpty()) {
                this.activity.runOnUiThread(this::showEmptyMessage);
                return null;
            }
            // For example, the list name, then "_YYYYMMDD_HHMMSS.", then "csv".
            fileName = selected.getName() + timestampSuffix() + extension;
            content = switch (extension) {
                case "xml" -> toXml(entries, encoding);
                case "html" -> toHtml(entries, encoding);
                case "csv" -> toCsv(entries);
                default -> toTxt(entries);
            };
        } else {
            try {
                // The backup text is built and then validated; a failed check is thrown so the
                // same catch reports it and returns null.
                var bFile = new BackupManager();
                content = bFile.createBackup(this.appContext);
                // Named after the app rather than a list, with the efl extension.
                fileName = Strings.get(appContext, "app_name") + timestampSuffix() + extension;
                if (!bFile.validateBackup(this.appContext, content)) {
                    throw new Exception("Backup file not approved.");
                }
            } catch (Exception ex) {
                this.activity.runOnUiThread(() -> showErrorAlert(ex));
                Logger.logError("ExportPagePanel.export1", ex);
                return null;
            }
        }

        // Write stage: an exception here, including the NullPointerExceptions that saveToDownloads
        // throws, is logged and shown, and null is returned.
        try {
            if (-1 == exportMode) {
                File f = writeLocalFile(content, fileName, encoding);
                // The authority is the package name plus ".provider"; FileProvider throws if no
                // provider with that authority covers the file.
                return FileProvider.getUriForFile(
                    this.appContext,
                    this.appContext.getPackageName() + ".provider",
                    f
                );
            } else {
                return saveToDownloads(content, fileName, encoding, extension);
            }
        } catch (Exception ex) {
            Logger.logError("ExportPagePanel.export2", ex);
            this.activity.runOnUiThread(() -> showErrorDialog(ex));
            return null;
        }
    }

    /**
     * Dismisses the overlay first, so it also goes away after a failed or empty export.
     */
    private void onExportFinished(LoadingOverlay loadingOverlay, String extension, Uri uri) {
        loadingOverlay.dismiss();
        if (null != uri) {
            // Logs one analytics event for each known extension; any other extension logs nothing.
            switch (extension) {
                case "xml" -> Logger.logEvent(appContext, "EX_xml");
                case "csv" -> Logger.logEvent(appContext, "EX_csv");
                case "txt" -> Logger.logEvent(appContext, "EX_txt");
                case "efl" -> Logger.logEvent(appContext, "EX_backup");
                case "html" -> Logger.logEvent(appContext, "EX_html");
            }

            if (-1 == exportMode) {
                shareFile(uri);
            } else {
                MessageDialog.showMessage(getRootLayout(), "", Strings.get(appContext, "fileSavedDownloads"));
            }

            // After any successful export the promo text is hidden on future visits.
            Prefs.setCanShowExportPageMess(false);
        }
    }

    private void onShareClicked(View view) {
        this.exportMode = -1;
        startExport();
    }

    private void onSaveClicked(View view) {
        this.exportMode = 1;
        startExport();
    }

    /**
     * Creates a MediaStore entry under Downloads with the file name and a MIME type chosen from
     * the extension, writes the content through a file descriptor in the chosen encoding, sets
     * IS_PENDING to 0, and returns the entry's Uri.
     */
    private Uri saveToDownloads(String content, String fileName, String encoding, String extension) throws IOException {
        String mimeType = switch (extension) {
            case "xml" -> "application/xml";
            case "html" -> "text/html";
            case "txt" -> "text/plain";
            case "csv" -> "text/csv";
            case "efl" -> "application/octet-stream";
            default -> "application/*";
        };
        String downloadPath = Environment.DIRECTORY_DOWNLOADS;
        var contentValues = new ContentValues();
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Downloads.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.Downloads.RELATIVE_PATH, downloadPath);
        contentValues.put(MediaStore.Downloads.TITLE, "SomeName");
        contentValues.put(MediaStore.Downloads.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.Downloads.DATE_TAKEN, System.currentTimeMillis());

        var contentResolver = this.appContext.getContentResolver();
        // insert returns null when the provider refuses the row; that is raised as an exception so
        // buildExportUri's catch reports it.
        var uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
        if (uri == null) {
            throw new NullPointerException("uri cannot be null.");
        }

        var pfd = this.appContext.getContentResolver().openFileDescriptor(uri, "w");
        if (pfd == null) {
            throw new NullPointerException("ParcelFileDescriptor cannot be null.");
        }
        // The writer is closed before the descriptor, so buffered characters reach the descriptor
        // first.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(pfd.getFileDescriptor()), encoding);
        writer.append(content);
        writer.flush();
        writer.close();
        pfd.close();

        // The values are cleared and reused, so the update changes only IS_PENDING.
        contentValues.clear();
        contentValues.put(MediaStore.Downloads.IS_PENDING, 0);
        this.appContext.getContentResolver().update(uri, contentValues, null, null);
        // Opens the entry for appending and closes it at once; if no stream is returned, the entry
        // is deleted and an IOException raised.
        OutputStream os = contentResolver.openOutputStream(uri, "wa");
        if (os == null) {
            contentResolver.delete(uri, null, null);
            throw new IOException("Failed to get output stream.");
        }
        os.close();
        return uri;
    }

    /**
     * Wraps the Uri in a SEND intent shown through a chooser; the read flag lets the chosen app
     * open the FileProvider Uri.
     */
    private void shareFile(Uri uri) {
        var builder = new androidx.core.app.ShareCompat.IntentBuilder(this.appContext);
        builder.setStream(uri);
        Intent shareIntent = builder.getIntent();
        shareIntent.setType("application/*");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(Intent.createChooser(shareIntent, "Share File"));
    }

    /**
     * True when the field holds a quote, backslash, comma, carriage return or line feed.
     */
    private boolean needsQuoting(String field) {
        return (-1 != field.indexOf(this.quoteChar))
                || (-1 != field.indexOf(this.escapeChar))
                || (-1 != field.indexOf(this.separatorChar))
                || (-1 != field.indexOf('\n'))
                || (-1 != field.indexOf('\r'));
    }

    /**
     * Example: a"b becomes "a\"b" including the outer quotes, while a plain word is returned
     * unchanged.
     */
    public String quoteField(String field) {
        return needsQuoting(field) ? this.quoteChar + escapeField(field).toString() + this.quoteChar : field;
    }

    /**
     * Puts a backslash before each quote and backslash and copies every other character, so a\b
     * becomes a\\b.
     */
    protected StringBuilder escapeField(String input) {
        var result = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            char ch = input.charAt(i);
            if ((ch == this.quoteChar) || (ch == this.escapeChar)) {
                result.append(this.escapeChar);
            }
            result.append(ch);
        }
        return result;
    }

    // Escapes text placed into HTML content or XML attribute values
    private static String escapeMarkup(String text) {
        // A null passes straight through, and the StringBuilder callers then write it as the text
        // "null".
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time; "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
