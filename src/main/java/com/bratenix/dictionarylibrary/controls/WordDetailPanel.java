/*
 * An overlay panel that shows one word's full entry above a bottom bar with close, speak, favorite
 * and add buttons. Callers hand it ItemDetails through showResult or showResultAndRefresh.
 * showResult keeps the buttons' enabled state in step with the favorites database and passes the
 * details on to a WordResultView. The result view sends its suggestion taps and entry actions back
 * here: suggestions are looked up in the database and shown in this same panel, and actions such
 * as copy, share, speak, translate or opening an external dictionary are handled in handleAction.
 * showRecordItem can place training score bars at the top; they are hidden again on the next
 * showResult.
 */
package com.bratenix.dictionarylibrary.controls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.catalog.CatalogItem;
import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.catalog.PartOfSpeechNames;
import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.OverlayPanel;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.icons.Icon;
import app.icons.IconTextView;
import app.listeners.TtsHelper;

import com.bratenix.dictionarylibrary.training.AddWordPanel;
import com.bratenix.dictionarylibrary.training.RecordItem;
import com.bratenix.dictionarylibrary.training.WordListPage;

public class WordDetailPanel extends OverlayPanel {

    private LinearLayout recordContainer;
    private WordListPage.ScoreBars recordPanel;
    private final WordResultView resultView;
    private final IconTextView favoriteButton, speakButton, addButton;
    /**
     * The Activity is kept apart from the application context given to super, because speech-error
     * dialogs, startActivity, system services and AddWordPanel all use it.
     */
    private final Activity activity;

    private void onSpeakClicked(View view){
        if (resultView.getResult() == null) {
            return;
        }
        // TtsHelper.speak's result goes to TtsErrorDialog, which is how speech failures reach the
        // user.
        TtsErrorDialog.show(parentView, activity, TtsHelper.speak(resultView.getResult().getItem().getLabel(), resultView.getResult().getItem().getSource().getCode()));
    }

    private void onFavoriteClicked(View view){
        // The star is filled and the button disabled before the null check, so the button ends up
        // disabled even if no result is shown. The disabled foreground set in the constructor
        // turns the star gold.
        favoriteButton.setSymbol(Icon.Star);
        favoriteButton.setEnabled(false);

        if (resultView.getResult() == null) {
            return;
        }
        // The favorites database is checked first, so the same label and source code is not added
        // twice. The confirmation message is still shown either way.
        if (!FavoritesDb.getInstance(context).hasFavorite(resultView.getResult().getItem().getSource().getCode(),
                resultView.getResult().getItem().getLabel())) {
            FavoritesDb.getInstance(context).add(FavoriteWord.fromItem(resultView.getResult().getItem()));
        }

        AnimatedMessage.showTextWithSymbol(parentView, Strings.get(context, "addedFavs") + " : " + resultView.getResult().getItem().getLabel(), Icon.Star);
    }

    private void onAddClicked(View view){
        if (resultView.getResult() == null) {
            return;
        }

        AddWordPanel panel = new AddWordPanel(activity);
        panel.setItem(resultView.getResult());
        // AddWordPanel opens as a child of this overlay, not as a separate panel.
        this.showChild(panel);
    }

    private void onCloseClicked(View view){
        this.dismiss();
    }


    public WordDetailPanel(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;

        this.setBackground(ThemeColors.getBackColor());

        int padding = Dimens.dpToPx(context, 10);
        int btnSize = Dimens.dpToPx(context, 52);

        // result view
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The 50dp top gap leaves room for the record panel that showRecordItem pins to the top.
        // The bottom margin equals the button size so the button bar does not cover the content.
        params.setMargins(0, Dimens.dpToPx(context, 50), 0, btnSize);
        resultView = new WordResultView(activity, new WordResultView.ResultListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuggestionTapped(CatalogItem item) {
                // A tap loads the item's stored content. A long tap looks the word up again by
                // label, source and alternate language. Both show the result in this same panel.
                showResult(DatabaseHelper.getWordContent(context, item));
            }

            @Override
            public void onSuggestionLongTapped(CatalogItem item) {
                if (item != null) {
                    showResult(DatabaseHelper.getWordContentFor(context, item.getLabel(), item.getSource(), item.getAltSource()));
                }
            }

            @Override
            public void onAction(ExpandableEntryView.ActionEvent action) {
                handleAction(action);
            }
        });
        resultView.setLayoutParams(params);
        getContainer().addView(resultView);

