/*
 * Builds a form for adding one word pair: a category spinner, a source and a target text field,
 * and a save button. On save, onSave reads and trims both fields, rejects empty input, then hands
 * the pair to trySave, which checks the coin balance and the lengths before inserting it. Two
 * static fields connect this page to WordListPage: selectedCategoryId is set there before this
 * page opens and preselects the spinner, and needsRefresh is raised here after an insert so that
 * page reloads its list.
 */
package app.phrase.edit;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.training.WordListManager;

import app.base.AdScaffold;
import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.icons.IconTextView;
import app.listeners.Logger;
import app.popup.StarRating;
import app.popup.StarsDialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.LinearLayout.VERTICAL;

/**
 * Form for adding a new word: pick a category, type the source and target text, and
 * save. Each save costs coins.
 */
public class AddWordPage extends AdScaffold {

    /**
     * Category id to preselect when the page is built; -1 or below leaves the spinner at its
     * default, and WordListPage writes it before it starts this page.
     */
    public static int selectedCategoryId = -1;
    /**
     * Set after a successful insert and read and cleared by WordListPage; the constructor resets
     * it so a new form starts with no pending refresh.
     */
    public static boolean needsRefresh = false;

    private final CategorySpinner categorySpinner;
    private final EditText sourceInput;
    private final EditText targetInput;
    private final String sourceLanguage;
    private final String targetLanguage;

