/*
 * Builds the translation screen in code and runs the translate flow. The constructor lays out an
 * input panel over an output panel, with their weights, the buttons' enabled states and the
 * character limit all driven by text watchers and the keyboard listener. A single tag-dispatched
 * click listener handles every button. runLookup normalizes the typed text and tries the local
 * catalog lookup first; when that misses, the suggestion list is asked and its answer returns
 * through onLookupResult. Both paths end in showResult, which fills the output panel, updates the
 * language usage counters and stores the entry in history.
 */
package app.dictionary.translation;

import app.base.AdScaffold;
import app.catalog.CatalogItem;
import app.catalog.DatabaseHelper;
import app.catalog.ImeSupport;
import app.catalog.LocaleUtils;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.TextUtils2;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.icons.CircleIconButton;
import app.icons.Icon;
import app.icons.IconTextView;
import app.language.Language;
import app.listeners.DictionaryLookup;
import app.listeners.DirectionChangeListener;
import app.listeners.SpeechDialogs;
import app.listeners.TtsHelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.controls.TtsErrorDialog;
import com.bratenix.dictionarylibrary.controls.VoiceSearchCard;

import java.util.Locale;

public class TranslateView extends AdScaffold {
    /**
     * Static, so it is shared by every instance for the life of the process;
     * setInterstitialsEnabled compares it with the intent's "word" extra so the same incoming word
     * is not filled in and looked up a second time.
     */
    private static String lastWord = "";
    private final LanguageDirectionView languageBar;
    private final ScrollView resultScroll;
    private final IconTextView clearButton;
    private final IconTextView expandButton;
    private final EditText inputText;
    private final TextView charCounter;
    private final TextView translationText;
    private final TextView secondaryText;
    private final CircleIconButton translateButton;
    private final CircleIconButton listenButton;
    private final CircleIconButton speechButton;
    private final CircleIconButton speakTargetButton;
    private final CircleIconButton copyButton;
    private final CircleIconButton shareButton;
    private final SuggestionList suggestionList;
    /**
     * Not final because it is created lazily on the first microphone tap that passes the
     * permission check, then reused for later taps.
     */
    private VoiceSearchCard voiceCard;

    public TranslateView(Activity activity) {

        // Runs before the constructor body, but buttonClickListener is an instance field
        // initializer, so it is already set when the buttons below register it.
        super(activity, false, false, false);

        // Most spacing in the layout is derived from these two values; for example, the input
        // text's right margin is buttonSize - margin, which is 37dp.
        int margin = Dimens.dpToPx(appContext,5);
        int buttonSize = Dimens.dpToPx(appContext,42);

        //region languageBar
        RelativeLayout.LayoutParams languageBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        languageBarParams.addRule(RelativeLayout.CENTER_VERTICAL);

        languageBar = new LanguageDirectionView(appContext);
        languageBar.setLayoutParams(languageBarParams);
        // Fires when the languages in the bar change, including the swap from the change-direction
        // button. It re-checks the translate and listen buttons against the current input and may
        // retarget the keyboard language hints.
        languageBar.setDirectionChangedListener(new DirectionChangeListener() {
            @Override
            public void onDirectionChanged(Language from, Language to) {

                // Re-evaluated here because the source language affects whether speech output is
                // available, not only the input length.
                translateButton.setEnabled(inputText.getText().length() != 0);
                listenButton.setEnabled(TtsHelper.isSupportedLanguage(from.getCode())&& inputText.getText().length()>0);

                if (Prefs.canAutoChangeKeyboardLang()) {
                    // SDK_INT greater than M means API 24 or newer, which is the level that
                    // provides setImeHintLocales.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        Locale localeA;
                        if("no".equals(from.getCode())||"tl".equals(from.getCode())){
                            // Map these language codes to the locale tags used for the keyboard hint
                            localeA = from.getLocale();
                            // For "no" the hint becomes "nb", and for "tl" it becomes "fil"; every
                            // other code uses the language's own locale in the else branch.
                            if("no".equals(from.getCode()))
                                localeA = new Locale("nb");
                            else if("tl".equals(from.getCode()))
                                localeA = new Locale("fil");
                            ImeSupport.prepare();
                            // The hint list puts the source locale first, followed by the target
                            // locale.
                            inputText.setImeHintLocales(LocaleUtils.create(new Locale[]{localeA, to.getLocale()}));
                        }else {
                            ImeSupport.prepare();
                            inputText.setImeHintLocales(LocaleUtils.create(new Locale[]{from.getLocale(), to.getLocale()}));
                        }

                        ((InputMethodManager) appContext.getSystemService(
                                Context.INPUT_METHOD_SERVICE)).restartInput(inputText);
                    }
                }
            }
        });

