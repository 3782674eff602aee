/*
 * Decides when to ask the user to rate the app and runs the two-step prompt. recordRun counts app
 * runs at most once per hour. evaluateAsk compares runs since the last ask with a threshold chosen
 * from the stored like answer and sets the static askPending flag. onDismissed clears that flag
 * and stores the run count of this ask. In the dialog, Yes on the like question turns it into a
 * rating request whose second Yes opens the store listing. No replaces it with a feedback form
 * whose send shows a thank-you and closes after 2.5 seconds.
 */
package app.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.icons.Icon;
import app.icons.IconLabelButton;

import app.core.DeviceUtils;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

public class RatingDialog extends OverlayPanel {
    /**
     * Set by evaluateAsk to the current network state once enough runs have passed, and cleared by
     * onDismissed.
     */
    private static boolean askPending = false;
    /**
     * In-memory copy of the persisted run count; -1 means it has not been read from Prefs yet, and
     * both getRunningCount and recordRun load it lazily.
     */
    private static int runningCount = -1;

    private final Activity activity;
    private final LinearLayout container;

    public RatingDialog(Activity activity)
    {
        super(activity.getApplicationContext());

        this.activity = activity;

        Context context = this.activity.getApplicationContext();

        // Dismissal is turned off on the panel; the buttons call dismiss() themselves when a path
        // ends.
        setDismissible(false);

        final int padding = Dimens.dpToPx(this.activity.getApplicationContext(), 5);
        int themeColor = ThemeColors.getThemeColor();
        int backColor = ThemeColors.WHITE;

        GradientDrawable topBack = new GradientDrawable();
        topBack.setColor(ThemeColors.getThemeColor());
        // The 5 dp padding unit doubles as corner radius and as elevation. Margins are multiples
        // of it: 15 dp at the sides, 10 dp at top and bottom.
        topBack.setCornerRadius(padding);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int side = padding * 3;
        layoutParams.setMargins(side, padding * 2, side, padding * 2);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        container = new LinearLayout(this.activity.getApplicationContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(topBack);
        container.setLayoutParams(layoutParams);
        container.setClipToPadding(false);
        container.setElevation(padding);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams1.setMargins(padding * 2, side, padding * 2, padding * 2);

        final TextView question = new TextView(this.activity.getApplicationContext());
        question.setTextColor(backColor);
        question.setTextSize(21);
        question.setLayoutParams(layoutParams1);
        question.setText(Strings.get(this.activity.getApplicationContext(), "didYouLike"));

        container.addView(question);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 for each button against the row's weight sum of 2 gives No and Yes equal
        // halves.
        layoutParams2.weight = 1f;
        layoutParams2.setMargins(padding, padding * 2, padding, padding * 2);

        final IconLabelButton no = new IconLabelButton(context);
        no.setFontColor(themeColor);
        no.setBackColor(backColor);
        no.setText(Strings.get(context, "no"));
        no.setSymbol(Icon.Cancel);
        // Tag "0" marks the like question as unanswered on this dialog. onYesClicked sets both
        // tags to "1" after a Yes, which changes what each button does next.
        no.setTag("0");
        no.setLayoutParams(layoutParams2);
        // Passes the padding unit along so the feedback form built on No uses the same spacing.
        no.setOnClickListener(view -> onNoClicked(no, padding, view));

        final IconLabelButton yes = new IconLabelButton(context);
        yes.setBackColor(backColor);
        yes.setFontColor(themeColor);
        yes.setText(Strings.get(context, "yes"));
        yes.setSymbol(Icon.Check);
        yes.setTag("0");
        yes.setLayoutParams(layoutParams2);
        // Yes goes through ButtonClickHandler, which receives this dialog and the views that
        // onYesClicked updates.
        yes.setOnClickListener(new ButtonClickHandler(this, yes, no, question, context));

        ViewGroup.MarginLayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(padding, padding * 2, padding, padding * 2);

        LinearLayout bottomRow = new LinearLayout(context);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setLayoutParams(layoutParams3);
        bottomRow.setWeightSum(2);

        bottomRow.addView(no);
        bottomRow.addView(yes);

        container.addView(bottomRow);

        getContainer().addView(container);
    }

    public static boolean getAskPending()
    {
        return askPending;
    }

    /**
     * True when the user said they like the app but has not rated it, or when the stored star
     * rating is 5. Calling it can write the like state, since getUserLikeState fills that in from
     * the star rating.
     */
    public static Boolean shouldPromptRate()
    {
        int didRateApp = Prefs.getInt("lastRateStarsKey", 0);
        return (getUserLikeState() == 1 && !hasRatedApp()) || didRateApp == 5;
    }

    /**
     * Thresholds count runs since the last ask, and the comparison is strict. With a Yes answer
     * stored, 20 runs and a last ask at 4 give 16 > 15, so the flag is set. The flag then takes
     * the network state, so a run without network leaves it false. When the threshold is not
     * passed, the flag keeps its old value.
     */
    public static void evaluateAsk(Context context)
    {
        if (!Prefs.getBoolean("dontAskAgainKey", false))
        {
            int threshold;

            // Any like state other than -1 and 1, which here means a stored No, falls to 25 runs.
            if (getUserLikeState() == -1) // didn't do like/dislike question
                threshold = 5;
            else if (getUserLikeState() == 1) // did tap Yes to like question
                threshold = 15;
            else
                threshold = 25;

            if (getRunningCount() - getLastAskedCount() > threshold) // ask for rating?
                askPending = DeviceUtils.isNetworkAvailable(context);
        }
        else // never ask again button set
        {
            // After the user rates, saveRatedApp sets dontAskAgainKey, and asks then need more
            // than 100 runs since the last one.
            if (getRunningCount() - getLastAskedCount() > 100) // ask for rating?
                askPending = DeviceUtils.isNetworkAvailable(context);
        }
    }

    /**
     * Returns -1 when no like answer is known, 1 for liked and 0 for not liked. If only a star
     * rating is stored, 5 stars counts as liked and anything else as not liked. The derived answer
     * is saved so later calls read it directly.
     */
    private static int getUserLikeState()
    {
        int likeState = Prefs.getInt("didUserLikeAppKey", -1);

        if (likeState == -1)
        {
            int didRateApp = Prefs.getInt("lastRateStarsKey", 0);
            if (didRateApp != 0)
            {
                likeState = didRateApp == 5 ? 1 : 0;
                saveDidUserLike(likeState == 1);
            }
        }

        return likeState;
    }

    private static Boolean hasRatedApp()
    {
        return Prefs.getInt("didUserRateAppKey", 0) == 1;
    }



    private static int getLastAskedCount()
    {
        return Prefs.getInt("lastAskedCountKey", 0);
    }

    /**
     * Reads Prefs only on the first call and serves the cached count afterwards; recordRun keeps
     * the cache and Prefs in step.
     */
    public static int getRunningCount()
    {
        if (runningCount == -1)
            runningCount = Prefs.getInt("runningCountKey", 0);
        return runningCount;
    }


    /**
     * Needs the activity's focused view for the window token, so nothing happens when no view has
     * focus. HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly.
     */
    private void hideKeyboard()
    {
        if (this.activity.getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    /**
     * A separate method so it can be posted as a method reference to the Handler in showThanks.
     */
    private void dismissDelayed()
    {
        dismiss();
    }

    /**
     * Replaces the whole dialog content with a thank-you label and closes it 2500 ms later. The
     * Handler is bound to the main looper, so the dismiss runs on the UI thread.
     */
    private void showThanks(int padding, View view)
    {
        container.removeAllViews();

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams1.setMargins(padding * 2, padding * 3, padding * 2, padding * 3);

        TextView label = new TextView(this.activity.getApplicationContext());
        label.setTextColor(ThemeColors.WHITE);
        label.setTextSize(21);
        label.setLayoutParams(layoutParams1);
        label.setText(Strings.get(this.activity.getApplicationContext(), "thanxFeedback"));

        container.addView(label);

        // dismiss msg 2.5 seconds from now
        new Handler(Looper.getMainLooper()).postDelayed(this::dismissDelayed, 2500);
    }

    /**
     * A "1" tag means Yes was already tapped and the question is now the rating request, so No
     * simply closes. Otherwise the dislike is saved first and the content becomes a three-line
     * feedback box with Cancel and Send. Cancel closes the dialog and Send shows the thank-you.
     */
    private void onNoClicked(IconLabelButton no, int padding, View v)
    {
        if ("1".equals(no.getTag()))
        {
            dismiss();
        }
        else
        {
            saveDidUserLike(false);

            // replace all with textarea and cancel/submit button
            container.removeAllViews();

            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding * 2, padding * 2, padding * 2, padding);

            EditText input = new EditText(this.activity.getApplicationContext());
            input.setBackgroundColor(ThemeColors.DEFAULT_BACK_COLOR);
            input.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
            input.setHint(Strings.get(this.activity, "feedback"));
            input.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
            input.setLayoutParams(layoutParams);
            input.setGravity(Gravity.TOP);
            input.setLines(3);

            container.addView(input);

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.weight = 1f;
            layoutParams1.setMargins(padding, padding * 2, padding, padding * 2);

            final IconLabelButton cancel = new IconLabelButton(this.activity.getApplicationContext());
            cancel.setBackColor(ThemeColors.WHITE);
            cancel.setFontColor(ThemeColors.getThemeColor());
            cancel.setText(Strings.get(this.activity.getApplicationContext(), "cancel"));
            cancel.setSymbol(Icon.Cancel);
            // Both buttons get a size of 40 dp, eight padding units.
            cancel.setSize(padding * 8);
            cancel.setLayoutParams(layoutParams1);
            cancel.setOnClickListener(this::onCancelClicked);

            final IconLabelButton ok = new IconLabelButton(this.activity.getApplicationContext());
            ok.setBackColor(ThemeColors.WHITE);
            ok.setFontColor(ThemeColors.getThemeColor());
            ok.setText(Strings.get(this.activity.getApplicationContext(), "send"));
            ok.setSymbol(Icon.Check);
            ok.setSize(padding * 8);
            ok.setLayoutParams(layoutParams1);
            ok.setOnClickListener(view -> showThanks(padding, view));

            ViewGroup.MarginLayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(padding, padding * 2, padding, padding * 2);

            LinearLayout bottomRow = new LinearLayout(this.activity.getApplicationContext());
            bottomRow.setOrientation(LinearLayout.HORIZONTAL);
            bottomRow.setWeightSum(2);
            bottomRow.setLayoutParams(layoutParams2);

            bottomRow.addView(cancel);
            bottomRow.addView(ok);

            container.addView(bottomRow);
        }
    }

    /**
     * Reaching the store marks the app rated and sets never-ask-again. The dialog closes even when
     * no app can open the store link, after showing a toast. Otherwise the like is saved, and the
     * question and Yes button switch in place to the rating request without closing.
     */
    private void onYesClicked(IconLabelButton yes, IconLabelButton no, TextView question, Context context, View view)
    {
        // after 24 runs, or once the like question was answered, go straight to the store
        if (getRunningCount() > 24 || "1".equals(yes.getTag()))
        {
            saveRatedApp();

            try
            {
                // The market scheme opens the store listing for this package; starting it from the
                // Activity avoids the new-task flag an application context would need.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.activity.getPackageName()));
                this.activity.startActivity(marketIntent);
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(this.activity.getApplicationContext(), "No Play Store installed on device", Toast.LENGTH_SHORT).show();
            }

            dismiss();
        }
        else
        {
            saveDidUserLike(true);

            yes.setTag("1");
            no.setTag("1");
            question.setText(Strings.get(this.activity.getApplicationContext(), "rateRequest"));
            yes.setSymbol(Icon.Like);
            yes.setText(Strings.get(context, "rateIt"));
        }
    }

    private static void saveDidUserLike(Boolean didUserLike)
    {
        Prefs.saveInt("didUserLikeAppKey", didUserLike ? 1 : 0);
    }

    /**
     * Also turns on dontAskAgainKey, which moves evaluateAsk to its 100-run threshold.
     */
    private static void saveRatedApp()
    {
        Prefs.saveInt("didUserRateAppKey", 1);
        Prefs.saveBoolean("dontAskAgainKey", true);
    }

    // called by the yes button's click handler
    public static void dispatchYesClick(RatingDialog self, IconLabelButton yes, IconLabelButton no, TextView question, Context context, View view)
    {
        // Static entry point that lets the handler reach the private onYesClicked; it forwards all
        // arguments unchanged.
        self.onYesClicked(yes, no, question, context, view);
    }


    /**
     * Counts a run only if at least an hour (3,600,000 ms) has passed since the last counted one,
     * so calls at 0 and 30 minutes count once. The count is loaded from Prefs if needed, so the
     * increment applies to the stored value.
     */
    public static void recordRun()
    {
        // only update lastRun once an hour at most
        long lastRun = Prefs.getLong("lastRunTimeKey", (long)0);
        if (System.currentTimeMillis() - lastRun < 3600000L)
            return;

        Prefs.saveLong("lastRunTimeKey", System.currentTimeMillis());

        if (runningCount == -1) // not loaded yet?
            runningCount = Prefs.getInt("runningCountKey", 0);

        runningCount++;

        Prefs.saveInt("runningCountKey", runningCount);
    }


    /**
     * Clears the pending flag and shows the dialog at the anchor view. It then stores the current
     * run count as the last-asked count, so evaluateAsk measures the next threshold from this
     * point, and hides the keyboard last.
     */
    public void onDismissed(View anchorView)
    {
        askPending = false;

        show(anchorView);

        Prefs.saveInt("lastAskedCountKey", getRunningCount());

        hideKeyboard();
    }
}