        // control container
        RelativeLayout.LayoutParams clayout = new RelativeLayout.LayoutParams(-1, -2);
        clayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout controlContainer = new RelativeLayout(context);
        controlContainer.setLayoutParams(clayout);
        controlContainer.setBackgroundColor(ThemeColors.getBackColor());
        // The 5dp elevation lifts the bar above the scrolling result content beneath it.
        controlContainer.setElevation(padding / 2.0f);
        getContainer().addView(controlContainer);

        // layout
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParams2);
        controlContainer.addView(layout);

        // cancel button
        ViewGroup.MarginLayoutParams clp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The one params object is shared by all four buttons, so each gets 10dp margins on both
        // sides and sits in a centred horizontal row.
        clp.setMargins(padding, 0, padding, 0);
        IconTextView cancelButton = new IconTextView(context);
        cancelButton.setSymbol(Icon.Cancel);
        cancelButton.setLayoutParams(clp);
        cancelButton.setSize(btnSize);
        cancelButton.setForeground(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        cancelButton.setPressedBackground(ThemeColors.withAlpha(7, ThemeColors.getFontColor()));
        cancelButton.setOnClickListener(v -> this.onCloseClicked(v));
        layout.addView(cancelButton);

        // speak button
        speakButton = new IconTextView(context);
        speakButton.setSymbol(Icon.VolumeUp);
        speakButton.setLayoutParams(clp);
        speakButton.setSize(btnSize);
        speakButton.setForeground(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        speakButton.setPressedBackground(ThemeColors.withAlpha(7, ThemeColors.getFontColor()));
        speakButton.setOnClickListener(v -> this.onSpeakClicked(v));
        layout.addView(speakButton);

        // favorite button
        favoriteButton = new IconTextView(context);
        favoriteButton.setSymbol(Icon.StarEmpty);
        favoriteButton.setLayoutParams(clp);
        favoriteButton.setSize(btnSize);
        favoriteButton.setForeground(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        favoriteButton.setPressedBackground(ThemeColors.withAlpha(7, ThemeColors.getFontColor()));
        // The favorite button is the only one with a disabled colour: disabled means the word is
        // already a favorite, shown in gold.
        favoriteButton.setDisabledForeground(ThemeColors.GOLD);
        favoriteButton.setOnClickListener(v -> this.onFavoriteClicked(v));
        layout.addView(favoriteButton);

        // add button
        addButton = new IconTextView(context);
        addButton.setSymbol(Icon.Plus);
        addButton.setLayoutParams(clp);
        addButton.setSize(btnSize);
        addButton.setForeground(ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
        addButton.setPressedBackground(ThemeColors.withAlpha(7, ThemeColors.getFontColor()));
        addButton.setOnClickListener(v -> this.onAddClicked(v));
        layout.addView(addButton);
    }

    /**
     * Runs an entry action sent up from the result view. Action types other than these five are
     * ignored.
     */
    public void handleAction(ExpandableEntryView.ActionEvent action){
        Intent sendIntent;
        switch (action.getAction()) {
            case Listen:
                TtsErrorDialog.show(parentView, activity, TtsHelper.speak(action.getWord(), action.getSourceLang().getCode()));
                break;
            case Copy:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The clip label is the current entry's label, or an empty string when none is
                    // shown. The copy message is shown even when no clipboard service was
                    // returned.
                    ClipData clip = ClipData.newPlainText(resultView.getResult() != null ? resultView.getResult().getItem().getLabel() :"", action.getWord());
                    clipboard.setPrimaryClip(clip);
                }
                AnimatedMessage.showTextWithSymbol(this.getContainer(), Strings.get(context, "copiedTo") + " : " + action.getWord(), Icon.Copy);
                break;
            case Share:
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, action.getWord());
                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, "Share to..."));
                break;
            case Translate:
                // Looks the word up in the reverse language direction the action gives, and
                // replaces the panel's current content with it.
                this.showResult(DatabaseHelper.getWordContentFor(this.context, action.getWord(), action.getSourceLang(), action.getTargetLang()));
                break;
            case Detail:
                Uri directAddress;
                // Source code "tr" sends the word to one external dictionary app's deep link, and
                // every other source goes to the other. Neither URI encodes the word before adding
                // it.
                if (action.getSourceLang().getCode().equals("tr")) {
                    directAddress = Uri.parse("wordapps://turdictionary?word=" + action.getWord());
                } else
                {
                    directAddress = Uri.parse("wordapps://engdictionary?word=" + action.getWord());

                }
                Intent intent = new Intent(Intent.ACTION_VIEW, directAddress);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(intent);

                }
                catch (android.content.ActivityNotFoundException e) {
                    // No app handles the deep link, so the user is told the dictionary app is not
                    // installed. Any other exception is ignored.
                    AnimatedMessage.showTextWithSymbol(this.parentView,  Strings.get(context,"dictAppNotIns"), Icon.Exclamation);
                }
                catch (Exception off) {
                }

                break;
        }
    }

    /**
     * The first call builds the counts header and score bars and pins them to the top of the
     * container with 50dp side margins. Later calls reuse them and only swap the record item and
     * make them visible again.
     */
    public void showRecordItem(RecordItem item){
        if (recordPanel == null){
            WordListPage.CountsHeader header = new WordListPage.CountsHeader(this.context,  ThemeColors.withAlpha(200, ThemeColors.getFontColor()));
            header.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));


            recordPanel = new WordListPage.ScoreBars(context);
            recordPanel.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(Dimens.dpToPx(context, 50), 0, Dimens.dpToPx(context, 50), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);


            recordContainer = new LinearLayout(context);
            recordContainer.setOrientation(LinearLayout.VERTICAL);
            recordContainer.setLayoutParams(params);

            recordContainer.addView(header);
            recordContainer.addView(recordPanel);


            getContainer().addView(recordContainer);
        }

        recordPanel.setRecordItem(item);
        if (recordContainer.getVisibility() == View.GONE){
            recordContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any record panel is hidden first, so training scores never stay over an ordinary lookup.
     * Passing null disables the speak, add and favorite buttons while still clearing the result
     * view.
     */
    public void showResult(ItemDetails result){
        if (recordContainer != null && recordContainer.getVisibility() != View.GONE){
            recordContainer.setVisibility(View.GONE);
        }

        if (result != null) {
            // Section names are resolved before the details reach the result view, which then
            // shows them.
            result.resolveSections(PartOfSpeechNames.getInstance(context));

            addButton.setEnabled(true);
            speakButton.setEnabled(true);

            boolean isFavorite =
                    FavoritesDb.getInstance(context).hasFavorite(result.getItem().getSource().getCode(), result.getItem().getLabel());


            // An existing favorite shows a filled, disabled star; otherwise the empty star stays
            // tappable.
            favoriteButton.setEnabled(!isFavorite);
            favoriteButton.setSymbol(isFavorite? Icon.Star: Icon.StarEmpty);

        }
        else {
            addButton.setEnabled(false);
            speakButton.setEnabled(false);
            favoriteButton.setEnabled(false);
        }

        resultView.setResult(result);
    }

    /**
     * The content is set before the panel is shown, so it never appears with stale content.
     */
    public void showResultAndRefresh(View parent, ItemDetails item) {
        this.showResult(item);
        super.show(parent);
    }
}