        getContentArea().addView(languageBar);
        //endregion

        //region rootLayout
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        LinearLayout rootLayout = new LinearLayout(appContext);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Both panels normally weigh 1 out of 2, so each gets half the height; the expand button
        // and the keyboard listener change these weights at runtime.
        rootLayout.setWeightSum(2f);
        //endregion

        //region Input Panel
        LinearLayout.LayoutParams inputPanelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The input panel gets the 2*margin gap on all four sides.
        inputPanelParams.setMargins(margin*2,margin*2,margin*2,margin*2);
        inputPanelParams.weight = 1f;
        // A height of 0 lets the weight alone decide the vertical share, so later changes to
        // weight take effect once requestLayout is called.
        inputPanelParams.height = 0;
        RelativeLayout inputPanel = new RelativeLayout(appContext);
        inputPanel.setLayoutParams(inputPanelParams);

        GradientDrawable inputBackground = new GradientDrawable();
        inputBackground.setCornerRadius(margin);
        inputBackground.setColor(ThemeColors.getBackColor());
        inputPanel.setBackground(inputBackground);

        rootLayout.addView(inputPanel);
        // The panel is added to rootLayout before its elevation is set; the order has no effect on
        // the drawn result.
        inputPanel.setElevation(margin);

        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        ScrollView inputContainer = new ScrollView(appContext);
        inputContainer.setLayoutParams(scrollViewParams);
        // fillViewport stretches the scroll content to the full panel height even when the text is
        // short, so taps anywhere in the panel reach the EditText.
        inputContainer.setFillViewport(true);

        inputPanel.addView(inputContainer);
        //endregion

        //region Output Panel
        LinearLayout.LayoutParams outputPanelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin is 0 because the input panel's bottom margin already separates the two
        // panels, so the gap stays 2*margin instead of doubling.
        outputPanelParams.setMargins(margin*2,0,margin*2,margin*2);
        outputPanelParams.weight = 1f;
        outputPanelParams.height = 0;
        RelativeLayout outputPanel = new RelativeLayout(appContext);
        outputPanel.setLayoutParams(outputPanelParams);

        GradientDrawable outputBackground = new GradientDrawable();
        outputBackground.setCornerRadius(margin);
        // The output panel uses the theme color, and the text and buttons placed on it use the
        // background color, so its colors are the reverse of the input panel's.
        outputBackground.setColor(ThemeColors.getThemeColor());
        outputPanel.setBackground(outputBackground);

        rootLayout.addView(outputPanel);
        outputPanel.setElevation(margin);

        resultScroll = new ScrollView(appContext);
        resultScroll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        outputPanel.addView(resultScroll);
        //endregion

