/*
 * Shows a short banner with an icon glyph and up to two lines of text over the view passed to
 * show, then removes it. The static show methods build an instance and call show. show attaches
 * the panel through the base class, builds an animator set from the off-screen offset the
 * constructor applied, and dismisses the panel when that set ends or is cancelled. Direction 0
 * slides horizontally; any other value slides vertically.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.icons.Icon;
import app.icons.IconTextView;

import app.core.Dimens;
import app.core.ThemeColors;

/**
 * Displays a temporary animated message on top of the current activity, with optional icon
 * Slides in from the left and out to the right, or in and out at the top of the screen
 */
public class AnimatedMessage extends OverlayPanel
{
    private final RelativeLayout container;
    /**
     * Milliseconds the banner rests in place between sliding in and sliding out; it is added to
     * the 300 ms entry to give the exit start delay.
     */
    private final int delayMillis;
    /**
     * 0 selects the horizontal animation; every other value selects the vertical one, both in the
     * constructor and in show.
     */
    private final int direction;

    private AnimatedMessage(Context context, String message, Icon icon, int delayMillis, int direction)
    {
        super(context);

        setBackground(ThemeColors.TRANSPARENT);
        getContainer().setClickable(false);
        setTopLevel(false);

        this.delayMillis = delayMillis;
        this.direction = direction;

        final int padding = Dimens.dpToPx(context, 10);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        container = new RelativeLayout(context);
        container.setLayoutParams(layoutParams);
        container.setBackgroundColor(ThemeColors.getThemeColorDark());
        container.setAlpha(0);

        // The offset set here is the start point of the entry animation: 400 dp to the left for
        // horizontal, 100 dp above for vertical. With alpha 0 set above, the banner stays hidden
        // until the fade-in begins.
        if (direction == 0)
            this.container.setTranslationX(-Dimens.dpToPx(context, 400));
        else
            this.container.setTranslationY(-Dimens.dpToPx(context, 100));

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        // One params object, with 10 dp margins on every side, is shared by the glyph and the text
        // so both sit vertically centred in the row.
        layoutParams1.setMargins(padding, padding, padding, padding);

        TextView symbol = new TextView(context);
        symbol.setTypeface(IconTextView.loadTypeface(context));
        symbol.setTextSize(23);
        symbol.setTextColor(ThemeColors.WHITE);
        symbol.setLayoutParams(layoutParams1);
        // The glyph view is added for every message, including the plain-text variant that passes
        // Icon.Empty.
        symbol.setText(icon.glyph);

        TextView text = new TextView(context);
        text.setTextSize(18);
        text.setTextColor(ThemeColors.WHITE);
        text.setLayoutParams(layoutParams1);
        text.setMaxLines(2);
        text.setText(message);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout symbolTextCombo = new LinearLayout(context);
        symbolTextCombo.setOrientation(LinearLayout.HORIZONTAL);
        symbolTextCombo.setLayoutParams(layoutParams2);

        // add icon and text to combo
        symbolTextCombo.addView(symbol);
        symbolTextCombo.addView(text);

        container.addView(symbolTextCombo);

        getContainer().addView(container);
    }

    /**
     * All four animators play together in one set, and their start delays form the timeline. With
     * delayMillis 1500 the banner slides in over 0–300 ms and fades in over 0–200 ms. It then
     * slides out over 1800–2100 ms and fades out over 1900–2100 ms, after which the end listener
     * dismisses it.
     */
    private AnimatorSet createHorizontalAnimator()
    {
        ObjectAnimator inX = ObjectAnimator.ofFloat(this.container, "translationX", this.container.getTranslationX(), 0);
        inX.setDuration(300);

        ObjectAnimator appear = ObjectAnimator.ofFloat(this.container, "alpha", 0, 1);
        appear.setDuration(200);

        // The exit goes to the negated starting offset, so a banner entering from 400 dp on the
        // left leaves 400 dp to the right.
        ObjectAnimator outX = ObjectAnimator.ofFloat(this.container, "translationX", 0, -1 * this.container.getTranslationX());
        outX.setStartDelay(this.delayMillis + 300);
        outX.setDuration(300);

        ObjectAnimator disappear = ObjectAnimator.ofFloat(this.container, "alpha", 1, 0);
        disappear.setStartDelay(this.delayMillis + 400);
        disappear.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(inX, appear, outX, disappear);

        return animatorSet;
    }

    private AnimatorSet createVerticalAnimator()
    {
        ObjectAnimator inY = ObjectAnimator.ofFloat(this.container, "translationY", this.container.getTranslationY(), 0);
        inY.setDuration(300);

        ObjectAnimator appear = ObjectAnimator.ofFloat(this.container, "alpha", 0, 1);
        appear.setDuration(200);

        // Unlike the horizontal case, the exit returns to the same starting offset, so the banner
        // rises back above the top.
        ObjectAnimator outY = ObjectAnimator.ofFloat(this.container, "translationY", 0, this.container.getTranslationY());
        outY.setStartDelay(this.delayMillis + 300);
        outY.setDuration(300);

        ObjectAnimator disappear = ObjectAnimator.ofFloat(this.container, "alpha", 1, 0);
        disappear.setStartDelay(this.delayMillis + 400);
        disappear.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(inY, appear, outY, disappear);

        return animatorSet;
    }


    public static void showText(View view, String message)
    {
        showWithOptions(view, message, Icon.Empty, 1500, 0);
    }

    public static void showTextWithSymbol(View view, String message, Icon icon)
    {
        showWithOptions(view, message, icon, 1500, 0);
    }

    public static void showTextWithDuration(View view, String message, Icon icon, int delayMillis)
    {
        showWithOptions(view, message, icon, delayMillis, 0);
    }

    public static void showWithOptions(View view, String message, Icon icon, int delayMillis, int direction)
    {
        // With a null view or a null context, nothing is built or shown.
        if (view != null && view.getContext() != null)
            new AnimatedMessage(view.getContext(), message, icon, delayMillis, direction).show(view);
    }

    @Override
    public void show(View view)
    {
        // Base show runs first; the animator is then built from the container's current offset,
        // which still holds the constructor's starting value.
        super.show(view);

        AnimatorSet animator;

        if (this.direction == 0)
            animator = createHorizontalAnimator();
        else
            animator = createVerticalAnimator();

        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // not used
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Dismissing on end removes the banner once the fade-out finishes; the cancel path
                // does the same, so an interrupted animation also dismisses.
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                // not used
            }
        });

        animator.start();
    }
}
