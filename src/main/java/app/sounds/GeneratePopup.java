/*
 * Shows a dialog with a list picker, file name field, progress bar and OK button. OK gathers the
 * words of the chosen list, or of the favourites when the id is -2, and hands them to a new
 * SpeechExporter. The popup is the exporter's callback: each report moves to the UI thread,
 * updates the bar or closes the popup, and then goes on to the page's callback. The OK button
 * stays disabled from the start of an export until it ends, fails or is saved, so the popup starts
 * one export at a time.
 */
package app.sounds;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.dictionarylibrary.training.WordListManager.WordList;
import com.bratenix.dictionarylibrary.training.WordListSpinner;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.OverlayPanel;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.listeners.TtsHelper.TtsStatus;
import app.popup.FilterDialogView;
import app.widgets.PercentBar;

/**
 * Makes a sound: the user picks a word list or the favourites (-2) and a file name, and
 * SpeechExporter speaks the words into one file while the bar shows its progress. The exporter
 * reports from the speech engine's thread, so the page's callback is called on the UI thread.
 */
class GeneratePopup extends OverlayPanel implements SpeechExporter.ExportCallback {

    private final Activity activity;
    private final SpeechExporter.ExportCallback callback;
    private final WordListSpinner listSpinner;
    private final EditText nameInput;
    private final PercentBar progressBar;
    private final IconLabelButton okButton;

    GeneratePopup(Activity activity, SpeechExporter.ExportCallback callback) {
        // The panel is built on the application context; the activity is kept for runOnUiThread.
        super(activity.getApplicationContext());
        this.activity = activity;
        this.callback = callback;

        createCloseButton();

        int dp10 = Dimens.dpToPx(context, 10);

        GradientDrawable radius = new GradientDrawable();
        radius.setColor(ThemeColors.getBackColor());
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
        frame.setPadding(dp10, dp10, dp10, dp10);
        getContainer().addView(frame);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rowParams.setMargins(dp10, dp10, dp10, dp10);

        // The manager's list is cloned, so inserting the favourites entry does not change the
        // shared list.
        ArrayList<WordList> lists = (ArrayList<WordList>) WordListManager.getInstance().getLists().clone();
        // Put at index 0, so every real list moves up by one position.
        lists.add(0, new WordList("-2|" + Strings.get(context, "title_activity_favorites")));
        listSpinner = new WordListSpinner(context);
        listSpinner.setLayoutParams(rowParams);
        listSpinner.setItems(lists);
        // Index 1 is the first real list, so the favourites entry is not preselected.
        listSpinner.setSelectedIndex(1);
        frame.addView(listSpinner);

        nameInput = new EditText(context);
        nameInput.setHint("File name");
        nameInput.setSingleLine();
        nameInput.setTextColor(ThemeColors.getFontColor());
        nameInput.setLayoutParams(rowParams);
        frame.addView(nameInput);

        progressBar = new PercentBar(context);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp10 * 2
        );
        barParams.setMargins(dp10, dp10, dp10, dp10);
        progressBar.setLayoutParams(barParams);
        frame.addView(progressBar);

        okButton = new IconLabelButton(context);
        okButton.setText(Strings.get(context, "ok"));
        okButton.setSymbol(Icon.Check);
        okButton.setLayoutParams(rowParams);
        okButton.setOnClickListener(this::onOkClick);
        frame.addView(okButton);
    }

    private void onOkClick(View source) {
        WordList list = listSpinner.getSelectedDBListItem();
        // Favourites are recognized by the -2 id, not by their position.
        ArrayList<SoundInfo.WordEntry> words = list.getId() == -2 ? readFavorites() : readList(list.getId());
        // An empty source shows the empty-list message and returns with the button still enabled.
        if (words.isEmpty()) {
            AnimatedMessage.showWithOptions(getContainer(), Strings.get(context, "listEmptyMessage"), Icon.Exclamation, 3500, 1);
            return;
        }

        // A name that is blank after trimming falls back to the list's name: "  " gives the list
        // name, and " Verbs " gives "Verbs".
        String name = nameInput.getText().toString().trim();
        // Disabled before the export starts; only finish enables it again.
        okButton.setEnabled(false);
        // Source type 2 marks favourites and 0 a training list, following SoundInfo's codes.
        new SpeechExporter(context, this).startGeneration(
                new SoundInfo(name.isEmpty() ? list.getName() : name, list.getId() == -2 ? 2 : 0, words));
    }

    /**
     * The text of each entry is in the primary language, the language the sound speaks first.
     */
    private ArrayList<SoundInfo.WordEntry> readList(int listId) {
        String primary = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();
        // The filter only carries the list id, set as its category index.
        FilterDialogView.FilterState filter = new FilterDialogView.FilterState();
        filter.setCategoryIndex(listId);

        ArrayList<SoundInfo.WordEntry> words = new ArrayList<>();
        for (TrainingItem item : TrainingDbHelper.getInstance(context).queryItems(filter)) {
            // The word whose language is the primary one becomes the text. With primary "en" and
            // langCode1 "de", word2 is the text and word1 the translation.
            boolean first = primary.equals(item.getLangCode1());
            words.add(createEntry(item.getId(), first ? item.getWord1() : item.getWord2(), first ? item.getWord2() : item.getWord1()));
        }
        return words;
    }

    private ArrayList<SoundInfo.WordEntry> readFavorites() {
        String primary = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();

        ArrayList<SoundInfo.WordEntry> words = new ArrayList<>();
        for (FavoriteWord item : (ArrayList<FavoriteWord>) FavoritesDb.getInstance(context).getAll()) {
            // Favourites follow the same rule by their from-language: when that is the primary
            // one, the word is the text and the meaning the translation, otherwise the reverse.
            boolean first = primary.equals(item.getFromLanguage());
            words.add(createEntry(item.getId(), first ? item.getWord() : item.getMeaning(), first ? item.getMeaning() : item.getWord()));
        }
        return words;
    }

    private SoundInfo.WordEntry createEntry(int id, String text, String translation) {
        SoundInfo.WordEntry entry = new SoundInfo.WordEntry(id);
        entry.setText(text);
        entry.setTranslation(translation);
        return entry;
    }

    /**
     * Resets the popup for the next use, button enabled and bar at 0, before closing it. Every
     * ending report calls it.
     */
    private void finish() {
        okButton.setEnabled(true);
        progressBar.setPercent(0);
        dismiss();
    }

    @Override
    public void onStarted() {
        // runOnUiThread runs the call at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(callback::onStarted);
    }

    @Override
    public void onProgress(int progress) {
        activity.runOnUiThread(() -> {
            // The popup's own bar is updated before the page hears of the progress.
            progressBar.setPercent(progress);
            callback.onProgress(progress);
        });
    }

    @Override
    public void onFinished() {
        activity.runOnUiThread(() -> {
            // finish runs before the page's callback, so the popup is already closed when the page
            // reacts.
            finish();
            callback.onFinished();
        });
    }

    @Override
    public void onError(TtsStatus status, String state) {
        activity.runOnUiThread(() -> {
            // An error also closes the popup and enables OK again, so a new export can be started
            // next time.
            finish();
            callback.onError(status, state);
        });
    }

    @Override
    public void onSaved(SoundInfo list) {
        activity.runOnUiThread(() -> {
            finish();
            callback.onSaved(list);
        });
    }
}
