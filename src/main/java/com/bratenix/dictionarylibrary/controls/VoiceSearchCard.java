/*
 * Runs a voice search panel at the bottom of the screen: a status line, a large microphone button
 * and a button that shows and toggles the recognition language. show creates a
 * SpeechRecognizerHelper for the current language and then opens the panel; the panel's finished
 * listener starts listening once visible and destroys the recognizer once hidden. Recognizer
 * callbacks update the status text and mic colour, and on results either pass the top phrase to
 * OnSpeechResultListener or offer all phrases in a SuggestionCard.
 */
package com.bratenix.dictionarylibrary.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.dialog.OverlayPanel;

import app.icons.CircleIconButton;
import app.icons.Icon;
import app.icons.IconLabelButton;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.base.AdScaffold;

import app.listeners.SpeechDialogs;
import app.listeners.SpeechRecognizerHelper;
import app.listeners.TtsHelper;

import app.language.Language;

public class VoiceSearchCard extends OverlayPanel{
    private final TextView statusText;
    private final CircleIconButton micButton;
    private final IconLabelButton languageView;
    private final ImageView flagImage;
    /**
     * primaryLanguage and secondaryLanguage come from the ad config at construction and never
     * change; currentLanguage is only ever assigned one of them and picks the recognizer locale.
     */
    private final Language primaryLanguage;
    private final Language secondaryLanguage;
    private Language currentLanguage;
    private OnSpeechResultListener resultListener;
    /**
     * Created in show, then released and set to null when the panel hides.
     */
    private SpeechRecognizerHelper recognizer;
    private final Activity activity;

    /**
     * Interface for receiving speech recognition results.
     */
    public interface OnSpeechResultListener {
        /**
         * Receives the chosen phrase with the code of the language it was spoken in.
         */
        void onResult(String text, String languageCode);
    }

    /**
     * A second bottom panel listing every recognition candidate; tapping one closes it and
     * delivers that phrase.
     */
    private static class SuggestionCard extends OverlayPanel {

        @Override
        public void show(View view) {
            super.show(view);
        }

        /**
         * languageCode is captured at creation, so a later language swap on the voice card does
         * not change the code sent with a picked phrase.
         */
        private SuggestionCard(Context context, OnSpeechResultListener listener, ArrayList<String> suggestions, String languageCode){
            super(context);
            int padding=Dimens.dpToPx(context, 10);
            int padding2=padding*2;
            GradientDrawable gradientDrawable=new GradientDrawable();
            gradientDrawable.setColor(ThemeColors.getBackColor());
            gradientDrawable.setCornerRadius(padding);
            RelativeLayout.LayoutParams mainContainerLayoutParam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mainContainerLayoutParam.setMargins(padding, 0, padding, padding2);
            mainContainerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            LinearLayout mainContainer=new LinearLayout(context);
            mainContainer.setOrientation(LinearLayout.VERTICAL);
            mainContainer.setLayoutParams(mainContainerLayoutParam);
            mainContainer.setBackground(gradientDrawable);
            mainContainer.setElevation(padding);
            mainContainer.setClipToPadding(false);
            mainContainer.setPadding(0, padding, 0, padding);
            getContainer().addView(mainContainer);
            // One listener serves every row: it reads the phrase back from the tapped TextView and
            // dismisses this panel before calling listener, which must be non-null.
            View.OnClickListener clickListener = view -> {
                dismiss();
                listener.onResult(((TextView)view).getText().toString(), languageCode);
            };
            // labelBg and labelLayoutParam are built once and shared by all rows.
            GradientDrawable labelBg = new GradientDrawable();
            labelBg.setColor(ThemeColors.getBackColor());
            labelBg.setCornerRadius(padding/2f);
            LinearLayout.LayoutParams labelLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            labelLayoutParam.setMargins(padding2, padding, padding2, padding);
            // Rows appear in the order the recognizer returned the candidates; an empty list gives
            // an empty card.
            for (String s : suggestions) {
                TextView labelItem = new TextView(context);
                labelItem.setClickable(true);
                labelItem.setBackground(labelBg);
                labelItem.setTextColor(ThemeColors.getFontColor());
                labelItem.setTextSize(Prefs.getFontSize()+5);
                labelItem.setLayoutParams(labelLayoutParam);
                labelItem.setText(s);
                labelItem.setOnClickListener(clickListener);
                labelItem.setElevation(padding/2f);
                labelItem.setPadding(padding2, padding/2, padding, padding/2);
                mainContainer.addView(labelItem);
            }
        }
    }