    /**
     * Views are created and added in display order: the label, the spinner, the source row, the
     * target row, then the save button, and the flags are set last once both language codes are
     * known.
     */
    public AddWordPage(Activity activity) {

        super(activity, false, true, false);

        // Clears any refresh flag left over from an earlier visit.
        needsRefresh = false;

        // Despite its name this is 36dp, used for the side margins of the inputs and as the size
        // of the clear buttons and flags.
        final int smallPadding = Dimens.dpToPx(appContext, 36);
        final int topBottomPadding = Dimens.dpToPx(appContext, 5);

        // The keyboard is requested visible because the page exists to type into.
        if (this.activity.getWindow() != null)
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Codes stored with the phrase data take priority, and index 0 is the source and index 1
        // the target; without them the configured primary and selected languages are used.
        String[] langCodes = PhraseDatabaseHelper.getInstance(appContext).getLangCodes();
        if (langCodes != null) {
            sourceLanguage = langCodes[0];
            targetLanguage = langCodes[1];
        } else {
            sourceLanguage = getAdConfig().getPrimaryLanguage().getCode();
            targetLanguage = getAdConfig().getSelectedLanguage().getCode();
        }

        final LinearLayout main = new LinearLayout(appContext);
        main.setOrientation(VERTICAL);
        main.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        main.setBackgroundColor(ThemeColors.getThemeColor());
        getMainArea().addView(main);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        listParams.setMargins(topBottomPadding, topBottomPadding, 0, 0);

        TextView listLabel = new TextView(appContext);
        listLabel.setLayoutParams(listParams);
        listLabel.setTextColor(ThemeColors.LIGHT_GREY);
        listLabel.setTextSize(18);
        listLabel.setText(Strings.get(appContext, "selectList"));
        main.addView(listLabel);

        listParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The bottom margin is five times the usual 5dp gap, which separates the spinner from the
        // input rows.
        listParams.setMargins(topBottomPadding, topBottomPadding, topBottomPadding, topBottomPadding * 5);
        categorySpinner = new CategorySpinner(appContext);
        categorySpinner.setLayoutParams(listParams);
        categorySpinner.loadUserCategories();
        // Only a non-negative id is applied, so the -1 default leaves the spinner as
        // loadUserCategories set it.
        if (selectedCategoryId > -1)
            categorySpinner.setSelectedWithCatID(selectedCategoryId);
        main.addView(categorySpinner);

        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        wrapParams.setMargins(topBottomPadding, topBottomPadding, topBottomPadding, topBottomPadding * 2);

        GradientDrawable inputBackground = new GradientDrawable();
        inputBackground.setColor(ThemeColors.DEFAULT_BACK_COLOR);
        // The one drawable is shared by both input rows, and its corner radius is the same 5dp
        // used for the margins.
        inputBackground.setCornerRadius(topBottomPadding);

        RelativeLayout sourceRow = new RelativeLayout(appContext);
        // wrapParams is the same LayoutParams object for both rows, so changing it for one row
        // changes the other.
        sourceRow.setLayoutParams(wrapParams);
        sourceRow.setBackground(inputBackground);
        main.addView(sourceRow);

        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Side margins as wide as the flag and clear button keep the typed text clear of both
        // icons.
        editParams.setMargins(smallPadding, 0, smallPadding, 0);

        sourceInput = new EditText(appContext);
        sourceInput.setLayoutParams(editParams);
        sourceInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        sourceInput.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
        sourceInput.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        sourceInput.setTextSize(Prefs.getFontSize());
        sourceInput.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
        // NEXT moves the keyboard's action from the source field to the target field.
        sourceInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Typing is capped at 100 characters, the same limit trySave checks.
        sourceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        sourceRow.addView(sourceInput);

        RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // The clear button sits at the right edge, the flag at the left, and the field spans
        // between them.
        clearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clearParams.addRule(RelativeLayout.CENTER_VERTICAL);

        IconTextView sourceClearButton = new IconTextView(appContext);
        sourceClearButton.setSymbol(Icon.CancelSmall);
        sourceClearButton.setLayoutParams(clearParams);
        sourceClearButton.setSize(smallPadding);
        sourceClearButton.setForeground(ThemeColors.DEFAULT_FONT_COLOR);
        sourceClearButton.setPressedForeground(ThemeColors.TRANSLUCENT_BLACK);
        sourceClearButton.setOnClickListener(v -> clearSource(v));
        sourceRow.addView(sourceClearButton);

        RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        flagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flagParams.addRule(RelativeLayout.CENTER_VERTICAL);
        flagParams.width = smallPadding;
        flagParams.height = smallPadding;

        ImageView sourceFlag = new ImageView(appContext);
        sourceFlag.setLayoutParams(flagParams);
        sourceRow.addView(sourceFlag);

        RelativeLayout targetRow = new RelativeLayout(appContext);
        targetRow.setLayoutParams(wrapParams);
        targetRow.setBackground(inputBackground);
        main.addView(targetRow);

        // Declared as EditText but created as an AutoCompleteTextView; it uses the same styling as
        // the source field, apart from the DONE action.
        targetInput = new AutoCompleteTextView(appContext);
        targetInput.setLayoutParams(editParams);
        targetInput.setBackgroundColor(ThemeColors.TRANSPARENT);
        targetInput.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
        targetInput.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        targetInput.setTextSize(Prefs.getFontSize());
        targetInput.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
        targetInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        targetInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        targetRow.addView(targetInput);

        IconTextView targetClearButton = new IconTextView(appContext);
        targetClearButton.setSymbol(Icon.CancelSmall);
        targetClearButton.setLayoutParams(clearParams);
        targetClearButton.setSize(smallPadding);
        targetClearButton.setForeground(ThemeColors.DEFAULT_FONT_COLOR);
        targetClearButton.setPressedForeground(ThemeColors.TRANSLUCENT_BLACK);
        targetClearButton.setOnClickListener(v -> clearTarget(v));
        targetRow.addView(targetClearButton);

        ImageView targetFlag = new ImageView(appContext);
        targetFlag.setLayoutParams(flagParams);
        targetRow.addView(targetFlag);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        buttonParams.setMargins(0, topBottomPadding, 0, topBottomPadding * 2);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;

        IconLabelButton saveButton = new IconLabelButton(appContext);
        saveButton.setSymbol(Icon.Save);
        saveButton.setText(Strings.get(appContext, "save"));
        saveButton.setLayoutParams(buttonParams);
        saveButton.setFontColor(ThemeColors.getThemeColor());
        saveButton.setBackColor(ThemeColors.WHITE);
        // The button is enabled only while the library's word-list manager holds fewer than 21
        // lists, for example disabled at 21.
        saveButton.setEnabled(WordListManager.getInstance().getLists().size() < 21);
        saveButton.setOnClickListener(v -> onSave(v));
        main.addView(saveButton);

        // A field shows the primary language's flag when its code equals the primary code and
        // otherwise the selected language's flag, so a code matching neither still gets the
        // selected flag.
        sourceFlag.setImageResource((sourceLanguage.equals(getAdConfig().getPrimaryLanguage().getCode())
                ? getAdConfig().getPrimaryLanguage() : getAdConfig().getSelectedLanguage()).getFlagResId());
        targetFlag.setImageResource((targetLanguage.equals(getAdConfig().getPrimaryLanguage().getCode())
                ? getAdConfig().getPrimaryLanguage() : getAdConfig().getSelectedLanguage()).getFlagResId());
    }

