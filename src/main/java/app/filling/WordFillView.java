/*
 * Drives a fill-in question: the prompt, the word with its gaps and a one-line field for the
 * missing letters. onBlink sets up each new question, limits the field to the number of missing
 * letters and clears it. Every edit lower-cases the input, stores the filled word as the answer
 * and redraws it, and Done submits once the answer is non-empty. When the view is disabled, the
 * full word is shown, coloured by the result.
 */
package app.filling;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.Locale;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

/**
 * Question view for word filling: the translation as the clue, the word with its hidden letters
 * as '_', and a field where the user types the hidden letters in order.
 */
public class WordFillView extends QuestionView {

    /**
     * Lower-cases typed letters in the word's language, where the default locale could map some
     * letters differently.
     */
    private final Locale locale;
    private final TextView promptView;
    private final TextView wordView;
    private final EditText inputField;
    /**
     * Off by default, so the keyboard opens only after setAutoFocus(true).
     */
    private boolean autoFocus = false;

    /**
     * lang is the language of the words to fill; typed letters are lower-cased in its locale.
     */
    public WordFillView(Context context, String lang) {
        super(context);
        locale = new Locale(lang);
        int margin = Dimens.dpToPx(context, 5);

        // One LayoutParams object serves both the prompt and the word.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        promptView = new TextView(context);
        promptView.setTextSize(Prefs.getFontSize());
        promptView.setTextColor(ThemeColors.getFontColor());
        promptView.setGravity(Gravity.CENTER_HORIZONTAL);
        promptView.setLayoutParams(lp);
        addView(promptView);

        wordView = new TextView(context);
        wordView.setTextSize(Prefs.getFontSize() + 8);
        wordView.setTextColor(ThemeColors.getThemeColor());
        // Monospace and extra spacing keep each '_' as wide as a letter, so the gaps line up.
        wordView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        wordView.setLetterSpacing(0.2f);
        wordView.setGravity(Gravity.CENTER_HORIZONTAL);
        wordView.setLayoutParams(lp);
        addView(wordView);

        GradientDrawable inputBack = new GradientDrawable();
        // The field uses the fixed default colours, not the theme colours.
        inputBack.setColor(ThemeColors.DEFAULT_BACK_COLOR);
        inputBack.setCornerRadius(margin);

        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(margin * 2, margin, margin * 2, margin * 2);

        inputField = new EditText(context);
        inputField.setLayoutParams(inputParams);
        inputField.setBackground(inputBack);
        inputField.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
        inputField.setTextSize(Prefs.getFontSize());
        inputField.setGravity(Gravity.CENTER_HORIZONTAL);
        inputField.setSingleLine(true);
        // With a single line, the keyboard shows Done, which onEditorAction handles.
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputField.setPadding(margin, margin * 3, margin, margin * 3);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The field's reset in onBlink also comes here, with empty text, giving an empty
                // answer and the bare gapped word.
                if (questionItem == null || !enabled) return;
                WordQuestion question = (WordQuestion) questionItem;
                String letters = s.toString().toLowerCase(locale);
                // Nothing typed leaves the answer empty; otherwise the answer is the filled word.
                question.setUserAnswer(letters.isEmpty() ? "" : question.fill(letters));
                wordView.setText(question.fill(letters));
                // Called after every non-empty change.
                if (!letters.isEmpty())
                    notifyUnanswered();
            }
        });
        inputField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(actionId));
        addView(inputField);
    }

    private boolean onEditorAction(int actionId) {
        // Done submits only when something was typed.
        if (actionId == EditorInfo.IME_ACTION_DONE && questionItem != null
                && questionItem.getUserAnswer() != null && !questionItem.getUserAnswer().isEmpty()) {
            submitAnswer();
        }
        // false leaves the event unconsumed, so the keyboard's own Done handling still runs.
        return false;
    }

    /**
     * When true, each new question focuses the field and opens the keyboard.
     */
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    @Override
    protected void onBlink() {
        if (questionItem == null) return;
        WordQuestion question = (WordQuestion) questionItem;

        promptView.setText(question.getPrompt());
        if (enabled) {
            // At most as many characters as letters are missing, e.g. 2 gaps allow 2 characters;
            // the filter is set before the field is cleared.
            inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(question.getMissingCount())});
            inputField.setText("");
            // Restores the theme colour after a green or red result.
            wordView.setTextColor(ThemeColors.getThemeColor());
            wordView.setText(question.fill(""));
            if (autoFocus) {
                inputField.requestFocus();
                // context comes from QuestionView.
                InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null)
                    keyboard.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            // A question shown while disabled goes straight to its result.
            showResult();
        }
    }

    /**
     * Once answered, the whole word is shown, green when the filled word was right, red otherwise.
     */
    private void showResult() {
        // The correct word replaces the filled one, whatever was typed.
        wordView.setText(questionItem.getCorrectAnswer());
        wordView.setTextColor(questionItem.getResult() == AnswerResult.Correct ? ThemeColors.GREEN : ThemeColors.RED);
    }

    @Override
    protected void setIsEnable(boolean isEnable) {
        this.enabled = isEnable;
        inputField.setEnabled(isEnable);
        // Disabling with a question on screen shows its result at once.
        if (!isEnable && questionItem != null) showResult();
    }
}
