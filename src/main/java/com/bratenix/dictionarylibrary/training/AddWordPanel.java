/*
 * Shows a bottom-aligned overlay form for saving a word pair into a chosen training list,
 * prefilled from an ItemDetails by setItem or showItem. The constructor builds every view once.
 * setItem stores the selection whose source and alternate-source language codes onSaveClick reads
 * later, so it must run before Save is pressed. Save validates the two inputs; saveWordPair then
 * checks the coin balance, normalizes and orients the pair, rejects duplicates and inserts it
 * through TrainingDbHelper, charging 25 coins. The spinner and the list button open a
 * ListsEditorView as a child, and the spinner reloads when that editor closes with changes.
 */
package com.bratenix.dictionarylibrary.training;

import app.catalog.ItemDetails;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dictionary.FavoriteWord;

import app.icons.Icon;
import app.icons.IconLabelButton;
import app.icons.IconTextView;

import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.dialog.OverlayPanel;

import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.TextUtils2;
import app.core.ThemeColors;

import app.language.Language;

import app.listeners.Logger;

import app.popup.StarRating;
import app.popup.StarsDialog;

public class AddWordPanel extends OverlayPanel {

    private final Activity activity;
    /**
     * Supplies the target list at save time through getSelectedDBListItem, and is repopulated by
     * onDialogDismissed after the editor has changed the lists.
     */
    private final WordListSpinner listSpinner;
    /**
     * Holds the word in the selection's source language; after orientation in saveWordPair its
     * text ends up as either word1 or word2 of the stored item.
     */
    private final EditText firstWordInput;
    private final EditText secondWordInput;
    private final ImageView firstFlag;
    private final ImageView secondFlag;
    /**
     * Set only by setItem; onSaveClick dereferences it for both language codes, so it has to be
     * set before Save is clicked.
     */
    private ItemDetails selection;

    public AddWordPanel(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;

        // Base unit of 5dp in pixels; every margin, padding and corner radius below is a multiple
        // of it, e.g. padding is 20dp and the row margins are 10dp.
        int margin = Dimens.dpToPx(context, 5);

        // Hintergrund
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ThemeColors.getThemeColor());
        shape.setCornerRadius(margin); // Abgerundete Ecken

        // LayoutParams für das Panel
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Leaves 10dp on the sides and top and 20dp below, so the panel sits just above the bottom
        // edge of the container.
        panelParams.setMargins(margin * 2, margin * 2, margin * 2, margin * 4); // Ränder

        LinearLayout layoutPanel = new LinearLayout(context);
        layoutPanel.setOrientation(LinearLayout.VERTICAL);
        layoutPanel.setLayoutParams(panelParams);
        layoutPanel.setBackground(shape); // Abgerundete Ecken

        // Everything built below is added to layoutPanel, the single child placed in the overlay
        // container.
        this.getContainer().addView(layoutPanel);

        // padding
        int padding = margin * 4;

        // -- Text für spinner layout
        LinearLayout.LayoutParams txtSelectParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtSelectParams.setMargins(padding, padding, 0, 0);

        TextView txtSelect = new TextView(context);
        txtSelect.setTextColor(ThemeColors.WHITE);
        txtSelect.setTextSize(18);
        txtSelect.setText(Strings.get(context, "selectList"));
        txtSelect.setLayoutParams(txtSelectParams);
        layoutPanel.addView(txtSelect);

        // Ein Layout für spinner und button
        LinearLayout.LayoutParams layoutSpinnerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutSpinnerParams.setMargins(padding, margin, padding, margin * 2);

        RelativeLayout layoutSpinner = new RelativeLayout(context);
        layoutSpinner.setLayoutParams(layoutSpinnerParams);
        layoutPanel.addView(layoutSpinner);

        // -- Spinner für Listenauswahl
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // leave room for the list button on the right
        spinnerParams.setMargins(0, 0, Dimens.dpToPx(context, 55), 0);