    /**
     * Empties the source field and puts the keyboard back on it; the tapped view is not used.
     */
    private void clearSource(View button) {
        sourceInput.setText("");
        showKeyboardFor(sourceInput);
    }

    private void clearTarget(View button) {
        targetInput.setText("");
        showKeyboardFor(targetInput);
    }

    /**
     * With no category chosen the tap does nothing. Both texts are trimmed and line breaks become
     * spaces, so "a\nb " is stored as "a b". An empty side shows a message and focuses the first
     * empty field, checking the source first. The fields are cleared only when trySave reports an
     * insert, so a rejected pair stays for editing.
     */
    private void onSave(View button) {
        if (categorySpinner.getSelectedCategory() == null)
            return;

        PhraseItem phrase = new PhraseItem();

        phrase.setSentence1(sourceInput.getText() != null
                ? sourceInput.getText().toString().trim().replace('\n', ' ') : "");
        phrase.setSentence2(targetInput.getText() != null
                ? targetInput.getText().toString().trim().replace('\n', ' ') : "");

        phrase.setLangCode1(sourceLanguage);
        phrase.setLangCode2(targetLanguage);
        phrase.setCategoryId(categorySpinner.getSelectedCategory().getCategoryId());

        if (phrase.getSentence1().isEmpty() || phrase.getSentence2().isEmpty()) {
            MessageDialog.showMessage(getRootLayout(),
                    Strings.get(appContext, "cannotSaved"),
                    Strings.get(appContext, "enterWords"));
            (phrase.getSentence1().isEmpty() ? sourceInput : targetInput).requestFocus();
        } else {
            if (trySave(phrase)) {
                sourceInput.setText("");
                targetInput.setText("");
            }
        }
    }

    /**
     * Callback from the rewards dialog: the claimed coins are added to the balance and a
     * congratulation is shown, with 3500 and 1 passed as display options.
     */
    private void onRewardClaimed(int coins) {
        CoinBalance.addCoins(coins);
        AnimatedMessage.showWithOptions(getMainArea(),
                Strings.get(appContext, "congratu") + Strings.get(appContext, "rewardedMessa"),
                Icon.Like, 3500, 1);
    }

    /**
     * Checks run in a fixed order: balance first, then the 100-character maximum, then the
     * 3-character minimum, and each failure shows a notice and returns false without touching the
     * database. With a balance of 30 the reward dialog opens even if the words are also too short.
     * With enough coins, "ab" fails the minimum because 2 < 3.
     */
    private boolean trySave(PhraseItem phrase) {
        final int COST_TO_SAVE = 50;

        // The dialog is given the 50-coin cost, and any reward it pays arrives through
        // onRewardClaimed; the save itself is not retried.
        if (COST_TO_SAVE > CoinBalance.getBalance()) {
            StarsDialog dialog = new StarsDialog(activity, COST_TO_SAVE,
                    coins -> onRewardClaimed(coins));
            dialog.show(getRootLayout());
            return false;
        }

        final int MAX_WORD_LENGTH = 100;
        final int MIN_WORD_LENGTH = 3;

        if (phrase.getSentence1().length() > MAX_WORD_LENGTH
                || phrase.getSentence2().length() > MAX_WORD_LENGTH) {
            AnimatedMessage.showTextWithDuration(getRootLayout(),
                    String.format(Strings.get(appContext, "wordsLengthLong"), MAX_WORD_LENGTH),
                    Icon.Exclamation, 2500);
            return false;
        }
        if (phrase.getSentence1().length() < MIN_WORD_LENGTH
                || phrase.getSentence2().length() < MIN_WORD_LENGTH) {
            AnimatedMessage.showTextWithDuration(getRootLayout(),
                    String.format(Strings.get(appContext, "wordsLengthShort"), MIN_WORD_LENGTH),
                    Icon.Exclamation, 2500);
            return false;
        }

        // Coins are spent only after the insert call and the saved notice, so a rejected pair
        // costs nothing.
        PhraseDatabaseHelper.getInstance(appContext).insertItem(phrase);
        AnimatedMessage.showTextWithSymbol(getRootLayout(),
                Strings.get(appContext, "saved"), Icon.Save);
        // Tells WordListPage to reload the next time setInterstitialsEnabled runs there.
        needsRefresh = true;
        CoinBalance.spendCoins(COST_TO_SAVE);
        StarRating.showRatingPopup(getRootLayout());
        Logger.logEvent(appContext, "PH_added");

        return true;
    }
}