    /**
     * Creates the speech recognizer for the current language.
     */
    private void createRecognizer() {
        // The locale comes from TtsHelper.findLocale on the current language's code; a later swap
        // changes it through setLocale instead of building a new helper.
        recognizer = new SpeechRecognizerHelper(
                context,
                TtsHelper.findLocale(currentLanguage.getCode()),
                new SpeechRecognizerHelper.RecognitionCallback() {

                    @Override
                    public void onResults(ArrayList<String> results) {
                        // The voice panel is closed before any result is handed on, so a
                        // SuggestionCard opens on parentView by itself.
                        dismiss();
                        if (resultListener != null) {
                            // results must hold at least one entry. A single candidate, or a first
                            // candidate longer than 19 characters, goes straight to the listener;
                            // e.g. two candidates of 5 characters each open the SuggestionCard
                            // instead. With no result listener the results are dropped after the
                            // panel closes.
                            if (results.size() == 1 || results.get(0).length() > 19)
                                resultListener.onResult(results.get(0), currentLanguage.getCode());
                            else{
                                SuggestionCard suggestionCard = new SuggestionCard(context, resultListener ,results, currentLanguage.getCode());
                                suggestionCard.show(parentView);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        statusText.setText("");
                        // When showTtsError returns true the panel stays open; when it returns
                        // false the panel is dismissed.
                        if (SpeechDialogs.showTtsError(activity, parentView, errorCode))
                            return;
                        dismiss();
                    }

                    @Override
                    public void onSpeechStart() {
                        statusText.setText(Strings.get(context, "listening"));
                        // The mic is disabled and turned green while speech is heard, so a second
                        // tap cannot restart listening mid-phrase; onSpeechEnd makes it red and
                        // enabled again.
                        micButton.setEnabled(false);
                        micButton.setFontColor(ThemeColors.GREEN);
                    }

                    @Override
                    public void onSpeechEnd() {
                        micButton.setEnabled(true);
                        micButton.setFontColor(ThemeColors.RED);
                        statusText.setText("");
                    }
                }
        );
    }

    private void onMicClicked(View v) {
        // recognizer is non-null only after show and before the panel is hidden, which destroys
        // it; a click outside that window would throw.
        recognizer.startListening();
    }

    /**
     * Swaps between primary and secondary language and updates the flag,
     * the label and the recognizer locale.
     */
    private void onLanguageSwapClicked(View v) {

        // The toggle compares by reference: anything other than primaryLanguage switches to
        // primaryLanguage. If secondaryLanguage is null, the first tap leaves currentLanguage null
        // with flag and label unchanged, and the next tap returns to primary.
        if (currentLanguage == primaryLanguage) {
            currentLanguage = secondaryLanguage;

        } else {
            currentLanguage = primaryLanguage;
        }

        if (currentLanguage != null) {
            flagImage.setImageResource(currentLanguage.getFlagResId());
            languageView.setText(currentLanguage.getName());

            // recognizer exists only while the panel is shown, so a swap at other times just
            // changes currentLanguage, which the next show uses.
            if (recognizer != null) {
                Locale newLocale = TtsHelper.findLocale(currentLanguage.getCode());
                recognizer.setLocale(newLocale);
            }
        }
    }

    /**
     * Visibility callback: hiding releases the recognizer, showing starts listening at once with
     * the recognizer show has just created.
     */
    private void onListeningChanged(boolean listening) {
        // A hide callback after the recognizer is already released, or a show callback without
        // one, returns here.
        if(recognizer == null) return;

        if(!listening) {
            recognizer.destroy();
            recognizer = null;
        }else {
            recognizer.startListening();
        }
    }

    /**
     * Setting null makes result callbacks close the panel without delivering anything.
     */
    public void setResultListener(OnSpeechResultListener listener) {
        this.resultListener = listener;
    }


    @Override
    public void show(View view) {
        // The recognizer has to exist before super.show, which fires the visibility listener that
        // calls startListening.
        createRecognizer();
        super.show(view);
    }

    public VoiceSearchCard(Activity activity) {
        // The panel is built on the application context, while the Activity is kept for the
        // SpeechDialogs error dialogs.
        super(activity.getApplicationContext());
        this.activity = activity;
        // get config from AdConfig
        primaryLanguage = AdScaffold.getAdConfig().getPrimaryLanguage();
        secondaryLanguage = AdScaffold.getAdConfig().getSelectedLanguage();
        currentLanguage = primaryLanguage;

        // padding is 10 dp and padding2 is 20 dp; together they set the card's margins, corner
        // radius, elevation and spacing.
        int padding = Dimens.dpToPx(context, 10);
        int padding2 = padding * 2;
        // GradientDrawable for card background
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(ThemeColors.getThemeColor());
        cardBg.setCornerRadius(padding);
        // Main card layout params
        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLayoutParams.setMargins(padding, 0, padding, padding2);
        // ALIGN_PARENT_BOTTOM with a 20 dp bottom margin puts the card at the bottom of the
        // overlay.
        cardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Main card container
        LinearLayout mainCardLayout = new LinearLayout(context);
        mainCardLayout.setOrientation(LinearLayout.VERTICAL);
        mainCardLayout.setLayoutParams(cardLayoutParams);
        mainCardLayout.setBackground(cardBg);
        mainCardLayout.setElevation(padding);
        mainCardLayout.setClipToPadding(false);
        getContainer().addView(mainCardLayout);

        // Status text
        LinearLayout.LayoutParams txtLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLayoutParam.gravity=Gravity.CENTER_HORIZONTAL;
        txtLayoutParam.setMargins(padding2, padding2, padding2, padding2);
        statusText = new TextView(context);
        statusText.setLayoutParams(txtLayoutParam);
        statusText.setTextSize(18);
        statusText.setTextColor(ThemeColors.WHITE);
        mainCardLayout.addView(statusText);

        // Mic button layout params (wrap_content)
        LinearLayout.LayoutParams micButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        micButtonParams.gravity=Gravity.CENTER_HORIZONTAL;
        micButtonParams.setMargins(0, 0, 0, padding2);
        // Mic button
        micButton = new CircleIconButton(context);
        micButton.setSymbol(Icon.Microphone);
        micButton.setLayoutParams(micButtonParams);
        // The mic is a 96 dp circle, red on white while idle.
        micButton.setSize(Dimens.dpToPx(context, 96));
        micButton.setBackColor( ThemeColors.WHITE);
        micButton.setFontColor(ThemeColors.RED);
        micButton.setOnClickListener(view -> this.onMicClicked(view));
        mainCardLayout.addView(micButton);

        // Language display & swap button
        LinearLayout.LayoutParams languageViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        languageViewParam.gravity=Gravity.CENTER_HORIZONTAL;
        languageViewParam.setMargins(padding*4, 0, padding*4, padding2);

        languageView = new IconLabelButton(context);
        languageView.setBackColor(ThemeColors.WHITE);
        languageView.setFontColor(ThemeColors.getThemeColor());
        languageView.setLayoutParams(languageViewParam);

        int imageWidth = Dimens.dpToPx(context, 48);
        LinearLayout.LayoutParams flagImageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flagImageParam.width=imageWidth;
        flagImageParam.height=imageWidth;
        flagImageParam.setMargins(padding, 0, padding, 0);
        flagImage = new ImageView(context);
        flagImage.setLayoutParams(flagImageParam);
        // The flag is inserted at child index 1 among the button's existing children instead of
        // being appended.
        languageView.addView(flagImage, 1);

        // Without a primary language, the flag and label stay empty until a swap picks a non-null
        // language.
        if(currentLanguage != null) {
            flagImage.setImageResource(currentLanguage.getFlagResId());
            languageView.setText(currentLanguage.getName());

        }
        languageView.setOnClickListener(view -> this.onLanguageSwapClicked(view));
        mainCardLayout.addView(languageView);

        // Ties the recognizer's lifetime to the panel's visibility through onListeningChanged.
        this.setOnFinishedListener((visible) -> onListeningChanged(visible));
    }

}