        listSpinner = new WordListSpinner(context);
        listSpinner.setLayoutParams(spinnerParams);
        listSpinner.populate();
        // Preselects the entry at index 1 right after populating; selectList can later replace
        // this choice by id.
        listSpinner.setSelectedIndex(1);

        // A tap on the spinner does not open the editor by itself; onSpinnerClick only offers it
        // when exactly one list exists.
        listSpinner.setOnSpinnerClickListener(this::onSpinnerClick);

        layoutSpinner.addView(listSpinner);

        // -- icon button für den editor
        RelativeLayout.LayoutParams btnListEditorLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the right edge, inside the 55dp gap the spinner leaves free for this 45dp
        // button.
        btnListEditorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnListEditorLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        IconTextView btnListEditor = new IconTextView(context);
        btnListEditor.setLayoutParams(btnListEditorLayoutParams);
        btnListEditor.setSymbol(Icon.ListBullet);
        btnListEditor.setSize(Dimens.dpToPx(context, 45));
        btnListEditor.setForeground(ThemeColors.WHITE);
        btnListEditor.setPressedForeground(ThemeColors.WHITE);
        btnListEditor.setPressedBackground(ThemeColors.TRANSLUCENT_WHITE);

        btnListEditor.setOnClickListener(this::onListButtonClick);
        layoutSpinner.addView(btnListEditor);

        // Eingabefeld erstellen
        GradientDrawable shapeRow = new GradientDrawable();
        shapeRow.setColor(ThemeColors.WHITE);
        // This one drawable becomes the background of both input rows, so any later change to
        // shapeRow shows on both.
        shapeRow.setCornerRadius(margin); // Abgerundete Ecken

        // Eingabefeld für Wort 1
        LinearLayout.LayoutParams llParams3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // These params are reused for the second row, so both rows get the same 20dp side margins
        // and 10dp vertical margins.
        llParams3.setMargins(padding,
                margin * 2, padding,
                margin * 2);

        LinearLayout layoutRow1 = new LinearLayout(context);
        layoutRow1.setOrientation(LinearLayout.HORIZONTAL);
        layoutRow1.setLayoutParams(llParams3);
        layoutRow1.setBackground(shapeRow);
        layoutPanel.addView(layoutRow1);

        // source flag icon
        int flagWidth = Dimens.dpToPx(context, Prefs.getFontSize() + 10);
        // The flag is a square sized from the font size preference plus 10dp, e.g. font size 16
        // gives 26dp, so it scales with the input text; the same params are reused for the second
        // flag.
        LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flagParams.width = flagWidth;
        flagParams.height = flagWidth;
        flagParams.gravity = Gravity.CENTER_VERTICAL;
        flagParams.setMargins(margin * 2, margin * 2, margin * 2, margin * 2);

        firstFlag = new ImageView(context);
        firstFlag.setLayoutParams(flagParams);
        layoutRow1.addView(firstFlag);

        // source word input
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        firstWordInput = new EditText(context);
        // Text size follows the same font preference that sized the flag.
        firstWordInput.setTextSize(Prefs.getFontSize());
        firstWordInput.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
        firstWordInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        firstWordInput.setLayoutParams(inputLayoutParams);
        firstWordInput.setSingleLine(true);
        // NEXT moves the keyboard action to the second input, which ends with DONE.
        firstWordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Caps both typed text and text set by setItem at 25 characters, the same limit
        // saveWordPair checks after trimming punctuation.
        firstWordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        layoutRow1.addView(firstWordInput);

        // Eingabefeld für Wort 2
        LinearLayout layoutRow2 = new LinearLayout(context);
        layoutRow2.setOrientation(LinearLayout.HORIZONTAL);
        layoutRow2.setLayoutParams(llParams3);
        layoutRow2.setBackground(shapeRow);
        layoutPanel.addView(layoutRow2);

