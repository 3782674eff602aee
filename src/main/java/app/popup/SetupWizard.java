/*
 * Runs a setup overlay that walks through five pages in one rounded card: language, level, font
 * size, a loading page and a text-to-speech page. The back and next buttons change stepIndex and
 * call updateStep, which slides the old page out and the new one in, creating each page on first
 * use and keeping it in steps. At index 3 the button row disappears, so only the callback from
 * getCallback moves on: onDbInstalled sets setupShown and advances to the TTS page, and if it
 * already fired, index 3 jumps straight to 4. The TTS page's buttons call finishSetup, which
 * stores the shown flag and dismisses the panel once setupShown is true.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.base.AdScaffold;
import app.core.Animations;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.OverlayPanel;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.listeners.Logger;
import app.listeners.TtsHelper;
import app.util.BackgroundTask;
import app.widgets.RateBar;

@SuppressWarnings({"deprecation", "rawtypes", "unused"})
public class SetupWizard extends OverlayPanel {
    // Highest step number; onNextClicked only increments stepIndex while it is at most this value.
    private final int lastStepIndex = 4;
    private final RelativeLayout stepContainer;
    private final LinearLayout buttonRow;
    // Pages created so far, searched by stepNumber in findStepForIndex, so going back reuses a
    // page and whatever state its views hold. The list is raw, so entries are cast back to
    // StepView.
    private final ArrayList steps = new ArrayList<StepView>();
    // Kept apart from the application context given to super, so the TTS page can launch intents
    // through an Activity.
    private final Activity activity;
    // Set only by onDbInstalled; it decides what index 3 shows and whether finishSetup does
    // anything.
    private boolean setupShown = false;
    // Page on screen, null only before the first updateStep; its stepNumber is compared with
    // stepIndex to detect a change.
    private StepView currentStep;
    private int stepIndex = 0;
    private final BackgroundTask.Callback callback;

    public SetupWizard(Activity activity) {
        // The panel is built on the application context, while activity is kept for startActivity
        // calls.
        super(activity.getApplicationContext());
        this.activity = activity;

        // The wizard's own way out is the dismiss() call in finishSetup.
        setDismissible(false);

        getContainer().setBackgroundColor(ThemeColors.getThemeColor());
        // p is 10dp in pixels and serves as corner radius and as the unit for every margin below.
        int p = Dimens.dpToPx(context, 10);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ThemeColors.getBackColor());
        gradientDrawable.setCornerRadius(p);

        RelativeLayout.LayoutParams wizardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card sits 20dp in from every edge of the container and is centred vertically.
        wizardParams.setMargins(p * 2, p * 2, p * 2, p * 2);
        wizardParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout wizard = new LinearLayout(context);
        wizard.setOrientation(LinearLayout.VERTICAL);
        wizard.setLayoutParams(wizardParams);
        wizard.setBackground(gradientDrawable);

        getContainer().addView(wizard);


        LinearLayout.LayoutParams matchWrapLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        stepContainer = new RelativeLayout(context);
        stepContainer.setLayoutParams(matchWrapLayout);
        // Keeps the card at least 160dp tall, whatever height the current page has.
        stepContainer.setMinimumHeight(Dimens.dpToPx(context, 160));
        wizard.addView(stepContainer);


        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 2 with weight 1 on each button gives each button half the row.
        buttonRow.setWeightSum(2);
        buttonRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        wizard.addView(buttonRow);


        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Outer margin p and inner margin p/2 on each button, so the two buttons end up p apart
        // with the next button's mirrored margins.
        buttonParams.setMargins(p , p, p/2, p);
        buttonParams.weight = 1;

        IconLabelButton back = new IconLabelButton(context);
        {
            back.setSymbol(Icon.Backward);
            back.setText(Strings.get(context, "previous"));
            back.setLayoutParams(buttonParams);
            // INVISIBLE rather than GONE keeps the back button's half of the row, so next does not
            // stretch across the whole row on step 0.
            back.setVisibility(View.INVISIBLE);
            back.setOnClickListener(view -> onPreviousClicked(back, view));
            buttonRow.addView(back);
        }


        // A new params object, because the first one is still attached to back and changing it
        // would move back's margins too.
        buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(p/2, p, p, p);
        buttonParams.weight = 1;

        IconLabelButton next = new IconLabelButton(context, true);
        next.setSymbol(Icon.Forward);
        next.setText(Strings.get(context, "next"));
        next.setLayoutParams(buttonParams);
        // The back button is passed in so a forward move can reveal it.
        next.setOnClickListener(view -> onNextClicked(back, view));
        buttonRow.addView(next);

        // Shows step 0 at once; with currentStep still null the slide-in uses stepChange 1.
        updateStep();

        // The Boolean is cast but onDbInstalled ignores its value, so any call counts as the
        // install being done.
        callback = given -> onDbInstalled((Boolean) given);
    }

    private void updateStep() {
        // Direction used when nothing is on screen yet to slide out.
        int stepChange = 1;

        if (currentStep != null) {
            // Nothing to do while the index still names the page on screen.
            if (currentStep.stepNumber == stepIndex) return;

            // Signed distance between pages, e.g. back from 2 to 1 gives -1 and next from 0 to 1
            // gives 1; the outgoing and incoming animations get the same value.
            stepChange = stepIndex - currentStep.stepNumber;
            currentStep.animateOut(stepChange);
        }

        // A cached page is reused; the switch below only builds a page when this lookup finds
        // none.
        currentStep = findStepForIndex();

        switch (stepIndex) {
            case 0:
                if (currentStep == null) {
                    currentStep = new LanguageStep(context);
                    steps.add(currentStep);
                }
                break;
            case 1:
                if (currentStep == null) {
                    currentStep = new LevelStep(context);
                    steps.add(currentStep);
                }
                break;
            case 2:
                if (currentStep == null) {
                    currentStep = new FontSizeStep(context);
                    steps.add(currentStep);
                }
                break;
            case 3:
                // loading step until the database is installed, then straight to the TTS step
                if (currentStep == null) {
                    currentStep = !setupShown ? new LoadingStep(context) : new TtsStep(context);

                    // The TTS page carries stepNumber 4, so stepIndex is moved to match; later
                    // lookups and onDbInstalled's index check then agree with the page shown.
                    if (setupShown) stepIndex = 4;
                    steps.add(currentStep);
                    // Hides back and next for good; from here only onDbInstalled and the TTS
                    // page's buttons move or close the wizard.
                    buttonRow.setVisibility(View.GONE);
                }
            // Case 3 has no break and falls through here, but by then currentStep is always set,
            // so nothing more is built.
            default:
                if (currentStep == null) {
                    currentStep = new TtsStep(context);
                    steps.add(currentStep);
                    buttonRow.setVisibility(View.GONE);
                }
        }

        if (currentStep != null) {
            // A reused page is already a child of stepContainer, so it is added only the first
            // time.
            if (currentStep.getParent() == null) stepContainer.addView(currentStep);
            currentStep.animateIn(stepChange);
        }


    }

    // Does nothing until onDbInstalled has run, so the wizard stays up while setupShown is false.
    // The key written here is the one wasSetupShownBefore reads.
    private void finishSetup() {
        if (setupShown) {
            Prefs.saveBoolean("isSetupDialogShowedBefore", true);
            dismiss();
        }
    }

    // Linear search over the cache; null means no page with this number has been built yet.
    private StepView findStepForIndex() {
        for (Object step : steps) {
            if (((StepView) step).stepNumber == stepIndex) {
                return (StepView) step;
            }
        }

        return null;
    }

    // Static so it can be checked before building a wizard; false until some wizard's finishSetup
    // has run with setupShown true.
    public static boolean wasSetupShownBefore() {
        return Prefs.getBoolean("isSetupDialogShowedBefore", false);
    }

    // Stops at 0, and the back button is hidden again once the first page is reached.
    private void onPreviousClicked(IconLabelButton back, View view) {
        if (stepIndex > 0) {
            stepIndex--;
            updateStep();
        }

        if (stepIndex < 1) back.setVisibility(View.INVISIBLE);
    }

    // Raises stepIndex and shows back; since the row goes away at index 3, the buttons are not
    // seen past that point.
    private void onNextClicked(IconLabelButton back, View view) {
        if (stepIndex <= lastStepIndex) {
            stepIndex++;
            updateStep();
        }

        if (stepIndex > 0) back.setVisibility(View.VISIBLE);
    }

    // Always records that setup can finish, but only moves the screen when the loading page's
    // index is current. If it fires on step 1, say, the flag is stored and reaching index 3 later
    // opens the TTS page directly.
    private void onDbInstalled(Boolean given) {
        setupShown = true;

        if (stepIndex == 3) {
            stepIndex++;
            updateStep();
        }
    }

    // Whoever runs the background work calls this callback when done; that call is what lets the
    // wizard leave the loading page.
    public BackgroundTask.Callback getCallback() {
        return callback;
    }

    @Override
    public void show(View view) {
        super.show(view);
    }


    // Base of every page: a vertical layout with a fixed stepNumber that updateStep and
    // findStepForIndex match against stepIndex. It starts GONE and becomes visible only when its
    // slide-in starts.
    private abstract class StepView extends LinearLayout {
        protected final int padding;
        final int stepNumber;
        /**
         * One params object shared by every label this page makes through createLabel, so changing
         * it would move all of them.
         */
        private final LinearLayout.LayoutParams itemParams;

        private StepView(Context context, int stepNumber) {
            super(context);

            this.stepNumber = stepNumber;

            setOrientation(LinearLayout.VERTICAL);
            padding = Dimens.dpToPx(context, 10);

            itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(padding/2, padding, 0, padding/2);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding, padding, padding, padding);
            setLayoutParams(layoutParams);

            setVisibility(View.GONE);
        }

        protected TextView createLabel(String text) {
            // Labels are 18sp at 90% opacity in the theme font colour; callers may set another
            // size afterwards.
            TextView label = new TextView(SetupWizard.this.context);
            label.setTextSize(18);
            label.setAlpha(0.9f);
            label.setText(text);
            label.setTextColor(ThemeColors.getFontColor());
            label.setLayoutParams(itemParams);
            return label;
        }

        public void animateIn(int stepChange) {
            AnimatorSet animatorSet = Animations.createSlideInAnimator(this, stepChange);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible as the slide begins rather than before start(), so the page
                    // does not flash in place first.
                    setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
        }

        /**
         * Hidden on cancel as well as on end, so a page whose slide is cut short does not stay
         * visible behind the next one.
         */
        public void animateOut(int stepChange) {
            AnimatorSet animatorSet = Animations.createSlideOutAnimator(this, stepChange);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            });
            animatorSet.start();
        }
    }

    // Step 0: one button shows the selected language's name with its flag.
    private class LanguageStep extends StepView {

        private LanguageStep(Context context) {
            super(context, 0);

            addView(createLabel(Strings.get(SetupWizard.this.context, "yourLang")));


            ViewGroup.MarginLayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding/2, padding, padding/2, padding);

            IconLabelButton button = new IconLabelButton(SetupWizard.this.context);
            button.setBackColor(ThemeColors.getBackColor());
            button.setFontColor(ThemeColors.getFontColor());
            button.setLayoutParams(layoutParams);
            button.setText(AdScaffold.getAdConfig().getSelectedLanguage().getName());
            button.setElevation(padding / 2f);

            int size = Dimens.dpToPx(SetupWizard.this.context, 48);
            LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageParams.width = size;
            imageParams.height = size;
            imageParams.setMargins(padding, padding, padding, padding);

            ImageView imageView = new ImageView(SetupWizard.this.context);
            imageView.setLayoutParams(imageParams);
            // The flag image is inserted at position 1 among the button's children.
            button.addView(imageView, 1);
            imageView.setImageResource(AdScaffold.getAdConfig().getSelectedLanguage().getFlagResId());
            button.setOnClickListener(view -> onLanguageClick(imageView, button, view));

            addView(button);
        }

        /**
         * Selects the language whose code is the primary language's code, then saves under
         * nativeLangCode and shows whichever language selectLanguage left selected. It uses only
         * its arguments and AdScaffold state, hence static.
         */
        private static void onLanguageClick(ImageView imageView, IconLabelButton button, View view) {
            AdScaffold.getAdConfig().selectLanguage(AdScaffold.getAdConfig().getPrimaryLanguage().getCode());
            Prefs.saveString("nativeLangCode", AdScaffold.getAdConfig().getSelectedLanguage().getCode());
            imageView.setImageResource(AdScaffold.getAdConfig().getSelectedLanguage().getFlagResId());
            button.setText(AdScaffold.getAdConfig().getSelectedLanguage().getName());
        }
    }

    // Step 1: the button text is the level number, two tabs, then the string for key userLevel
    // plus that number, e.g. level 2 reads key userLevel2.
    private class LevelStep extends StepView {

        private LevelStep(Context context) {
            super(context, 1);

            addView(createLabel(Strings.get(SetupWizard.this.context, "yourLevel")));

            ViewGroup.MarginLayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(padding / 2, padding, padding / 2, padding);

            IconLabelButton button = new IconLabelButton(SetupWizard.this.context);
            button.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(SetupWizard.this.context, "userLevel" + Prefs.getUserLevel()));
            button.setLayoutParams(layoutParams);
            button.setElevation(padding / 2f);
            button.setOnClickListener((view) -> onLevelClick(button, view));
            button.setElevation(padding/2f);


            addView(button);
        }

        private void onLevelClick(IconLabelButton button, View view) {
            // Each tap raises the stored level by one. The label is rebuilt from the stored value,
            // so it shows whatever Prefs.setUserLevel kept.
            Prefs.setUserLevel(Prefs.getUserLevel() + 1);
            button.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(SetupWizard.this.context, "userLevel" + Prefs.getUserLevel()));
        }
    }

    // Step 2: a label previews the stored font size while a bar sets it.
    private class FontSizeStep extends StepView {

        private FontSizeStep(Context context) {
            super(context, 2);

            TextView label = createLabel(Strings.get(SetupWizard.this.context, "fontSize"));
            label.setTextSize(Prefs.getFontSize());

            RelativeLayout outerLabelContainer = new RelativeLayout(SetupWizard.this.context);
            // Reserves at least 60dp for the label row whatever size the preview text takes.
            outerLabelContainer.setMinimumHeight(Dimens.dpToPx(SetupWizard.this.context, 60));
            outerLabelContainer.addView(label);

            addView(outerLabelContainer);

            LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(padding/2, padding/2, padding/2, padding*2);

            RateBar fontSizeBar = new RateBar(SetupWizard.this.context, 20);
            // Maps font sizes 10 to 30 onto the bar's 0 to 1 range, e.g. size 18 gives (18 - 10) /
            // 20 = 0.4.
            fontSizeBar.setRate((Prefs.getFontSize() - 10f) / 20f);
            fontSizeBar.setLayoutParams(itemParams);
            fontSizeBar.setElevation(padding / 2f);
            fontSizeBar.setOnValueChangedListener((value) -> onFontSizeChanged(label, value));

            addView(fontSizeBar);
        }

        /**
         * Inverse of the mapping above, e.g. 0.4 gives 0.4 * 20 + 10 = 18. The label reads the
         * size back from Prefs, so it shows what was stored.
         */
        private static void onFontSizeChanged(TextView label, float value) {
            Prefs.setFontSize((value * 20f) + 10f);
            label.setTextSize(Prefs.getFontSize());
        }
    }

    // Step 3 while waiting: a title and a spinning bar with no controls; onDbInstalled is the only
    // way on.
    private class LoadingStep extends StepView {

        private LoadingStep(Context context) {
            super(context, 3);

            addView(createLabel(Strings.get(SetupWizard.this.context, "dbInsTitle")));

            ProgressBar progressBar = new ProgressBar(SetupWizard.this.context);
            progressBar.setIndeterminate(true);
            progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The theme colour serves as both the multiply and the add colour of the filter used
            // to tint the spinner.
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(ThemeColors.getThemeColor(), ThemeColors.getThemeColor()));
            addView(progressBar);
        }
    }

    // Step 4, the last page: it checks text-to-speech readiness, offers installs when needed and
    // always offers a start button, every one of which ends in finishSetup.
    private class TtsStep extends StepView {

        private TtsStep(Context context) {
            super(context, 4);

            // Shared by every button on this page, centred horizontally; it is a new object,
            // separate from the label params in StepView.
            LinearLayout.LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            itemParams.setMargins(padding, padding * 2, padding, padding * 2);
            itemParams.gravity = Gravity.CENTER_HORIZONTAL;

            // An engine install is offered only when TtsHelper reports ERROR and also finds no
            // engines; every other case checks voice data instead.
            if ((TtsHelper.getState() == TextToSpeech.ERROR) && (!TtsHelper.hasEngines())) {
                TextView label = createLabel(Strings.get(SetupWizard.this.context, "notFoundTtsEngineMessage"));
                label.setTextSize(20);
                addView(label);

                IconLabelButton installTtsButton = new IconLabelButton(SetupWizard.this.context);
                installTtsButton.setText("Install Google TTS engine");
                installTtsButton.setSymbol(Icon.Download);
                installTtsButton.setLayoutParams(itemParams);
                installTtsButton.setOnClickListener(this::onInstallTtsClick);
                addView(installTtsButton);
            } else {
                String nativeLangCode = AdScaffold.getAdConfig().getSelectedLanguage().getCode();
                String targetLangCode = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();

                nativeLangCode = TtsHelper.normalizeLanguage(nativeLangCode);
                targetLangCode = TtsHelper.normalizeLanguage(targetLangCode);

                // Either null or one flag per language, index 0 for native and 1 for target; null
                // skips the voice-data notice.
                Boolean[] langAvailable = TtsHelper.checkLanguages(nativeLangCode, targetLangCode);

                if (langAvailable != null) {
                    if (!(langAvailable[0] && langAvailable[1])) {
                        // && binds tighter than ||, so the notice shows when the native voice is
                        // missing and native is supported, or the target voice is missing and
                        // target is supported.
                        if (!langAvailable[0] && TtsHelper.isSupportedLanguage(nativeLangCode) || !langAvailable[1] && TtsHelper.isSupportedLanguage(targetLangCode)) {
                            TextView missingDataLabel = createLabel(Strings.get(SetupWizard.this.context, "missingVoiceData"));
                            missingDataLabel.setTextSize(23);
                            addView(missingDataLabel);

                            // Names the native language if its voice is missing, otherwise the
                            // target, using Locale's display name in the device's default locale.
                            addView(createLabel(Strings.get(SetupWizard.this.context, "missingVoiceDataMessage") + ((!langAvailable[0]) ? new Locale(nativeLangCode).getDisplayName(): new Locale(targetLangCode).getDisplayName())));

                            IconLabelButton btnTtsSettings = new IconLabelButton(SetupWizard.this.context);
                            btnTtsSettings.setSymbol(Icon.Download);
                            btnTtsSettings.setText(Strings.get(SetupWizard.this.context, "installVoiceData"));
                            btnTtsSettings.setLayoutParams(itemParams);
                            btnTtsSettings.setElevation(padding/2f);
                            btnTtsSettings.setOnClickListener(this::onInstallVoiceDataClick);
                            addView(btnTtsSettings);

                        }
                    }
                }
            }

            // Added in every branch, so the page can always be closed.
            IconLabelButton letsStartButton = new IconLabelButton(SetupWizard.this.context);
            letsStartButton.setSymbol(Icon.Check);
            letsStartButton.setText(Strings.get(SetupWizard.this.context, "letsStart"));
            letsStartButton.setLayoutParams(itemParams);
            letsStartButton.setElevation(padding/2f);
            letsStartButton.setOnClickListener(this::onStartClick);
            addView(letsStartButton);
        }

        /**
         * Releases TtsHelper and closes the wizard before leaving for the store, so
         * wasSetupShownBefore is already true when the user comes back.
         */
        private void onInstallTtsClick(View view) {

            TtsHelper.release();
            finishSetup();

            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")));
            } catch (ActivityNotFoundException exception) {
                // When nothing can open the market URI, a message is shown over parentView
                // instead.
                AnimatedMessage.showTextWithSymbol(parentView, "Play Store is not installed on device!", Icon.Exclamation);
            }
        }

        /**
         * Closes the wizard first, then asks the engine to install voice data; any failure to
         * start it shows a message and is logged.
         */
        private void onInstallVoiceDataClick(View view) {

            finishSetup();

            try {
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                activity.startActivity(intent);
            } catch (Exception exception) {
                AnimatedMessage.showTextWithSymbol(parentView, "Text-to-speech engine settings cannot open.", Icon.Exclamation);
                Logger.logError("LastStage.btnTtsSettings", exception);
            }
        }

        /**
         * Finishes only after setupShown is true, which holds on this page since it is reached
         * only after onDbInstalled.
         */
        private void onStartClick(View view) {
            finishSetup();
        }
    }
}
