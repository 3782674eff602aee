/*
 * Base for a vertical widget that shows one Question at a time and reports what happens to it
 * through a single listener. setQuestionItem stores the question and enables input only while it
 * is unanswered. It then plays a slide-out/slide-in transition and notifies onQuestionShown.
 * submitAnswer records an answer at most once per question: it marks the question answered,
 * disables input, notifies the listener and passes the result to RecordDatabase. Subclasses redraw
 * in onBlink and may override setIsEnable, which does nothing here.
 */
package com.bratenix.dictionarylibrary.test;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.widget.LinearLayout;

import app.core.Animations;

import com.bratenix.dictionarylibrary.training.RecordDatabase;

public abstract class QuestionView extends LinearLayout {
    protected final Context context;
    protected Question questionItem;
    protected QuestionActionListener listener;
    protected boolean enabled = true;

    // region Interface

    public interface QuestionActionListener {
        void onQuestionShown(Question qItem);
        void onAnswerSubmitted(Question qItem);
        void onAnswerChecked(Question qItem, boolean isCorrect);
        void onQuestionUnanswered(Question qItem);
    }

    // endregion

    // region Animations

    // Animates the view out, refreshes its content, then animates it back in.
    private void startBlinking() {
        AnimatorSet a = Animations.createSlideOutAnimator(this, 1);
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The redraw runs while the view is out of sight, so the old content is never seen
                // sliding back in.
                onBlink();
                Animations.createSlideInAnimator(QuestionView.this, 1).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Cancel repeats the end path so content is refreshed and the view slides back in
                // even when the slide-out is interrupted.
                onBlink();
                Animations.createSlideInAnimator(QuestionView.this, 1).start();
            }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
        a.start();
    }

    /**
     * Called between the two slides; implementations should redraw from questionItem, which is
     * already set.
     */
    protected abstract void onBlink();

    // endregion

    // region Properties

    public final Question getQuestionItem() { return questionItem; }
    public final void setQuestionItem(Question qItem) {
        this.questionItem = qItem;
        // qItem must not be null: isAnswered is called on it straight away.
        setIsEnable(!questionItem.isAnswered());
        startBlinking();
        // The listener hears about the new question at once, before the transition finishes.
        if (listener != null) {
            listener.onQuestionShown(questionItem);
        }
    }

    public final void setOnQPActionListener(QuestionActionListener listener) {
        this.listener = listener;
    }

    // endregion

    // region Control Enabling

    protected void setIsEnable(boolean isEnable) {

    }

    // endregion

    // region Questions Answering

    protected final void notifyUnanswered() {
        // Nothing is reported when no question is set or it is already answered.
        if (questionItem != null && !questionItem.isAnswered()) {
            if (listener != null) {
                listener.onQuestionUnanswered(questionItem);
            }
        }
    }

    public final void submitAnswer() {
        // The guard makes repeated calls no-ops. Marking the question answered before the listener
        // runs means a nested submitAnswer from a callback also does nothing.
        if (questionItem != null && !questionItem.isAnswered()) {
            questionItem.markAnswered();
            setIsEnable(false);
            if (listener != null) {
                listener.onAnswerSubmitted(questionItem);
            }
            // Only a Correct result counts as correct; any other result is passed on as false.
            RecordDatabase.getInstance(context).handleAnswer(context, questionItem, questionItem.getResult() == AnswerResult.Correct, this);
        }
    }

    // endregion

    public QuestionView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }
}
