/*
 * Shows one multiple-choice question: an optional hint sentence in fill-in-the-blank mode, a
 * prompt box, a scrolling column of AnswerCircleView options and, in listen mode, a volume control
 * instead of the visible prompt. onBlink fills the options from the current Question2, putting the
 * correct answer at its correct index and the other choices around it. It also re-checks the
 * stored user answer and, while the view is disabled, marks correct and wrong options. Checking an
 * option stores its word as the user answer and unchecks the rest. setIsEnable reveals the result
 * as soon as the view becomes disabled.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import com.bratenix.dictionarylibrary.controls.VolumeControlView;

public class QuestionView2 extends QuestionView{
    private final TextView questionView;
    private TextView sentenceView;
    private final AnswerCircleView[] optionViews;
    private final boolean fillInBlank;
    private final AnswerCircleView.ChoiceListener choiceListener = new AnswerCircleView.ChoiceListener() {
        @Override
        public void onTapped(AnswerCircleView acv) {
            // A tap on any option submits the answer through the inherited submitAnswer.
            submitAnswer();
        }

        @Override
        public void onCheckedChanged(AnswerCircleView acv, boolean isChecked, boolean arrangement) {
            // Only a checked option with a non-empty word, a loaded question and arrangement true
            // records an answer; unchecks are ignored here.
            if (!isChecked || questionItem == null || acv.getWord() == null
                    || acv.getWord().isEmpty() || !arrangement)return;
            ((Question2)questionItem).setUserAnswer(acv.getWord());
            // only one option may stay checked
            for (AnswerCircleView view : optionViews) {
                // If unchecking calls back into this listener, isChecked is false and the guard
                // above returns, so the loop does not recurse.
                if (acv!=view){
                    view.setChecked(false);
                }
            }
            notifyUnanswered();

        }
    };
    public QuestionView2(Context context){
        this(context,false);


    }

    public QuestionView2(Context context, boolean listenFeature){
        this(context, listenFeature,false);
    }
    public QuestionView2(Context context, boolean listenFeature, boolean fillInBlank){
        // The default option count is the preferred choice count plus one, the extra slot holding
        // the correct answer next to the wrong choices.
        this(context,listenFeature,fillInBlank,Prefs.getChoiceCount()+1);
    }
    public QuestionView2(Context context, boolean listenFeature, boolean fillInBlank, int maxChoices){
        super(context);
        int m5 = Dimens.dpToPx(context,5);
        int m3 = Dimens.dpToPx(context,3);
        LayoutParams lp; // lp is an abbreviation for layout params
        FrameLayout.LayoutParams sflp;
        LinearLayout l;
        ScrollView s;
        GradientDrawable drawable;
        this.fillInBlank = fillInBlank;
        // Fill-in-the-blank mode adds the hint sentence above the prompt, 300dp wide, with text 2
        // units smaller than the preferred font size.
        if (fillInBlank) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(m5,0,m5,0);
            lp.width = Dimens.dpToPx(context,300);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            sentenceView = new TextView(context);
            sentenceView.setTextSize(Prefs.getFontSize()-2f);
            sentenceView.setTextColor(ThemeColors.getFontColor());
            sentenceView.setTypeface(null, Typeface.NORMAL);
            sentenceView.setLayoutParams(lp);
            sentenceView.setGravity(Gravity.CENTER_HORIZONTAL);

            addView(sentenceView);
        }
        drawable = new GradientDrawable();
        drawable.setColor(ThemeColors.getBackColorLight());
        drawable.setCornerRadius(m5);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(m5,m5,m5, m5 + m3);
        lp.width = Dimens.dpToPx(context,300);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        questionView = new TextView(context);
        // The prompt is 1 unit larger than the preference in fill-in-the-blank mode (normal, font
        // colour) and 5 units larger otherwise (bold, theme colour); a preference of 16 gives 17
        // or 21.
        float textSize = Prefs.getFontSize();
        if (fillInBlank) textSize += 1f;
        else textSize += 5f;
        questionView.setTextSize(textSize);
        if (fillInBlank)questionView.setTextColor(ThemeColors.getFontColor());
        else questionView.setTextColor(ThemeColors.getThemeColor());

        if (fillInBlank)questionView.setTypeface(null, Typeface.NORMAL);
        else questionView.setTypeface(null, Typeface.BOLD);

        questionView.setLayoutParams(lp);
        questionView.setBackground(drawable);
        questionView.setPadding(m3,m3,m3,m3);
        questionView.setGravity(Gravity.CENTER_HORIZONTAL);
        questionView.setElevation(m5);
        // In listen mode the prompt view is still built and still receives text in onBlink, but it
        // is never added, so it stays hidden.
        if (!listenFeature) {
            addView(questionView);
        }

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Weight 1 lets the scroll view take the height left over, which keeps a later volume
        // control below the options.
        lp.weight = 1f;
        s = new ScrollView(context);
        s.setLayoutParams(lp);
        addView(s);

        sflp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The option column has a fixed width of 280dp inside the scroll view.
        sflp.width = Dimens.dpToPx(context,280);

        l = new LinearLayout(context);
        l.setOrientation(VERTICAL);
        l.setLayoutParams(sflp);
        s.addView(l);

        // This single params object is shared by every option view.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(m3,m3,m3, m5);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        // One option view per slot; maxChoices must cover the correct answer plus the choices
        // array, because onBlink fills every slot.
        optionViews = new AnswerCircleView[maxChoices];
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i] = new AnswerCircleView(context);
            optionViews[i].setLayoutParams(lp);
            optionViews[i].setListener(choiceListener);
            l.addView(optionViews[i]);
        }
        if (listenFeature) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            VolumeControlView view = new VolumeControlView(context);
            view.setLayoutParams(lp);
            // A listen request is passed on as onAnswerChecked together with the listen flag.
            view.setOnListenRequested(listen -> notifyListenRequested(listen));
            addView(view);
        }
    }
    private void notifyListenRequested(boolean listen){
        if (listener != null){
            listener.onAnswerChecked(questionItem,listen);
        }
    }
    @Override
    protected void onBlink() {

        // With no question loaded there is nothing to show, and the option views keep their
        // current words.
        if (questionItem == null) return;
        // Clears every check first so that a check from the previous question does not carry over
        // to the new words.
        for (AnswerCircleView optionView : optionViews) {
            optionView.setChecked(false);
        }
        // A disabled fill-in-the-blank view shows the prompt with the blank already filled;
        // otherwise it shows the raw prompt and the hint, using an empty string when the hint is
        // null.
        if (fillInBlank && !enabled) questionView.setText(getSpannableString());
        else {
            questionView.setText(questionItem.getPrompt());
            if (sentenceView != null) {
                String str = ((Question2)questionItem).getHint();
                if (str!=null) sentenceView.setText(str);
                else sentenceView.setText("");
            }
        }

        // once the correct answer is placed, the remaining choices shift by one
        boolean correctEntered = false;

        // Example with 4 slots and correct index 1: slot 0 gets choices[0], slot 1 the correct
        // answer, and slots 2 and 3 get choices[1] and choices[2].
        for (int i = 0; i < optionViews.length; i++) {
            if (((Question2)questionItem).getCorrectIndex() == i){
                optionViews[i].setWord(questionItem.getCorrectAnswer());
                correctEntered = true;
            }
            else {
                if (correctEntered){
                    optionViews[i].setWord(((Question2) questionItem).getChoices()[i-1]);
                }
                else{
                    optionViews[i].setWord(((Question2) questionItem).getChoices()[i]);
                }

            }
            // Restores the check on the option whose word equals the saved user answer, for
            // example when the user returns to an answered question.
            if (questionItem.getUserAnswer() != null && !questionItem.getUserAnswer().isEmpty() &&
                    questionItem.getUserAnswer().equals(optionViews[i].getWord())){
                optionViews[i].setChecked(true);
            }
            // While disabled, the correct option is marked Correct and a checked option with
            // another word is marked Wrong; unchecked wrong options keep their state.
            if (!enabled) {
                if (questionItem.getCorrectAnswer().equals(optionViews[i].getWord())){
                    optionViews[i].setState(AnswerResult.Correct);
                }
                else if (optionViews[i].isChecked()) {
                    optionViews[i].setState(AnswerResult.Wrong);
                }
            }
        }

    }
    // fills the blank with the correct answer and highlights it
    private SpannableString getSpannableString(){
        Spannable wordToSpan;
        // fromIndex is the start of the first five-underscore blank; replace fills every blank,
        // but the colour and bold spans cover only the first one. For the prompt "I _____ home"
        // and the answer "go", the span is 2 to 4. The prompt must contain the blank, because
        // otherwise fromIndex is -1 and setSpan rejects the range.
        int fromIndex = questionItem.getPrompt().indexOf("_____");
        wordToSpan = new SpannableString(questionItem.getPrompt().
                replace("_____",questionItem.getCorrectAnswer()));
        wordToSpan.setSpan(new ForegroundColorSpan(ThemeColors.getThemeColor()),
                fromIndex, fromIndex+questionItem.getCorrectAnswer().length(),0);
        wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), fromIndex, fromIndex+questionItem.getCorrectAnswer().length(),0);
        // The cast holds because wordToSpan was created as a SpannableString.
        return (SpannableString) wordToSpan;
    }
    @Override
    protected void setIsEnable(boolean isEnable) {
        // Returns early when the state is unchanged, so the prompt and the option marks are only
        // updated on a real change.
        if (this.enabled == isEnable) return;
        this.enabled = isEnable;
        // Disabling a fill-in-the-blank question reveals the answer inside the prompt at once,
        // without waiting for onBlink.
        if (fillInBlank && !enabled && questionItem != null) questionView.setText(getSpannableString());
        for (AnswerCircleView optionView : optionViews) {
            // Options follow the view's enabled state; marks are only applied while disabling, and
            // enabling does not reset them here.
            optionView.setEnabled(enabled);
            if (!enabled && questionItem != null) {
                if (questionItem.getCorrectAnswer().equals(optionView.getWord())) {
                    optionView.setState(AnswerResult.Correct);
                } else if (optionView.isChecked()) {
                    optionView.setState(AnswerResult.Wrong);
                }
            }
        }
    }
}
