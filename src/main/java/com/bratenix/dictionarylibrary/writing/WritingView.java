/*
 * Builds the typed-answer question: a bold prompt, a hidden line for the right answer, a
 * single-line input and, optionally, a volume control. Every edit of the input is copied into the
 * current question, which must be a WritingQuestion, and the Done key submits it. The
 * questionItem, enabled flag and listener inherited from QuestionView are shared by all the
 * handlers. onBlink redraws for the current question, and setIsEnable locks the input and reveals
 * the result once the answer is final. Edits that arrive while there is no question, or while the
 * view is disabled, are dropped.
 */
package com.bratenix.dictionarylibrary.writing;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeControlView;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.QuestionView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

/**
 * Question view where the user types the answer to the prompt. With the listen feature a volume
 * control asks the listener (onAnswerChecked) to speak the question, for tests where the prompt
 * is heard instead of read.
 */
public class WritingView extends QuestionView {

    private final TextView promptView;
    private final TextView answerView;
    private final EditText inputField;

    public WritingView(Context context, boolean listenFeature) {
        super(context);
        // 5 dp is the unit for every margin, padding and the input's corner radius below, so the
        // input's vertical padding of three units is 15 dp.
        int margin = Dimens.dpToPx(context, 5);

        // One LayoutParams object is given to both the prompt and the answer line, so changing it
        // for one changes it for the other.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        promptView = new TextView(context);
        // Five above the user's chosen font size, counted in sp, so the prompt stands out over the
        // answer and the input.
        promptView.setTextSize(Prefs.getFontSize() + 5);
        promptView.setTextColor(ThemeColors.getThemeColor());
        promptView.setTypeface(null, Typeface.BOLD);
        promptView.setGravity(Gravity.CENTER_HORIZONTAL);
        promptView.setLayoutParams(lp);
        addView(promptView);

        // The right answer, shown once the question is answered.
        answerView = new TextView(context);
        answerView.setTextSize(Prefs.getFontSize());
        answerView.setGravity(Gravity.CENTER_HORIZONTAL);
        answerView.setLayoutParams(lp);
        answerView.setVisibility(View.GONE);
        addView(answerView);

        GradientDrawable inputBack = new GradientDrawable();
        inputBack.setColor(ThemeColors.DEFAULT_BACK_COLOR);
        inputBack.setCornerRadius(margin);

        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Twice the margin at the sides and bottom, 10 dp, with 5 dp above.
        inputParams.setMargins(margin * 2, margin, margin * 2, margin * 2);

        inputField = new EditText(context);
        inputField.setLayoutParams(inputParams);
        inputField.setBackground(inputBack);
        inputField.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
        inputField.setTextSize(Prefs.getFontSize());
        inputField.setHint(Strings.get(context, "yourAnswer"));
        inputField.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
        inputField.setSingleLine(true);
        // On a single line the keyboard offers Done instead of a new line, and that action arrives
        // in onEditorAction.
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputField.setPadding(margin, margin * 3, margin, margin * 3);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for the setText("") in onBlink: while enabled, that stores an
                // empty answer in the new question, so Done does nothing until something is typed.
                if (questionItem == null || !enabled) return;
                ((WritingQuestion) questionItem).setUserAnswer(s.toString());
                // Only a non-empty text calls notifyUnanswered; deleting back to empty still
                // updates the stored answer, but without that call.
                if (s.length() > 0)
                    notifyUnanswered();
            }
        });
        inputField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(actionId));
        addView(inputField);

        if (listenFeature) {
            LayoutParams volumeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            volumeParams.gravity = Gravity.CENTER_HORIZONTAL;
            VolumeControlView volumeView = new VolumeControlView(context);
            volumeView.setLayoutParams(volumeParams);
            // The slow flag from the volume control is passed on unchanged.
            volumeView.setOnListenRequested(slow -> notifyListenRequested(slow));
            addView(volumeView);
        }
    }

    /**
     * Without a listener the request is dropped.
     */
    private void notifyListenRequested(boolean slow) {
        if (listener != null)
            listener.onAnswerChecked(questionItem, slow);
    }

    private boolean onEditorAction(int actionId) {
        // Done submits only when something was typed.
        if (actionId == EditorInfo.IME_ACTION_DONE && questionItem != null
                && questionItem.getUserAnswer() != null && !questionItem.getUserAnswer().isEmpty()) {
            submitAnswer();
        }
        // Returns false in every case, so the action is never reported as consumed and the
        // editor's own handling of it still runs.
        return false;
    }

    /**
     * false hides the prompt, so the question is only heard.
     */
    public void setIsQuestionVisible(boolean visible) {
        promptView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onBlink() {
        // There is nothing to show until a question has been set.
        if (questionItem == null) return;
        promptView.setText(questionItem.getPrompt());
        // Enabled means the question is still open, so the input is cleared and any result of the
        // previous question is hidden. Disabled means it was already answered, so the right answer
        // is shown instead.
        if (enabled) {
            inputField.setText("");
            answerView.setVisibility(View.GONE);
        } else {
            showResult();
        }
    }

    /**
     * The right answer is shown in green when the typed one matched it, in red otherwise.
     */
    private void showResult() {
        answerView.setText(questionItem.getCorrectAnswer());
        answerView.setTextColor(questionItem.getResult() == AnswerResult.Correct ? ThemeColors.GREEN : ThemeColors.RED);
        answerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setIsEnable(boolean isEnable) {
        // The flag is set before the input is disabled, so from here on the text watcher ignores
        // edits.
        this.enabled = isEnable;
        inputField.setEnabled(isEnable);
        // Locking an answered question reveals its result at once; with no question yet, onBlink
        // shows it later when a disabled view blinks.
        if (!isEnable && questionItem != null) showResult();
    }
}
