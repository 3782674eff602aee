/*
 * Static touch-feedback and transition helpers for views. The three apply* methods take each
 * MotionEvent of a touch: DOWN and MOVE set the pressed look, UP and CANCEL restore rotation,
 * scale or alpha to rest values, and any other action changes nothing. The slide helpers build
 * property animators that move translationX and fade alpha together over 350 ms and return them
 * unstarted. animateTranslation starts its animator at once. createSlideFade builds a view
 * Animation instead, which moves only the drawn image, not the view's properties.
 */
package app.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public abstract class Animations {
    public static void applyTiltEffect(View view, MotionEvent event) {
        final float viewHeight = view.getMeasuredHeight();
        final float viewWidth = view.getMeasuredWidth();
        // Unmeasured views, with zero or NaN size, are skipped because both sizes are used as
        // divisors below.
        if (viewHeight == 0 || Double.isNaN(viewHeight) || viewWidth == 0 || Double.isNaN(viewWidth))
            return;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            final float touchX = event.getX();
            final float touchY = event.getY();

            final float centerX = viewWidth / 2;
            final float centerY = viewHeight / 2;

            // Tilt grows with the touch's offset from the centre, 7.5 degrees per full view size.
            // On a 200 px wide view a touch at x = 200 gives (200 - 100) * 7.5 / 200 = 3.75. The
            // horizontal offset drives rotationY and the vertical offset drives rotationX, hence
            // the swap below.
            final float rotateX = ((centerX - touchX) * -1) * 15 / 2 / viewWidth;
            final float rotateY = (centerY - touchY) * 15 / 2 / viewHeight;

            float newRotationX = rotateY;
            float newRotationY = rotateX;

            // Inside the view the tilt stays at most 3.75 degrees, so the ±4 clamp only matters
            // when a MOVE goes past the view's bounds. Example: x = 300 on that same view gives
            // 7.5, clamped to 4.
            if (Math.abs(newRotationX) > 4) {
                if (newRotationX < 0) newRotationX = -4;
                else newRotationX = 4;
            }
            if (Math.abs(newRotationY) > 4) {
                if (newRotationY < 0) newRotationY = -4;
                else newRotationY = 4;
            }
            view.setRotationX(newRotationX);
            view.setRotationY(newRotationY);

            // The pressed view also shrinks to 95% until UP or CANCEL resets it.
            view.setScaleX(0.95f);
            view.setScaleY(0.95f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setRotationX(0);
            view.setRotationY(0);

            view.setScaleX(1);
            view.setScaleY(1);
        }
    }

    public static void applyTouchScale(View view, MotionEvent event, float targetScaleX, float targetScaleY) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            view.setScaleX(targetScaleX);
            view.setScaleY(targetScaleY);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }

    public static void applyTouchAlpha(View view, MotionEvent event, float targetAlpha) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            view.setAlpha(targetAlpha);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
    }

    /**
     * Starts immediately, animating translationX from start to end after startOffset ms. The
     * animator is not returned, so callers cannot cancel it.
     */
    public static void animateTranslation(View view, float start, float end, int durationMillis, int startOffset) {
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationX", start, end);
        slideAnimator.setDuration(durationMillis);
        slideAnimator.setStartDelay(startOffset);
        slideAnimator.start();
    }

    /**
     * Builds an enter animation without starting it. The view starts two widths away, on the side
     * given by direction, then slides to 0 while fading in. Example: width 400 with direction 1
     * starts at translationX 800; with direction -1 it starts at -800.
     */
    public static AnimatorSet createSlideInAnimator(View view, int direction) {
        int width = view.getMeasuredWidth();
        // An unmeasured view, with width 0, uses 320 dp converted to pixels instead.
        if (width == 0) width = Dimens.dpToPx(view.getContext(), 320);
        final float startPos = width * 2 * direction;

        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, "translationX", startPos, 0f);
        slideIn.setDuration(350);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(350);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideIn, fadeIn);
        return animatorSet;
    }

    /**
     * Mirror of createSlideInAnimator: for the same direction the view leaves toward the opposite
     * side. Example: width 400 and direction 1 end at -800, while a new view with direction 1
     * enters from +800.
     */
    public static AnimatorSet createSlideOutAnimator(View view, int direction) {
        int width = view.getMeasuredWidth();
        if (width == 0) width = Dimens.dpToPx(view.getContext(), 320);
        final float endPos = -width * 2 * direction;

        ObjectAnimator slideOut = ObjectAnimator.ofFloat(view, "translationX", 0f, endPos);
        slideOut.setDuration(350);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(350);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideOut, fadeOut);
        return animatorSet;
    }

    /**
     * View Animation variant: offsets are in pixels relative to the view's own position and the
     * slide is horizontal only. The whole set is delayed by startTime ms. AnimationSet(true) makes
     * both children share one interpolator.
     */
    public static AnimationSet createSlideFade(float startXOffset, float endXOffset, float startAlpha, float endAlpha, long duration, long startTime) {
        Animation slideAnimation = new TranslateAnimation(startXOffset, endXOffset, 0, 0);
        slideAnimation.setDuration(duration);

        Animation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(duration);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(slideAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setStartOffset(startTime);
        return animationSet;
    }
}