        //region Expand / Collapse
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The same params object is used for both clearButton and expandButton; each one ends up
        // in the top-right corner of its own parent panel.
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        clearButton = new IconTextView(appContext);
        clearButton.setSymbol(Icon.CancelSmall);
        clearButton.setLayoutParams(closeButtonParams);
        clearButton.setSize(buttonSize);
        clearButton.setPressedForeground(Color.argb(125,30,30,30));
        clearButton.setForeground(Color.argb(255,30,30,30));
        // It starts out invisible and becomes visible only once the input has text; INVISIBLE
        // keeps its space in the layout.
        clearButton.setVisibility(View.INVISIBLE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing the text triggers the input watcher, which hides this button again and
                // disables translate and listen.
                inputText.setText("");
                showKeyboardFor(inputText);
            }
        });
        inputPanel.addView(clearButton);

        expandButton = new IconTextView(appContext);
        expandButton.setSymbol(Icon.StretchOut);
        expandButton.setLayoutParams(closeButtonParams);
        expandButton.setSize(buttonSize);
        expandButton.setPressedForeground(Color.argb(125,255,255,255));
        expandButton.setForeground(ThemeColors.WHITE);
        // GONE until the translation text is non-empty, as set by the translationText watcher.
        expandButton.setVisibility(View.GONE);
        // The tag records the split state: "0" is the normal even split, and "1" means the output
        // panel is enlarged.
        expandButton.setTag("0");

        expandButton.setOnClickListener(view -> {

            // In the enlarged state, with the weight sum at 2, the input gets 0.4/2 = 20% of the
            // height and the output gets 1.6/2 = 80%.
            if("0".equals(expandButton.getTag().toString())){
                inputPanelParams.weight = 0.4f;
                outputPanelParams.weight = 1.6f;
                expandButton.setTag("1");
                expandButton.setSymbol(Icon.StretchIn);
            }else{
                inputPanelParams.weight = 1f;
                outputPanelParams.weight = 1f;
                expandButton.setTag("0");
                expandButton.setSymbol(Icon.StretchOut);
            }
            // Changing a LayoutParams weight has no visible effect until a new layout pass, which
            // this call requests.
            rootLayout.requestLayout();
        });

        outputPanel.addView(expandButton);
        //endregion
        
        //region inputText
        RelativeLayout.LayoutParams inputTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The right margin of buttonSize - margin leaves room for the clear button, and the bottom
        // margin of buttonSize keeps the text above the button row.
        inputTextParams.setMargins(margin*2,margin,buttonSize-margin,buttonSize);
        inputTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        inputText = new EditText(appContext);
        inputText.setLayoutParams(inputTextParams);
        inputText.setTextColor(ThemeColors.getFontColor());
        inputText.setTextSize(Prefs.getFontSize());
        inputText.setBackgroundColor(ThemeColors.TRANSPARENT);
        inputText.setHighlightColor(ThemeColors.withAlpha(120,ThemeColors.getThemeColor()));
        inputText.setHintTextColor(ThemeColors.withAlpha(120,ThemeColors.getFontColor()));
        inputText.setHint("Text…");
        inputText.setGravity(Gravity.TOP);
        FrameLayout.LayoutParams borderLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        RelativeLayout baseInput = new RelativeLayout(appContext);
        baseInput.setLayoutParams(borderLayoutParams);
        baseInput.addView(inputText);

        inputContainer.addView(baseInput);
        //endregion

        //region charCounter
        RelativeLayout.LayoutParams counterParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The counter sits in the bottom-right corner of the input panel and stays invisible until
        // the text passes 370 characters.
        counterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        counterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        charCounter = new TextView(appContext);
        charCounter.setLayoutParams(counterParams);
        charCounter.setTextColor(ThemeColors.withAlpha(180,ThemeColors.getFontColor()));
        charCounter.setTextSize(12f);
        charCounter.setVisibility(View.INVISIBLE);

        inputPanel.addView(charCounter);
        //endregion

        //region translationText
        LinearLayout textBox = new LinearLayout(appContext);
        textBox.setOrientation(LinearLayout.VERTICAL);
        textBox.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        resultScroll.addView(textBox);

        ViewGroup.MarginLayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The right margin matches the input text's margin, so the translation does not run under
        // the expand button.
        tParams.setMargins(margin*2,margin*2,buttonSize-margin,0);

        translationText = new TextView(activity);
        translationText.setLayoutParams(tParams);
        translationText.setTextSize(Prefs.getFontSize());
        translationText.setTextColor(ThemeColors.getBackColor());
        translationText.setBackgroundColor(ThemeColors.TRANSPARENT);
        translationText.setHighlightColor(ThemeColors.withAlpha(120,ThemeColors.getFontColor()));
        translationText.setTextIsSelectable(true);

        textBox.addView(translationText);
        //endregion

        //region secondaryText
        ViewGroup.MarginLayoutParams btParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The bottom margin of buttonSize + margin keeps the last line of the secondary text clear
        // of the bottom button row.
        btParams.setMargins(margin*2,margin,buttonSize-margin,buttonSize+margin);

        secondaryText = new TextView(activity);
        secondaryText.setLayoutParams(btParams);
        // Drawn 2 units smaller than the main text and with partial alpha, to set it apart from
        // the translation.
        secondaryText.setTextSize(Prefs.getFontSize()-2f);
        secondaryText.setTextColor(ThemeColors.withAlpha(175,ThemeColors.getBackColor()));
        secondaryText.setBackgroundColor(ThemeColors.TRANSPARENT);
        secondaryText.setTextIsSelectable(true);

        textBox.addView(secondaryText);
        //endregion

        getMainArea().addView(rootLayout);

        //region Common button params
        ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every round button in both rows, so changing it changes
        // the spacing of all of them.
        buttonParams.setMargins(margin*2, 0, margin*2, margin);
        //endregion

        //region translateButton
        translateButton = new CircleIconButton(appContext);
        translateButton.setSymbol(Icon.Translate);
        translateButton.setSize(buttonSize);
        translateButton.setLayoutParams(buttonParams);
        translateButton.setBackColor(ThemeColors.getThemeColor());
        translateButton.setFontColor(ThemeColors.getBackColor());
        // Each button's tag is the key that buttonClickListener switches on.
        translateButton.setTag(BUTTON_TRANSLATE);
        translateButton.setOnClickListener(buttonClickListener);
        //endregion

        //region listenOriginal
        listenButton = new CircleIconButton(appContext);
        listenButton.setSymbol(Icon.VolumeUp);
        listenButton.setSize(buttonSize);
        listenButton.setLayoutParams(buttonParams);
        listenButton.setBackColor(ThemeColors.getThemeColor());
        listenButton.setFontColor(ThemeColors.getBackColor());
        listenButton.setTag(BUTTON_FROM_LISTEN);
        listenButton.setOnClickListener(buttonClickListener);
        //endregion

        //region speechButton
        speechButton = new CircleIconButton(appContext);
        speechButton.setSymbol(Icon.Microphone);
        speechButton.setSize(buttonSize);
        speechButton.setLayoutParams(buttonParams);
        speechButton.setBackColor(ThemeColors.getThemeColor());
        speechButton.setFontColor(ThemeColors.getBackColor());
        speechButton.setTag(BUTTON_SPEECH);
        speechButton.setOnClickListener(buttonClickListener);
        //endregion

        //region change direction
        CircleIconButton changeDirection = new CircleIconButton(appContext);
        changeDirection.setSymbol(Icon.Switch);
        changeDirection.setSize(buttonSize);
        changeDirection.setLayoutParams(buttonParams);
        changeDirection.setBackColor(ThemeColors.getThemeColor());
        changeDirection.setFontColor(ThemeColors.getBackColor());
        changeDirection.setTag(BUTTON_CHANGE_DIRECTION);
        changeDirection.setOnClickListener(buttonClickListener);
        //endregion

        //region topButtons
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // This row is anchored to the bottom center of the input panel, below the text area.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout topButtons = new LinearLayout(appContext);
        topButtons.setLayoutParams(layoutParams);

        topButtons.addView(translateButton);
        topButtons.addView(speechButton);
        topButtons.addView(listenButton);
        topButtons.addView(changeDirection);

        inputPanel.addView(topButtons);
        //endregion

        //region speakTargetButton
        speakTargetButton = new CircleIconButton(appContext);
        speakTargetButton.setSymbol(Icon.VolumeUp);
        speakTargetButton.setSize(buttonSize);
        speakTargetButton.setLayoutParams(buttonParams);
        speakTargetButton.setBackColor(ThemeColors.getBackColor());
        speakTargetButton.setFontColor(ThemeColors.getThemeColor());
        speakTargetButton.setTag(BUTTON_TO_LISTEN);
        speakTargetButton.setOnClickListener(buttonClickListener);
        //endregion

        //region copyButton
        copyButton = new CircleIconButton(appContext);
        copyButton.setSymbol(Icon.Copy);
        copyButton.setSize(buttonSize);
        copyButton.setLayoutParams(buttonParams);
        copyButton.setBackColor(ThemeColors.getBackColor());
        copyButton.setFontColor(ThemeColors.getThemeColor());
        copyButton.setTag(BUTTON_COPY);
        copyButton.setOnClickListener(buttonClickListener);
        //endregion

        //region shareButton
        shareButton = new CircleIconButton(appContext);
        shareButton.setSymbol(Icon.Share);
        shareButton.setSize(buttonSize);
        shareButton.setLayoutParams(buttonParams);
        shareButton.setBackColor(ThemeColors.getBackColor());
        shareButton.setFontColor(ThemeColors.getThemeColor());
        shareButton.setTag(BUTTON_SHARE);
        shareButton.setOnClickListener(buttonClickListener);
        //endregion

        RelativeLayout.LayoutParams bottompLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The output panel's row is anchored to its bottom center in the same way.
        bottompLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottompLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout bottomButtons = new LinearLayout(appContext);
        bottomButtons.setLayoutParams(bottompLayoutParams);
        bottomButtons.addView(speakTargetButton);
        bottomButtons.addView(copyButton);
        bottomButtons.addView(shareButton);

        outputPanel.addView(bottomButtons);

        // These buttons start out disabled; only the text watchers below and the lookup result
        // handlers enable them. The speech and change-direction buttons are never disabled here.
        shareButton.setEnabled(false);
        copyButton.setEnabled(false);
        speakTargetButton.setEnabled(false);
        listenButton.setEnabled(false);
        translateButton.setEnabled(false);

        translateButton.setElevation(margin);
        copyButton.setElevation(margin);
        shareButton.setElevation(margin);
        speechButton.setElevation(margin);
        listenButton.setElevation(margin);
        speakTargetButton.setElevation(margin);
        changeDirection.setElevation(margin);

        //region history
        View historyButton = createButton(Icon.History);
        historyButton.setTag(BUTTON_HISTORY);
        historyButton.setOnClickListener(buttonClickListener);
        //endregion

        suggestionList = new SuggestionList(appContext);
        // Suggestion results come back through onLookupResult, the same handler used for every
        // result that does not come from the local catalog.
        suggestionList.setResultListener(this::onLookupResult);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Worked example: pasting 450 characters makes the length greater than 400, so the
                // text is cut to 400 and this method returns early. The setText call fires the
                // watcher again with a length of 400, and that nested call shows "400/400" and
                // updates the buttons.
                if (s.length() > 370) {
                    charCounter.setText(s.length() + "/400");
                    charCounter.setVisibility(View.VISIBLE);

                    if (s.length() > 400) {
                        inputText.setText(s.subSequence(0, 400));
                        // Puts the cursor at the end of the truncated text; after setText it would
                        // otherwise be placed at the start.
                        inputText.setSelection(400);
                        return;
                    }
                } else {
                    charCounter.setVisibility(View.INVISIBLE);
                }

                translateButton.setEnabled(inputText.getText().length() != 0);
                // Listening needs both non-empty input and a source language that TtsHelper
                // reports as supported.
                listenButton.setEnabled(TtsHelper.isSupportedLanguage(languageBar.getFromLanguage().getCode()) && inputText.getText().length() > 0);
                clearButton.setVisibility(inputText.getText().length() != 0?View.VISIBLE:View.INVISIBLE);
            }
        });

        translationText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the translation puts the copy button back into copy mode, ending a
                // pending translate-back window early.
                copyButton.setTag(BUTTON_COPY);
                copyButton.setSymbol(Icon.Copy);
                copyButton.setEnabled((translationText.getText().length() != 0));
                shareButton.setEnabled((translationText.getText().length() != 0));
                // The tag holds the target language code that showResult sets, so speaking is
                // possible only after a successful result whose language TtsHelper supports.
                speakTargetButton.setEnabled(translationText.getTag()!=null&&translationText.getText().length()>0&&TtsHelper.isSupportedLanguage(translationText.getTag().toString()));
                expandButton.setVisibility((translationText.getText().length() == 0)?View.GONE:View.VISIBLE);
            }
        });

        Language lang1,lang2;

        // When the screen is wider than it is tall, the primary language becomes the source;
        // otherwise the selected language is the source.
        if(Prefs.getScreenWidth()>Prefs.getScreenHeight()) {
            lang1 = getAdConfig().getPrimaryLanguage();
            lang2 = getAdConfig().getSelectedLanguage();
        }else{
            lang1 = getAdConfig().getSelectedLanguage();
            lang2 = getAdConfig().getPrimaryLanguage();
        }

        languageBar.setLanguages(lang1,lang2);

        // While the keyboard is shown, the input panel takes the full weight of 2 and the output
        // panel is GONE. When it hides, the even split comes back and any enlarged state is
        // dropped along with the expand tag.
        setKeyboardListener(isVisible ->{
            if(isVisible){
                inputPanelParams.weight = 2f;
                outputPanel.setVisibility(View.GONE);
            }else{
                inputPanelParams.weight = 1f;
                outputPanelParams.weight = 1f;
                outputPanel.setVisibility(View.VISIBLE);
                expandButton.setTag("0");
                expandButton.setSymbol(Icon.StretchOut);
            }
            rootLayout.requestLayout();
        });
    }

    /**
     * These are compile-time constants, so they can be used as switch labels.
     * BUTTON_TRANSLATE_BACK is never a starting tag; the copy button carries it only for a short
     * time after a copy.
     */
    private static final String BUTTON_TRANSLATE = "translate";
    private static final String BUTTON_COPY = "copy";
    private static final String BUTTON_SHARE = "share";
    private static final String BUTTON_SPEECH = "speech";
    private static final String BUTTON_FROM_LISTEN = "fromListen";
    private static final String BUTTON_TO_LISTEN = "toListen";
    private static final String BUTTON_TRANSLATE_BACK = "translateBack";
    private static final String BUTTON_CHANGE_DIRECTION = "changeDirection";
    private static final String BUTTON_HISTORY = "history";

    /**
     * Created lazily on the main looper the first time copy is pressed, and then reused for the
     * delayed reset of the copy button.
     */
    private Handler handler;

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views without a tag are ignored, so only the tagged buttons above do anything.
            if(view.getTag() == null){
                return;
            }
            switch(view.getTag().toString()){
                case BUTTON_TRANSLATE:
                    // The button stays disabled until onLookupResult, a catalog hit, or a text
                    // edit enables it again, so repeated taps cannot start overlapping lookups.
                    view.setEnabled(false);
                    hideKeyboard();
                    runLookup();
                    break;
                case BUTTON_COPY:

                    // For RESET_COPY_BUTTON_TIMEOUT milliseconds after a copy, the same button
                    // shows the translate icon, and a tap in that window goes to the
                    // BUTTON_TRANSLATE_BACK case.
                    copyButton.setTag(BUTTON_TRANSLATE_BACK);
                    copyButton.setSymbol(Icon.Translate);

                    if(handler==null)
                        handler = new Handler(Looper.getMainLooper());

                    handler.postDelayed(() -> resetCopyButton(), RESET_COPY_BUTTON_TIMEOUT);

                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("translation", translationText.getText());

                    // When the clipboard service is unavailable, nothing is copied and no message
                    // appears, but the button still switches to translate-back mode.
                    if(clipboard!=null) {
                        clipboard.setPrimaryClip(clip);
                        AnimatedMessage.showTextWithSymbol(getRootLayout(), Strings.get(appContext, "copiedTo") + " : " + translationText.getText(), Icon.Copy);
                    }
                    break;
                case BUTTON_SPEECH:
                    // When the permission check returns false, the voice card is not shown.
                    if(SpeechDialogs.ensureMicPermission(activity, getRootLayout())){
                        if(voiceCard==null) {
                            voiceCard = new VoiceSearchCard(activity);
                            voiceCard.setResultListener((text, language) -> onVoiceResult(text,language));
                        }

                        hideKeyboard();
                        voiceCard.show(getMainArea());
                    }

                    break;
                case BUTTON_SHARE:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, translationText.getText().toString());
                    sendIntent.setType("text/plain");
                    // Shares the translation as plain text through the system chooser.
                    activity.startActivity(Intent.createChooser(sendIntent, "Share to..."));
                    break;
                case BUTTON_FROM_LISTEN:
                    // An empty input is not spoken. Otherwise the value returned by
                    // TtsHelper.speak is passed on to TtsErrorDialog.show.
                    if(inputText.getText().length()>0) {
                        TtsErrorDialog.show(
                                getMainArea(),
                                activity,
                                TtsHelper.speak(inputText.getText().toString(),
                                        languageBar.getFromLanguage().getCode()));
                    }
                    break;
                case BUTTON_TO_LISTEN:
                    if (translationText.getText().length() > 0) {
                        // With no target language code in the tag (no successful result yet),
                        // nothing is spoken.
                        if(translationText.getTag()!=null) {
                            TtsErrorDialog.show(
                                    getMainArea(),
                                    activity,
                            TtsHelper.speak(translationText.getText().toString(),
                                    translationText.getTag().toString()));
                        }
                    }
                    break;
                // Sends the current translation back as new input: the language bar is given the
                // translation's language code, the text is copied into the input, and a new lookup
                // runs.
                case BUTTON_TRANSLATE_BACK:
                    copyButton.setTag(BUTTON_COPY);
                    copyButton.setSymbol(Icon.Copy);
                    // The tag is null after an error or a cleared result, so in that case this
                    // only restores the copy icon.
                    if(translationText.getText()!=null&&translationText.getTag()!=null) {
                        languageBar.swapIfLanguageChanged(translationText.getTag().toString());
                        inputText.setText(translationText.getText());
                        runLookup();
                    }
                    break;
                case BUTTON_HISTORY:

                    // Starts the same activity class again, with the pageId extra set to the value
                    // given here.
                    Intent intent = new Intent(appContext, activity.getClass());
                    intent.putExtra("pageId",24);
                    activity.startActivity(intent);
                    break;
                case BUTTON_CHANGE_DIRECTION:
                    languageBar.swapLanguages();
                    break;
            }
        }

        // Lets the language bar adjust to the language reported with the voice result, then fills
        // the input and looks the text up just as a translate tap would.
        private void onVoiceResult(String text,String language){
            languageBar.swapIfLanguageChanged(language);
            inputText.setText(text);
            runLookup();
        }

        // Runs from the delayed handler; if translate-back was already used or the translation has
        // changed, the button is already in copy mode and this leaves it as it is.
        private void resetCopyButton() {
            copyButton.setTag(BUTTON_COPY);
            copyButton.setSymbol(Icon.Copy);
        }
    };

    /**
     * Each result first clears the output panel and its language tag, which also disables copy,
     * share and speak through the translation watcher.
     */
    private void onLookupResult(TranslationResult result) {
        translationText.setTag(null);
        translationText.setText("");
        secondaryText.setText("");
        translateButton.setEnabled(true);
        resultScroll.scrollTo(0,0);

        // An error is sent to the suggestion list when suggestions are allowed; otherwise it is
        // shown in a dialog, falling back to "Unknown error!" when the exception has no message.
        if(result.getError()!=null){
            if(result.isSuggestionAllowed()){
                translateButton.setEnabled(false);
                suggestionList.show(result.getName(), result.getFromLanguage(), result.getToLanguage(), false);
            }else {
                MessageDialog.showMessage(getMainArea(), "Error!", result.getError().getMessage() != null ? result.getError().getMessage() : "Unknown error!");
            }
            return;
        }

        // When parsing returns null, the output stays empty and only the translate button is
        // enabled again.
        TranslationResult2 tr = JsonHelper.parseTranslate(result);
        if (tr != null) {
            // A result with source text but an empty translation is treated like a miss and goes
            // to the suggestion list when suggestions are allowed.
            if (!tr.getSourceText().isEmpty()&&tr.getTranslation().isEmpty()&&result.isSuggestionAllowed()) {
                translateButton.setEnabled(false);
                suggestionList.show(result.getName(), result.getFromLanguage(), result.getToLanguage(), false);
            } else {
                showResult(tr);
            }
        }
    }

    /**
     * The shared last step for both catalog hits and parsed remote results.
     */
    private void showResult(TranslationResult2 tr) {
        // The tag is set before the text so that the translation watcher, which fires on setText,
        // already sees the new language code when it enables the speak button.
        translationText.setTag(tr.getTargetLanguage().getCode());
        translationText.setText(tr.getTranslation());
        // The extra details lookup uses the translated text in the target language; a null result
        // leaves secondaryText unchanged.
        String details = DictionaryLookup.lookup(appContext,tr.getTranslation(),tr.getTargetLanguage());
        if(details!=null)
            secondaryText.setText(details);
        // Counts the lookup toward the first-language total when the source matches the primary
        // language, and toward the second-language total otherwise.
        if(getAdConfig().getPrimaryLanguage().getCode().equals(tr.getSourceLanguage().getCode()))
            Prefs.incrementFirstLangCount();
        else
            Prefs.incrementSecondLangCount();

        HistoryDatabase.getInstance(appContext).insert(tr);
    }

    /**
     * Normalizes the input, tries the local catalog, and falls back to the suggestion list on a
     * miss. Empty input does nothing.
     */
    private void runLookup() {

        if(inputText.getText()==null||!(inputText.getText().length()>0)){
            return;
        }

        String word = inputText.getText().toString();
        // trim runs only when the text starts or ends with a space.
        if(word.startsWith(" ")||word.endsWith(" "))
            word = word.trim();

        // One replace pass does not collapse every run of spaces. For example, "hello   world"
        // becomes "hello  world" after the first pass and "hello world" after the second, which is
        // why this loops.
        while (word.contains("  "))
            word = word.replace("  "," ");

        CatalogItem item = DatabaseHelper.getWordHeader(appContext,word, languageBar.getFromLanguage(), languageBar.getToLanguage());

        // On a miss, leading and trailing punctuation is stripped and the lookup is retried once,
        // but only if stripping changed the word.
        if (item==null) {
            String w = TextUtils2.trimChars(word,TextUtils2.PUNCTUATION_CHARS);
            if(!word.equals(w)){
                word = w;
                item = DatabaseHelper.getWordHeader(appContext,word, languageBar.getFromLanguage(), languageBar.getToLanguage());
            }
        }

        if(item!=null) {
            translateButton.setEnabled(true);
            resultScroll.scrollTo(0,0);
            secondaryText.setText("");
            // A catalog hit is mapped into the same result type as a remote result: label becomes
            // the source text, extra becomes the translation, source becomes the source language,
            // and altSource becomes the target language.
            TranslationResult2 tr2 = new TranslationResult2();
            tr2.setSourceText(item.getLabel());
            tr2.setTranslation(item.getExtra());
            tr2.setSourceLanguage(item.getSource());
            tr2.setTargetLanguage(item.getAltSource());
            showResult(tr2);
        }else{
            // The cleaned word is passed on, so stripped punctuation is not sent. Its answer
            // arrives through onLookupResult.
            suggestionList.show(word,languageBar.getFromLanguage(),languageBar.getToLanguage(),true);
        }
    }

    /**
     * Passed to postDelayed, so the value is in milliseconds (3.5 seconds).
     */
    private static final int RESET_COPY_BUTTON_TIMEOUT = 3500;

    @Override
    public void setInterstitialsEnabled(boolean enabled) {

        super.setInterstitialsEnabled(enabled);

        // Nothing more is done when interstitials are being disabled.
        if(!enabled)
            return;

        boolean nowKeyBoard = true;
        // A non-empty incoming word that differs from lastWord is filled in and looked up, and the
        // keyboard stays hidden. Otherwise the keyboard is shown for typing.
        String incomingWord = activity.getIntent().getStringExtra("word");
        if(incomingWord!=null&&!incomingWord.isEmpty()&&!lastWord.equals(incomingWord)) {
            lastWord = incomingWord;
            // A single replace pass is applied here; runLookup collapses any runs of spaces that
            // remain.
            if(incomingWord.contains("  "))
                incomingWord = incomingWord.replace("  "," ");
            inputText.setText(incomingWord);
            runLookup();
            nowKeyBoard = false;
        }

        // Selecting the whole input means the next keystroke replaces it.
        inputText.setSelection(0,inputText.getText().length());

        if(nowKeyBoard){
            showKeyboardFor(inputText);
            // When the activity has no window, the soft input mode is left as it is.
            if(activity.getWindow()==null)
                return;
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            );
        }else{
            if(activity.getWindow()==null)
                return;
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            );
        }
    }
}