        // target flag icon
        secondFlag = new ImageView(context);
        secondFlag.setLayoutParams(flagParams);
        layoutRow2.addView(secondFlag);

        // target word input
        secondWordInput = new EditText(context);
        secondWordInput.setTextSize(Prefs.getFontSize());
        secondWordInput.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
        secondWordInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        secondWordInput.setLayoutParams(inputLayoutParams);
        secondWordInput.setSingleLine(true);
        secondWordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        secondWordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        layoutRow2.addView(secondWordInput);

        // Buttons hinzufügen
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(margin * 2, margin * 3, margin * 2, margin * 3);
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout layoutButtons = new LinearLayout(context);
        layoutButtons.setOrientation(LinearLayout.HORIZONTAL);
        layoutButtons.setLayoutParams(buttonLayoutParams);
        // With a weight sum of 2 and a weight of 1 on each button, Cancel and Save split the row
        // into equal halves.
        layoutButtons.setWeightSum(2);
        layoutPanel.addView(layoutButtons);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonParams.setMargins(margin * 2, 0, margin * 2, 0);
        buttonParams.weight = 1;

        IconLabelButton btnCancel = new IconLabelButton(context);
        btnCancel.setSymbol(Icon.Cancel);
        btnCancel.setText(Strings.get(context, "cancel"));
        btnCancel.setLayoutParams(buttonParams);
        btnCancel.setFontColor(ThemeColors.getThemeColor());
        btnCancel.setBackColor(ThemeColors.WHITE);
        // Cancel only closes the panel; nothing is saved, and the overridden dismiss also hides
        // the keyboard.
        btnCancel.setOnClickListener(this::onCancelClick);

        layoutButtons.addView(btnCancel);

        IconLabelButton btnSave = new IconLabelButton(context);
        btnSave.setSymbol(Icon.Save);
        btnSave.setText(Strings.get(context, "save"));
        btnSave.setLayoutParams(buttonParams);
        btnSave.setFontColor(ThemeColors.getThemeColor());
        btnSave.setBackColor(ThemeColors.WHITE);
        btnSave.setOnClickListener(this::onSaveClick);

