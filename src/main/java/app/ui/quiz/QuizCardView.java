/*
 * Card view for a spoken quiz question. It shows the prompt as a header, an optional dictionary
 * subtitle, the recognized answer coloured by its result and a translation hint, above a volume
 * control that holds a microphone button. The constructor builds the view tree once. onBlink
 * refreshes the texts from the current question. setUserAnswer feeds recognition candidates into
 * the QuizItem and then either submits or reports the question unanswered through the base class.
 * Listen requests from the volume control reach the listener's onAnswerChecked, together with a
 * slow flag.
 */
package app.ui.quiz;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.CircleIconButton;
import app.icons.Icon;
import app.language.Language;
import app.listeners.DictionaryLookup;

import com.bratenix.dictionarylibrary.controls.VolumeControlView;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.ArrayList;

public class QuizCardView extends QuestionView {
    /**
     * The primary language is read once at construction. It decides whether the subtitle view
     * exists and is passed to each dictionary lookup.
     */
    private final Language languageSettings;
    private final LinearLayout container;
    private final CircleIconButton speakButton;
    private final TextView answerText;
    private final TextView hintText;
    private final TextView headerText;
    /**
     * Stays null when no dictionary lookup is available for the language, which is why onBlink
     * checks it.
     */
    private TextView subtitleText;

    /**
     * Builds the non-compact card: the card is 0.67 of the shorter screen side wide, and the
     * header and answer texts are 5 larger.
     */
    public QuizCardView(Context context) {
        this(context, false);
    }

    /**
     * Passes the current question and the slow flag on to the listener. Does nothing while no
     * listener is set.
     */
    private void notifyListener(boolean slow) {
        QuestionView.QuestionActionListener questionActionListener = this.listener;
        if (questionActionListener != null) {
            questionActionListener.onAnswerChecked(this.questionItem, slow);
        }
    }

    public CircleIconButton getSpeakBtn() {
        return this.speakButton;
    }

    @Override
    protected void onBlink() {
        // With no question, the header, answer and hint texts are cleared, but the subtitle keeps
        // its previous text.
        Question question = this.questionItem;
        if (question == null) {
            this.headerText.setText("");
            this.answerText.setText("");
            this.hintText.setText("");
            return;
        }
        this.headerText.setText(question.getPrompt());
        // The cast requires the question to be a QuizItem; any other Question type throws
        // ClassCastException here.
        this.hintText.setText(((QuizItem) this.questionItem).getTranslation());
        // The colour is set only when there is an answer, so an emptied answer text keeps the last
        // colour it had.
        if (question.getUserAnswer() == null) {
            this.answerText.setText("");
        } else {
            this.answerText.setText(question.getUserAnswer());
            this.answerText.setTextColor(question.getResult() == AnswerResult.Correct ? app.core.ThemeColors.GREEN : ThemeColors.RED);
        }
        if (this.subtitleText == null) {
            return;
        }
        // The subtitle is looked up from the prompt; a null lookup result clears it.
        String subtitle = DictionaryLookup.lookup(this.context, question.getPrompt(), this.languageSettings);
        if (subtitle != null) {
            this.subtitleText.setText(subtitle);
        } else {
            this.subtitleText.setText("");
        }
    }

    /**
     * answers holds the recognition candidates. Nothing happens while no question is set.
     */
    public void setUserAnswer(ArrayList<String> answers) {
        Question question = this.questionItem;
        if (question != null) {
            ((QuizItem) question).submitAnswers(answers);
            // After submitAnswers, the user answer is the first candidate, or the prompt itself
            // once a candidate matched.
            if (question.getUserAnswer() != null) {
                this.answerText.setText(question.getUserAnswer());
            }
            // A correct result submits through the base class. Any other result colours the answer
            // red and calls notifyUnanswered, including Empty from an empty candidate list.
            if (question.getResult() == AnswerResult.Correct) {
                this.answerText.setTextColor(app.core.ThemeColors.GREEN);
                submitAnswer();
                return;
            }
            this.answerText.setTextColor(app.core.ThemeColors.RED);
            notifyUnanswered();
        }
    }

