/*
 * Shows a typed-answer question. The user types the sentence into a single-line field, and each
 * edit is copied into the current TypedQuestion as its answer. onBlink resets the view for a new
 * question, and showResult colours the field and reveals the original sentence. The keyboard's
 * Done action submits only once the answer is non-empty. TypedQuestion grades leniently: before
 * comparing, both sides are lowercased, double spaces are reduced, punctuation is trimmed and
 * English contractions are expanded.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeControlView;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.Locale;

import app.base.AdScaffold;
import app.catalog.LocaleUtils;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.TextUtils2;
import app.core.ThemeColors;
import app.icons.Icon;
import app.icons.IconTextView;
import app.language.Language;

public class TypingView extends QuestionView {

    private final InputRow inputRow;
    /**
     * Kept for getCurrentFocus in showKeyboard, because the base view is constructed with the
     * application context.
     */
    private final Activity activity;
    private final int margin;
    private final TextView promptView;

    private final TextView sentenceView;

    /**
     * Forwards to the listener's onAnswerChecked with the current question. Does nothing when no
     * listener is set.
     */
    private void notifyListener(boolean forceFlag){
        if(listener != null)
            listener.onAnswerChecked(questionItem, forceFlag);
    }

    /**
     * Shows the soft keyboard for target only when the activity has a focused view after the focus
     * request. SHOW_IMPLICIT marks the request as not made explicitly by the user.
     */
    private void showKeyboard(final TextView target)
    {
        // Focus the field before showing the keyboard
        if(!target.hasFocus())
            target.requestFocus();

        View view = activity.getCurrentFocus();

        if (view != null) {

            Context sysService = context;

            final InputMethodManager keyboard = (InputMethodManager) sysService.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (keyboard != null) {
                keyboard.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
    /**
     * Resets the view for the current question: hides the sentence, clears the field and its
     * result colour, then loads the prompt and sentence. questionItem must be a TypedQuestion or
     * the cast throws. Clearing the text runs afterTextChanged, which sets the answer to an empty
     * string.
     */
    @Override
    protected void onBlink() {
        if(questionItem == null)
            return;

        sentenceView.setVisibility(View.GONE);
        inputRow.inputField.setText("");
        inputRow.inputField.setBackgroundColor(ThemeColors.TRANSPARENT);

        promptView.setText(questionItem.getPrompt());
        sentenceView.setText(((TypedQuestion)questionItem).getSentence());

        showKeyboard(inputRow.inputField);
    }

    /**
     * Tints green at alpha 50 only for Correct. Wrong and Empty both tint red. The original
     * sentence is then revealed.
     */
    public void showResult(Question question) {
        if(question.getResult() == AnswerResult.Correct)
            inputRow.inputField.setBackgroundColor(ThemeColors.withAlpha(50, ThemeColors.GREEN));
        else
            inputRow.inputField.setBackgroundColor(ThemeColors.withAlpha(50, ThemeColors.RED));


        sentenceView.setVisibility(View.VISIBLE);
    }


    /**
     * Also disables the clear button and the field, so the typed answer can't change while the
     * view is disabled.
     */
    @Override
    protected void setIsEnable(boolean enable) {
        super.setIsEnable(enable);
        inputRow.clearButton.setEnabled(enable);
        inputRow.inputField.setEnabled(enable);
    }

    /**
     * Holds the input field with an overlaid clear button. The button is added last, so it draws
     * above the field at the right edge.
     */
    private class InputRow extends RelativeLayout{

        private final IconTextView clearButton;
        private final EditText inputField;

        /**
         * Submits on Done only when a non-empty answer exists. Returns false so the action is not
         * marked as consumed.
         */
        private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_DONE
                    && questionItem != null
                    && questionItem.getUserAnswer() != null
                    && !questionItem.getUserAnswer().isEmpty()) {
                submitAnswer();
            }

            return false;
        }

        private InputRow(){
            super(context);

            GradientDrawable gdDefault = new GradientDrawable();
            gdDefault.setColor(ThemeColors.DEFAULT_BACK_COLOR);
            gdDefault.setCornerRadius(Dimens.dpToPx(context, 5));
            setBackground(gdDefault);

            LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);

            clearButton = new IconTextView(context);
            clearButton.setSymbol(Icon.CancelSmall);
            clearButton.setLayoutParams(layoutParams1);
            clearButton.setSize(Dimens.dpToPx(context, 36));
            clearButton.setForeground(ThemeColors.DEFAULT_FONT_COLOR);
            clearButton.setPressedForeground(ThemeColors.TRANSLUCENT_BLACK);
            // Hidden until there is text; afterTextChanged toggles its visibility.
            clearButton.setVisibility(View.INVISIBLE);

            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputField.setText("");
                }
            });

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            inputField = new AutoCompleteTextView(context);
            inputField.setLayoutParams(layoutParams2);
            inputField.setBackgroundColor(ThemeColors.TRANSPARENT);
            inputField.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
            inputField.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
            inputField.setSingleLine(true);
            inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputField.setTextSize(Prefs.getFontSize());
            inputField.setHint(Strings.get(context, "writeSent"));
            inputField.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
            // The right padding of 36 dp keeps the text clear of the 36 dp clear button.
            inputField.setPadding(margin, margin * 4, Dimens.dpToPx(context, 36), margin * 4);

            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start,int before, int count) {}

                @Override
                public void afterTextChanged(Editable s)
                {
                    CharSequence enteredText = inputField.getText();

                    if(enteredText == null)
                        return;

                    // Every edit, including clearing, becomes the question's answer, so getResult
                    // always sees the field's current text.
                    if(questionItem != null)
                        ((TypedQuestion)questionItem).setUserAnswer(enteredText.toString());

                    clearButton.setVisibility(enteredText.length() != 0 ? View.VISIBLE : View.INVISIBLE);

                    // Only a non-empty field calls notifyUnanswered; emptying the field does not.
                    if(enteredText.length() > 0)
                        notifyUnanswered();
                }
            });

            inputField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

            addView(inputField);
            addView(clearButton);

        }
    }

    /**
     * Question for typed answers. The expected answer is computed once from the sentence, and
     * getResult applies matching steps to the user's text before comparing.
     */
    public static class TypedQuestion implements Question {

        private final String prompt;

        private final String sentence;

        private final String correctAnswer;

        private String userAnswer;

        private int position;

        private final int maxSize;

        private boolean answered = false;

        private int hintLevel = 0;

        private final Locale locale;

        /**
         * For English only, expands contractions by plain substring replacement in this order, and
         * the same steps run on both sides. For example, "i'm here" becomes "i am here" and
         * "don't" becomes "do not". Other languages pass through unchanged.
         */
        private String normalize(String str)
        {
            if("en".equals(locale.getLanguage())) {
                return str.replace("n't", " not")
                        .replace("'s", " is")
                        .replace("'m", " am")
                        .replace("'ll", " will")
                        .replace("'d", " would")
                        .replace("'re", " are");
            }

            return str;
        }

        @Override
        public void setPenalty(int hintLevel) {
            this.hintLevel = hintLevel;
        }

        @Override
        public String getPrompt() {
            return prompt;
        }

        @Override
        public int getProgress() {
            return position;
        }

        @Override
        public AnswerResult getResult() {

            // A null or empty answer is Empty, never Wrong.
            if(userAnswer == null || userAnswer.isEmpty())
                return AnswerResult.Empty;

            return normalize(correctAnswer).equals(TextUtils2.trimChars(normalize(userAnswer.replace("  ", " ").toLowerCase(locale)), TextUtils2.PUNCTUATION_CHARS)) ? AnswerResult.Correct : AnswerResult.Wrong;
        }

        @Override
        public boolean isAnswered() {
            return answered;
        }

        @Override
        public int getPenalty() { return hintLevel; }

        @Override
        public String getCorrectAnswer() { return correctAnswer; }

        @Override
        public String getUserAnswer() { return userAnswer; }

        @Override
        public void setProgress(int position) {
            this.position = position;
        }

        @Override
        public void markAnswered() {
            this.answered = true;
        }

        @Override
        public int getId() {
            // Always -1, as set in the constructor.
            return maxSize;
        }

        public String getSentence() {
            return sentence;
        }

        public void setUserAnswer(String answer)
        {
            this.userAnswer = answer;
        }

        public TypedQuestion(String prompt, String sentence, final Locale locale)
        {
            this.prompt = prompt;
            this.sentence = sentence;
            this.locale = locale;
            // String.replace makes one left-to-right pass, so three spaces become two and four
            // spaces also become two. Longer runs of spaces are shortened but not reduced to one.
            this.correctAnswer = TextUtils2.trimChars(sentence.replace("  ", " ").toLowerCase(locale), TextUtils2.PUNCTUATION_CHARS);
            this.maxSize = -1;
        }
    }

    public TypingView(Activity activity, boolean hideListen)
    {
        // The base view gets the application context, and the activity is kept separately for
        // focus lookups.
        super(activity.getApplicationContext());

        this.activity = activity;

        margin = Dimens.dpToPx(context, 5);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin * 2);
        layoutParams.width = Dimens.dpToPx(context, 340);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        promptView = new TextView(context);
        promptView.setTextSize(Prefs.getFontSize());
        promptView.setTextColor(ThemeColors.getFontColor());
        promptView.setTypeface(null, Typeface.NORMAL);
        promptView.setLayoutParams(layoutParams);
        promptView.setGravity(Gravity.CENTER_HORIZONTAL);

        if(hideListen)
            promptView.setVisibility(View.GONE);

        addView(promptView);

        sentenceView = new TextView(context);
        // One unit smaller than the prompt, and hidden until showResult runs.
        sentenceView.setTextSize(Prefs.getFontSize() - 1.0f);
        sentenceView.setTextColor(ThemeColors.getFontColor());
        sentenceView.setTypeface(null, Typeface.NORMAL);
        sentenceView.setLayoutParams(layoutParams);
        sentenceView.setGravity(Gravity.CENTER_HORIZONTAL);
        sentenceView.setVisibility(GONE);
        addView(sentenceView);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(margin * 2, margin, margin * 2, margin * 2);

        inputRow = new InputRow();
        inputRow.setLayoutParams(layoutParams2);
        addView(inputRow);

        final Language primaryLang = AdScaffold.getAdConfig().getPrimaryLanguage();
        final Language secondaryLang = AdScaffold.getAdConfig().getSelectedLanguage();

        // setImeHintLocales needs API 24, hence the check for versions above M (23). The hints
        // suggest keyboard languages for the primary and the selected language.
        if (Prefs.canAutoChangeKeyboardLang() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            // For these two codes the primary hint uses an explicit nb or fil locale instead of
            // the language's own locale.
            if("no".equals(primaryLang.getCode()) || "tl".equals(primaryLang.getCode())){

                Locale realLocale = primaryLang.getLocale();

                if("no".equals(primaryLang.getCode()))
                    realLocale = new Locale("nb");
                else if("tl".equals(primaryLang.getCode()))
                    realLocale = new Locale("fil");

                inputRow.inputField.setImeHintLocales(LocaleUtils.create(new Locale[]{realLocale, secondaryLang.getLocale()}));
            }
            else
                inputRow.inputField.setImeHintLocales(LocaleUtils.create(new Locale[]{primaryLang.getLocale(), secondaryLang.getLocale()}));

            InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Restarting input makes the keyboard read the new hint locales.
            imeManager.restartInput(inputRow.inputField);
        }

        // In this mode the prompt is hidden, and the volume control forwards listen requests to
        // the listener along with their forceRead flag.
        if(hideListen) {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
            VolumeControlView volumeView = new VolumeControlView(context);
            volumeView.setLayoutParams(layoutParams1);
            volumeView.setOnListenRequested((forceRead) -> notifyListener(forceRead));
            addView(volumeView);
        }
    }
}