        layoutButtons.addView(btnSave);
    }

    /**
     * Builds a FavoriteWord from the trimmed inputs, treating a null Editable as empty text, and
     * copies the language codes from the selection set by setItem. It goes on to saveWordPair only
     * when both sides are non-empty. Otherwise it shows a message and focuses the first empty
     * field; the word field takes priority when both are empty.
     */
    private void onSaveClick(View v) {
        // Neues FavoriteWord erstellen
        FavoriteWord favoriteWord = new FavoriteWord();
        favoriteWord.setWord((firstWordInput.getText() != null) ? firstWordInput.getText().toString().trim() : "");
        favoriteWord.setMeaning((secondWordInput.getText() != null) ? secondWordInput.getText().toString().trim() : "");
        favoriteWord.setFromLanguage(selection.getItem().getSource().getCode());
        favoriteWord.setToLanguage(selection.getItem().getAltSource().getCode());

        if (!favoriteWord.getWord().isEmpty() && !favoriteWord.getMeaning().isEmpty())
            saveWordPair(favoriteWord);
        else {
            // not valid
            AnimatedMessage.showText(parentView, Strings.get(context, "cannotSaved")
                    + "\n" + Strings.get(context, "enterWords"));
            if (favoriteWord.getWord().isEmpty())
                firstWordInput.requestFocus();
            else
                secondWordInput.requestFocus();
        }
    }

    /**
     * Offers to open the list editor only when exactly one list exists; with zero or several lists
     * this handler does nothing.
     */
    private void onSpinnerClick(View view) {

        if (WordListManager.getInstance().getLists().size() == 1) {
            // show dialog
            MessageDialog dialog = new MessageDialog(context);
            dialog.setOkText(Strings.get(context, "yes"));
            dialog.setCancelText(Strings.get(context, "no"));
            dialog.setMessage(Strings.get(context, "addDBListMessage"));
            dialog.setListener(result -> this.onConfirm(result));

            showChild(dialog);
        }

    }

    /**
     * Opens the editor only on OK; No or any other result leaves the panel as it is.
     */
    private void onConfirm(MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK)
            showConfirmDialog();
    }

    /**
     * The list button opens the editor directly, without the question asked from the spinner.
     */
    private void onListButtonClick(View view) {
        showConfirmDialog();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Charges 25 coins per saved pair. With fewer coins the panel closes and shows either a
     * StarsDialog for the missing coins or, without a parent view, a short message. With enough
     * coins it trims punctuation from both sides, rejects lengths outside 1 to 25 while keeping
     * the panel open, orients the pair to the database's first language code, and inserts it
     * unless the same word already exists in the chosen list.
     */
    private void saveWordPair(FavoriteWord word) {
        // Fallback list id, used when the spinner has no selected list.
        int listId = 0;

        // need stars?
        if (25 > CoinBalance.getBalance()) {

            // Example: a balance of 24 lands in this branch, while 25 passes and is later spent
            // down to 0.
            if (parentView != null) {
                // hide panel first
                dismiss();

                // show dialog
                StarsDialog dialog = new StarsDialog(activity, 25,
                        this::onRewardGranted);

                // onRewardGranted only credits the earned coins and does not save the pair, so the
                // user has to open the panel again.
                dialog.show(parentView);
            } else {
                // only a message
                AnimatedMessage.showTextWithDuration(
                        getContainer(), Strings.get(context, "inadequateStarsTitle") +
                                "\n" + Strings.get(context, "neededStars") + " 25",
                        Icon.Exclamation, 2000);

                // hide panel
                dismiss();
            }

            return; // insufficient coins
        } else {
            // prepare words
            word.setWord(TextUtils2.trimChars(word.getWord(), TextUtils2.PUNCTUATION_CHARS));
            word.setMeaning(TextUtils2.trimChars(word.getMeaning(), TextUtils2.PUNCTUATION_CHARS));

            // Trimming punctuation can leave a side empty even though onSaveClick saw text there;
            // the second check catches that. Both length failures return before dismiss, so the
            // panel stays open for correction.
            if (word.getWord().length() > 25 ||
                    word.getMeaning().length() > 25) {
                AnimatedMessage.showTextWithDuration(
                        parentView,
                        String.format(Strings.get(context, "wordsLengthLong"), 25),
                        Icon.Exclamation, 2500);
                return;
            }

            if (word.getWord().length() < 1 ||
                    word.getMeaning().length() < 1) {
                // invalid word length
                AnimatedMessage.showTextWithDuration(
                        parentView,
                        String.format(Strings.get(context, "wordsLengthShort"), 1),
                        Icon.Exclamation, 2500);
                return;
            }
        }

        // prepare target language
        String targetLangCode = TrainingDbHelper.getInstance(context).getLangCodes()[0];

        // set list id
        WordListManager.WordList selectedList = listSpinner.getSelectedDBListItem();

        Language wordLang1 = Language.fromCode(word.getFromLanguage());
        Language wordLang2 = Language.fromCode(word.getToLanguage());

        // create TrainingItem
        TrainingItem item = new TrainingItem();
        // The item is stored so that side 1 carries the database's first language code. If the
        // word's source language matches, the pair is kept as typed; in any other case, including
        // when neither language matches, both codes and both words are swapped. Example: with
        // first code "de", a pair typed from "en" to "de" is stored with word1 = meaning and word2
        // = word.
        if (targetLangCode.equals(wordLang1.getCode())) {
            item.setLangCode1(wordLang1.getCode());
            item.setLangCode2(wordLang2.getCode());
            item.setWord1(word.getWord());
            item.setWord2(word.getMeaning());
        } else {
            item.setLangCode1(wordLang2.getCode());
            item.setLangCode2(wordLang1.getCode());
            item.setWord1(word.getMeaning());
            item.setWord2(word.getWord());
        }
        // The chosen list id is stored through setCorrectCount, falling back to 0, and existsItem
        // receives it back through getCorrectCount as its third argument.
        item.setCorrectCount(selectedList != null ? selectedList.getId() : listId);

        // check if word is known
        if (TrainingDbHelper.getInstance(context)
                .existsItem(item.getLangCode1(), item.getWord1(), item.getCorrectCount())) {
            // show message
            AnimatedMessage.showTextWithDuration(parentView,
                    Strings.get(context, "thisWordExists"),
                    Icon.Exclamation, 2000);
        } else {
            // store in database
            TrainingDbHelper.getInstance(context).insertItem(item);

            // spend stars
            CoinBalance.spendCoins(25);

            // show rating
            StarRating.showRatingPopup(parentView);

            // feedback
            AnimatedMessage.showTextWithSymbol(parentView,
                    Strings.get(context, "saved") + " : " +
                            item.getWord1() + " - " + item.getWord2(),
                    Icon.Save);

            // Logged only after a new insert; a duplicate shows its message and still closes the
            // panel below.
            Logger.logEvent(context, "WL_added");

            // Raised after a new insert so WordSearchPanel can notice the addition; a duplicate
            // leaves it untouched.
            WordSearchPanel.wordAdded = true;
        }

        // hide panel
        dismiss();
    }

    /**
     * Callback from StarsDialog that credits the earned stars to CoinBalance and shows a
     * congratulation. It runs after the panel has been dismissed, so it does not resume the save.
     */
    private void onRewardGranted(int earnedStars) {

        // award earned stars
        CoinBalance.addCoins(earnedStars);

        // feedback
        AnimatedMessage.showWithOptions(parentView,
                Strings.get(context, "congratu") +
                        Strings.get(context, "rewardedMessa"),
                Icon.Like, 3500, 1);
    }

    /**
     * Opens a new ListsEditorView as a child of this overlay. The listener gets the editor itself,
     * so onDialogDismissed can ask it whether lists changed.
     */
    private void showConfirmDialog() {
        ListsEditorView dialog = new ListsEditorView(activity);
        dialog.setOnFinishedListener(visible -> this.onDialogDismissed(dialog, visible));
        showChild(dialog);
    }

    /**
     * Reloads the spinner when the lists were changed in the editor.
     */
    private void onDialogDismissed(ListsEditorView dialog, boolean visible) {
        // The spinner is reloaded only when the editor closes after changes were made.
        if (!visible && dialog.isChanged())
            listSpinner.populate();
    }

    /**
     * Stores the selection and fills both inputs and flags from it: the label goes into the first
     * field and the extra into the second. The text passes through the 25-character filters, so
     * longer entries are cut.
     */
    public void setItem(ItemDetails item) {
        this.selection = item;

        firstWordInput.setText(item.getItem().getLabel());
        firstFlag.setImageResource(item.getItem().getSource().getFlagResId());

        secondWordInput.setText(item.getItem().getExtra());
        secondFlag.setImageResource(item.getItem().getAltSource().getFlagResId());
    }

    /**
     * Selects the list with this id; an unknown id keeps the current choice.
     */
    public void selectList(int listId) {
        // Each list with a matching id is selected in turn, so with duplicate ids the last one
        // wins.
        for (WordListManager.WordList list : WordListManager.getInstance().getLists()) {
            if (list.getId() == listId) listSpinner.setSelectedItem(list);
        }
    }

    /**
     * Sets the item before showing, so the selection that Save needs is already in place.
     */
    public void showItem(View view, ItemDetails item) {
        setItem(item);
        show(view);
    }

    @Override
    public void dismiss() {
        // Keyboard schließen
        View currentFocus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so this step
        // is skipped.
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // The overlay closes only after the keyboard has been asked to hide.
        super.dismiss();
    }
}
