/*
 * Shows one quiz card with a word and a proposed translation, and judges a yes/no answer against
 * the question's match flag. showQuestion stores the question and its entry at once, then slides
 * the parent view out. When that animation ends, bindQuestion sets the text, resets the
 * background, sets hasQuestion and calls onQuestionChanged, and the parent slides back in.
 * submitAnswer takes one answer per bound question, colors the card green or red, fills the entry
 * and calls onAnswered.
 */
package app.quiz2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Animations;
import app.core.Dimens;
import app.core.ThemeColors;
import app.listeners.WordEntry;

import com.bratenix.dictionarylibrary.test.AnswerResult;

class WordCard extends LinearLayout {
    private final GradientDrawable background;
    private final TextView wordText;
    private final TextView translationText;
    /**
     * Also scales the text margins, the elevation and the slide distance of 96 radii, which is
     * about 480 dp since the radius is 5 dp.
     */
    private final int cornerRadius;

    private AnswerListener listener;
    private QuizItem question;
    private WordEntry result;
    /**
     * True only between binding a non-null question and the next submitAnswer; it gates answers.
     */
    private boolean hasQuestion = false;

    public WordCard(Context context) {
        super(context);
        cornerRadius = Dimens.dpToPx(context, 5);

        background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setColor(ThemeColors.getBackColorLight());

        setOrientation(VERTICAL);
        setBackground(background);
        setMinimumWidth(Dimens.dpToPx(context, 120));

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(cornerRadius * 2, cornerRadius, cornerRadius * 2, cornerRadius);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        wordText = new TextView(context);
        wordText.setTextSize(26);
        wordText.setLayoutParams(lp);
        wordText.setTextColor(ThemeColors.getFontColor());

        translationText = new TextView(context);
        translationText.setTextSize(26);
        translationText.setLayoutParams(lp);
        translationText.setTextColor(ThemeColors.getFontColor());

        addView(wordText);
        addView(translationText);
        setElevation(cornerRadius);
    }

    private AnimationSet createSlideOutAnimation() {
        return Animations.createSlideFade(0f, 96 * cornerRadius, 1f, 0f, 500, 0);
    }

    private AnimationSet createSlideInAnimation() {
        return Animations.createSlideFade(-96 * cornerRadius, 0f, 0f, 1f, 500, 0);
    }

    private void animateOut() {
        Animation animation = createSlideOutAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Binding waits for the slide-out to end, so the old text stays until it is out of
                // view.
                bindQuestion();
                animation = createSlideInAnimation();
                ((View) getParent()).setAnimation(animation);
                animation.start();
            }
        });
        ((View) getParent()).setAnimation(animation);
        animation.start();
    }

    private void bindQuestion() {
        background.setColor(ThemeColors.getBackColorLight());

        hasQuestion = question != null;
        if (question != null) {
            wordText.setText(question.getWord());
            translationText.setText(question.getTranslation());
        } else {
            wordText.setText("");
            translationText.setText("");
        }

        if (listener != null)
            listener.onQuestionChanged(question);
    }

    public void submitAnswer(boolean answer) {
        // Ignores answers until a question is bound and after it has been answered, so each bound
        // question yields one onAnswered.
        if (!hasQuestion)
            return;

        hasQuestion = false;
        // question can be null here: showQuestion replaces it at once, but hasQuestion changes
        // only when the slide-out ends. A tap during that animation after showQuestion(null, null)
        // lands here and reports a correct answer with no entry.
        if (question == null) {
            if (listener != null)
                listener.onAnswered(true, null);

            return;
        }

        // Yes is right when the shown translation matches and no when it does not; answering true
        // to a question with match false is wrong.
        boolean correct = (answer == question.isMatch());

        background.setColor(correct ? ThemeColors.GREEN : ThemeColors.RED);

        // The entry passed to showQuestion with this question is changed in place before being
        // handed on.
        result.setUserAnswer(correct ? "true" : "false");
        result.setAnswerResult(correct ? AnswerResult.Correct : AnswerResult.Wrong);

        if (listener != null)
            listener.onAnswered(correct, result);
    }


    public void setListener(AnswerListener listener) {
        this.listener = listener;
    }

    public void showQuestion(QuizItem question, WordEntry result) {
        // Both fields change at once, though the text only follows when the slide-out animation
        // ends.
        this.question = question;
        this.result = result;
        animateOut();
    }

    interface AnswerListener {
        void onQuestionChanged(QuizItem question);

        void onAnswered(boolean correct, WordEntry result);
    }
}
