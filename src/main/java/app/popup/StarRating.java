/*
 * Draws a clickable vertical badge with a gold star glyph above a number. The static
 * showRatingPopup opens RatingPopup, an overlay that reports how CoinBalance changed since the
 * previous balance. RatingPopup reads the old balance, syncs the previous balance and shows the
 * old value in the badge. It then animates a green or red delta label over the badge, sets the
 * badge to the current balance, and dismisses itself one second after the animation ends or is
 * cancelled.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.dialog.OverlayPanel;
import app.icons.Icon;
import app.icons.IconTextView;

public class StarRating extends LinearLayout {
    private final TextView starIcon, countText;
    /**
     * This field and the shown text stay in step only through setStarsCount.
     */
    private int starsCount;

    public StarRating(Context context) {
        super(context);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setClickable(true);
        var params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        this.starIcon = new TextView(context);
        this.starIcon.setTextColor(ThemeColors.GOLD);
        this.starIcon.setTypeface(IconTextView.loadTypeface(context));
        // The value from Dimens.dpToPx is applied as raw pixels, so the user's font-size setting
        // does not scale it.
        this.starIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context,17));
        this.starIcon.setLayoutParams(params);
        this.starIcon.setIncludeFontPadding(false);
        this.starIcon.setText(Icon.Star.glyph);

        // A fresh params object is needed because starIcon now holds the first one.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        this.countText = new TextView(context);
        this.countText.setTextColor(ThemeColors.GOLD);
        this.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context,15));
        this.countText.setLayoutParams(params);

        super.addView(starIcon);
        super.addView(countText);
    }

    public int getStarsCount() {
        return starsCount;
    }

    public void setStarsCount(int starsCount) {
        this.starsCount = starsCount;
        this.countText.setText(String.valueOf(starsCount));
    }

    public static void showRatingPopup(View parent) {
        // Nothing is shown if popups are disabled, the parent is missing, has no context or is
        // disabled, or the balance equals the previous balance (for example 40 and 40).
        if (Prefs.isPopupDisabled() || parent == null || parent.getContext() == null || !parent.isEnabled() ||
                CoinBalance.getPreviousBalance() == CoinBalance.getBalance())
            return;
        new RatingPopup(parent.getContext()).show(parent);
    }

    private static class RatingPopup extends OverlayPanel {
        /**
         * The current balance minus the old one, fixed at construction. For example, 12 rising to
         * 15 gives 3.
         */
        private final int scoreDelta;
        private final TextView deltaLabel;
        private final StarRating starRating;

        public RatingPopup(Context context) {
            super(context);
            this.setBackground(ThemeColors.TRANSPARENT);
            this.getContainer().setClickable(false);
            this.setTopLevel(false);

            var spacing = Dimens.dpToPx(context, 10);
            // The old balance is read before syncPreviousBalance runs, so both the delta and the
            // badge's starting number use it.
            var previousScore = CoinBalance.getPreviousBalance();
            CoinBalance.syncPreviousBalance();
            this.scoreDelta = CoinBalance.getBalance() - previousScore;
            var atcParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            atcParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            atcParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Places the popup in the top-right corner, 30dp below the top.
            atcParams.setMargins(0, spacing * 3, 0, 0);

            var participantContainer = new RelativeLayout(context);
            participantContainer.setLayoutParams(atcParams);
            // At least 100dp square, which is 20dp more than the badge's own minimum.
            participantContainer.setMinimumHeight(spacing * 10);
            participantContainer.setMinimumWidth(spacing * 10);

            var starRatingBackground = new GradientDrawable();
            starRatingBackground.setShape(GradientDrawable.OVAL);
            starRatingBackground.setColor(ThemeColors.getBackColor());

            atcParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            atcParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            this.starRating = new StarRating(context);
            this.starRating.setLayoutParams(atcParams);
            // Starts at the old balance; the listener in show replaces it with the current one.
            this.starRating.setStarsCount(previousScore);
            this.starRating.setBackground(starRatingBackground);
            this.starRating.setPadding(spacing, spacing, spacing, spacing);
            this.starRating.setMinimumWidth(spacing * 8);
            this.starRating.setMinimumHeight(spacing * 8);
            // These calls use sp units and replace the pixel sizes set in the StarRating
            // constructor.
            this.starRating.countText.setTextSize(23);
            this.starRating.starIcon.setTextSize(21);
            this.starRating.setElevation(spacing);
            participantContainer.addView(this.starRating);

            var deltaLabelBackground = new GradientDrawable();
            deltaLabelBackground.setShape(GradientDrawable.OVAL);
            // Red is used only for a negative delta; zero and positive deltas use green.
            deltaLabelBackground.setColor(scoreDelta < 0 ?
                    ThemeColors.RED :
                    ThemeColors.GREEN);

            atcParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            atcParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            this.deltaLabel = new TextView(context);
            this.deltaLabel.setTextSize(23);
            this.deltaLabel.setTextColor(ThemeColors.WHITE);
            this.deltaLabel.setBackground(deltaLabelBackground);
            this.deltaLabel.setLayoutParams(atcParams);
            // String.valueOf already gives negatives their minus sign, so only positives get a
            // plus: 3 gives "+3", -3 gives "-3", 0 gives "0".
            this.deltaLabel.setText(scoreDelta > 0 ? "+" + scoreDelta : String.valueOf(scoreDelta));
            this.deltaLabel.setPadding(spacing, spacing, spacing, spacing);
            // Stays invisible until an animation fades it in.
            this.deltaLabel.setAlpha(0);
            // Twice the badge's elevation, so the label is drawn above the badge it overlaps.
            this.deltaLabel.setElevation(spacing * 2);
            participantContainer.addView(this.deltaLabel);

            this.getContainer().addView(participantContainer);
        }

        /**
         * The label pops in over 200ms through alpha and scale from 0. From 300ms it slides 50dp
         * down over 500ms, and from 600ms to 800ms it fades out. With the set's 300ms start delay,
         * the whole animation ends about 1.1s after start.
         */
        private AnimatorSet createShowAnimation() {
            var vanishAnimator1 = ObjectAnimator.ofFloat(deltaLabel, "alpha", 0f, 1);
            vanishAnimator1.setDuration(200);
            var vanishAnimator2 = ObjectAnimator.ofFloat(deltaLabel, "scaleX", 0f, 1);
            vanishAnimator2.setDuration(200);
            var vanishAnimator5 = ObjectAnimator.ofFloat(deltaLabel, "scaleY", 0f, 1);
            vanishAnimator5.setDuration(200);
            var vanishAnimator3 = ObjectAnimator.ofFloat(deltaLabel, "translationY", 0f, Dimens.dpToPx(context, 50));
            vanishAnimator3.setStartDelay(300);
            vanishAnimator3.setDuration(500);
            var vanishAnimator4 = ObjectAnimator.ofFloat(deltaLabel, "alpha", 1f, 0);
            vanishAnimator4.setStartDelay(600);
            vanishAnimator4.setDuration(200);
            var animatorSet = new AnimatorSet();
            animatorSet.playTogether(vanishAnimator1, vanishAnimator2, vanishAnimator5, vanishAnimator3, vanishAnimator4);
            animatorSet.setStartDelay(300);
            return animatorSet;
        }

        /**
         * The label drops from 50dp above into place over 500ms while fading in during the first
         * 200ms. Between 600ms and 800ms it shrinks and fades out. With the 300ms set delay it
         * also ends about 1.1s after start.
         */
        private AnimatorSet createHideAnimation() {
            var vanishAnimator3 = ObjectAnimator.ofFloat(deltaLabel, "translationY", -Dimens.dpToPx(context, 50),0);
            vanishAnimator3.setDuration(500);
            var vanishAnimator1 = ObjectAnimator.ofFloat(deltaLabel, "alpha", 0f, 1);
            vanishAnimator1.setDuration(200);
            var vanishAnimator2 = ObjectAnimator.ofFloat(deltaLabel, "scaleX", 1, 0);
            vanishAnimator2.setStartDelay(600);
            vanishAnimator2.setDuration(200);
            var vanishAnimator5 = ObjectAnimator.ofFloat(deltaLabel, "scaleY", 1f, 0);
            vanishAnimator5.setStartDelay(600);
            vanishAnimator5.setDuration(200);
            var vanishAnimator4 = ObjectAnimator.ofFloat(deltaLabel, "alpha", 1f, 0);
            vanishAnimator4.setStartDelay(600);
            vanishAnimator4.setDuration(200);
            var animatorSet = new AnimatorSet();
            animatorSet.playTogether(vanishAnimator3, vanishAnimator1, vanishAnimator2, vanishAnimator5, vanishAnimator4);
            animatorSet.setStartDelay(300);
            return animatorSet;
        }

        @Override
        public void show(View parent) {
            super.show(parent);
            // A positive delta uses the drop-in animation. A zero or negative delta uses the
            // pop-then-slide-down one.
            AnimatorSet animatorSet =
                    (scoreDelta > 0) ? createHideAnimation() : createShowAnimation();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The badge keeps the old number while the label animates and only switches to
                    // the current balance here.
                    starRating.setStarsCount(CoinBalance.getBalance());
                    // Posted to the main looper so dismiss runs on the UI thread one second later,
                    // about 2.1s after show.
                    new Handler(Looper.getMainLooper()).postDelayed(RatingPopup.this::dismiss, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Cancelling behaves like ending, so the badge is still updated and the popup
                    // still dismisses.
                    starRating.setStarsCount(CoinBalance.getBalance());
                    new Handler(Looper.getMainLooper()).postDelayed(RatingPopup.this::dismiss, 1000);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
        }
    }
}