    public QuizCardView(Context context, boolean compact) {
        super(context);
        // The base unit is 5 dp in pixels; every margin and the corner radius are multiples of it.
        int unit = Dimens.dpToPx(context, 5.0f);
        this.languageSettings = AdScaffold.getAdConfig().getPrimaryLanguage();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, here and in the other layout params.
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        addView(relativeLayout);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(app.core.ThemeColors.getBackColorLight());
        float cornerRadius = unit;
        gradientDrawable.setCornerRadius(cornerRadius);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.setMargins(unit, unit * 2, unit, unit * 2);
        // Example: on a 1080 x 2340 px screen the shorter side is 1080, so the card is (int)(1080
        // * 0.67) = 723 px wide, or 918 px when compact.
        layoutParams2.width = (int) (Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) * (compact ? 0.85f : 0.67f));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout linearLayout = new LinearLayout(context);
        this.container = linearLayout;
        linearLayout.setBackground(gradientDrawable);
        linearLayout.setLayoutParams(layoutParams2);
        // The texts stack top to bottom in the order they are added.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The elevation reuses the corner radius, one unit.
        linearLayout.setElevation(cornerRadius);
        relativeLayout.addView(linearLayout);
        // These params are shared by the header and the answer text, so both get the same centring
        // and margins.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams3.setMargins(unit * 2, unit, unit * 2, 0);
        TextView textView = new TextView(context);
        this.headerText = textView;
        // The header and answer are the preference font size plus 5, or plus 0 when compact. The
        // subtitle and hint are the font size, or minus 2 when compact.
        textView.setTextSize(app.core.Prefs.getFontSize() + (compact ? 0 : 5));
        textView.setTextColor(app.core.ThemeColors.getFontColor());
        // The header is bold; the subtitle and hint are italic.
        textView.setTypeface(null, Typeface.BOLD);
        textView.setLayoutParams(layoutParams3);
        linearLayout.addView(textView);
        // The subtitle is added only when a lookup exists for the language code. Because views are
        // added in order, it sits between the header and the answer.
        if (DictionaryLookup.isAvailable(this.languageSettings.getCode())) {
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams4.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams4.setMargins(unit, 0, unit, 0);
            TextView textView2 = new TextView(context);
            this.subtitleText = textView2;
            textView2.setTextSize(app.core.Prefs.getFontSize() - (compact ? 2 : 0));
            this.subtitleText.setTextColor(ThemeColors.getFontColor());
            this.subtitleText.setTypeface(null, Typeface.ITALIC);
            this.subtitleText.setLayoutParams(layoutParams4);
            linearLayout.addView(this.subtitleText);
        }
        TextView textView3 = new TextView(context);
        this.answerText = textView3;
        textView3.setTextSize(app.core.Prefs.getFontSize() + (compact ? 0 : 5));
        textView3.setTextColor(app.core.ThemeColors.getFontColor());
        textView3.setTypeface(null, Typeface.BOLD);
        textView3.setLayoutParams(layoutParams3);
        linearLayout.addView(textView3);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-2, -2);
        // The hint is aligned to the right; the other texts are centred.
        layoutParams5.gravity = Gravity.RIGHT;
        // Margins: left 1 unit, top 1, right 4, bottom 2.
        layoutParams5.setMargins(unit, unit, unit * 4, unit * 2);
        TextView textView4 = new TextView(context);
        this.hintText = textView4;
        textView4.setTextSize(app.core.Prefs.getFontSize() - (compact ? 2 : 0));
        textView4.setTextColor(app.core.ThemeColors.getFontColorDark());
        textView4.setTypeface(null, Typeface.ITALIC);
        textView4.setLayoutParams(layoutParams5);
        linearLayout.addView(textView4);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams6.gravity = Gravity.CENTER_HORIZONTAL;
        VolumeControlView volumeControlView = new VolumeControlView(context);
        volumeControlView.setLayoutParams(layoutParams6);
        // A listen request, normal or slow, is forwarded to notifyListener.
        volumeControlView.setOnListenRequested((boolean slow) -> QuizCardView.this.notifyListener(slow));
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams7.gravity = Gravity.CENTER_VERTICAL;
        layoutParams7.setMargins(unit * 2, unit, unit * 2, unit);
        CircleIconButton circleIconButton = new CircleIconButton(context);
        this.speakButton = circleIconButton;
        circleIconButton.setSymbol(Icon.Microphone);
        // The microphone button is 65 dp across, red with white symbol.
        circleIconButton.setSize(Dimens.dpToPx(context, 65.0f));
        circleIconButton.setLayoutParams(layoutParams7);
        circleIconButton.setFontColor(ThemeColors.WHITE);
        circleIconButton.setBackColor(ThemeColors.RED);
        circleIconButton.setElevation(Dimens.dpToPx(context, 3.0f));
        // The button goes inside the volume control, which is added to this view after the layout
        // holding the card, so it appears below the card.
        volumeControlView.addView(circleIconButton);
        addView(volumeControlView);
    }
}
