/*
 * Builds one collapsible dictionary row: a header with a four-step frequency bar, the word and an
 * expand/collapse arrow, plus a detail panel created on demand below it. Tapping the header or the
 * arrow calls toggleExpanded, which either removes everything after the header or asks
 * buildDetails to query the database for phonetics, translations and examples and append them. The
 * header stays child 0 for the life of the view, so the child count alone tells whether the panel
 * is open. Taps on the word and on the action bar's buttons become ActionEvent objects passed to
 * the single registered OnActionListener, if one is set.
 */
package com.bratenix.dictionarylibrary.controls;

import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.catalog.LabelValue;
import app.catalog.WordEntry;

import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

import app.icons.Icon;
import app.icons.IconTextView;

import app.listeners.DictionaryLookup;

import app.language.Language;

import app.widgets.BubbleView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Clickable grammar-form row that expands inline to show phonetic,
 * action buttons, translations and examples.
 */
public class ExpandableEntryView extends LinearLayout {

    // ---------------------------------------------------------------
    // Listener interfaces
    // ---------------------------------------------------------------

    public interface OnActionListener {
        /**
         * Called from click handling; the event exposes the action plus the word and both
         * languages of the row that raised it.
         */
        void onAction(ActionEvent event);
    }

    /**
     * Draws four equal-width bubbles side by side: the first level bubbles get the theme color and
     * the rest the dark background color, so level 0 shows four empty bubbles and level 4 shows
     * four filled ones.
     */
    private static class LevelBarView extends LinearLayout {
        private LevelBarView(Context context, int level){
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            int marginPixels = Dimens.dpToPx(context, 1);
            int emptyColor = ThemeColors.getBackColorDark();
            int thisColor = ThemeColors.getThemeColor();

            LinearLayout.LayoutParams lvLp = new LinearLayout.LayoutParams(-1,-2);
            lvLp.weight = 1;
            lvLp.height = Dimens.dpToPx(context, 7.0f);
            // Each bubble keeps a 1dp gap on its right, while weight 1 splits the bar's width
            // evenly between the four.
            lvLp.setMargins(0, 0 , marginPixels, 0);
            for (int i=0;i<4;i++){
                BubbleView bubble = new BubbleView(context);
                bubble.setLayoutParams(lvLp);
                bubble.setColor((i>=level)?emptyColor:thisColor);
                addView(bubble);
            }
        }
    }

    /**
     * Non-static so its getters read the enclosing row's word and languages when called; only the
     * action is stored per event.
     */
    public class ActionEvent {
        private final AppRandom action;

        private ActionEvent(AppRandom action) {
            this.action = action;
        }

        public AppRandom getAction() {
            return action;
        }
        public Language getTargetLang() {
            return targetLang;
        }
        public Language getSourceLang() {
            return sourceLang;
        }
        public String getWord(){
            return word;
        }
    }

    // ---------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------
    private OnActionListener listener;

    /**
     * Plain headword text from the entry, without any German article added for display; lookups
     * and events use this value.
     */
    private final String word;
    /**
     * Part-of-speech code of the section this row came from; it selects the German-article case
     * and the translation section in buildDetails.
     */
    private final int entryType;
    private final Language sourceLang;
    private final Language targetLang;
    /**
     * 38dp in pixels, reused as level-bar width, toggle icon size and left indent of detail
     * content so these line up under the word.
     */
    private final int spacing;
    private final Context context;
    private final IconTextView toggleButton;

    // ---------------------------------------------------------------
    // Construction
    // ---------------------------------------------------------------

    public ExpandableEntryView(Context ctx, LabelValue entry, int entryType, Language sourceLang, Language targetLang) {
        // Delegates with no font-size change, so the word uses the preference font size as is.
        this(ctx, entry, entryType, sourceLang, targetLang, 0);
    }

    public ExpandableEntryView(Context ctx, LabelValue entry, int entryType, Language sourceLang, Language targetLang, int fontSizeDif) {
        super(ctx);
        setOrientation(VERTICAL);

        this.word = entry.getText();
        this.entryType = entryType;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
        this.context = ctx;
        spacing = Dimens.dpToPx(context,38);

        // ── Compact row: [level bar] [word] [toggle ▼/▲] ──
        RelativeLayout header = new RelativeLayout(context);
        header.setLayoutParams(new LayoutParams(-1, -2));
        header.setClickable(true);
        // The whole header is clickable, so tapping anywhere on the row, not only the arrow, opens
        // or closes the details.
        header.setOnClickListener(this::onRowClick);

        // Toggle button (right)
        RelativeLayout.LayoutParams toggleLp = new RelativeLayout.LayoutParams(-2, -2);
        toggleLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toggleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        toggleButton = new IconTextView(context);
        toggleButton.setSymbol(Icon.OpenDown);
        toggleButton.setSize(spacing);
        toggleButton.setLayoutParams(toggleLp);
        toggleButton.setForeground(ThemeColors.getBackColorDarker());
        toggleButton.setOnClickListener(this::onToggleClick);
        header.addView(toggleButton);

        // Word label (left, after the level bar)
        RelativeLayout.LayoutParams wordTextLp = new RelativeLayout.LayoutParams(-2, -2);
        wordTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
        wordTextLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // A left margin of 10dp plus the level-bar width keeps the word clear of the bar; a right
        // margin of spacing keeps long words from running under the toggle arrow.
        wordTextLp.setMargins(Dimens.dpToPx(context, 10) + spacing,
                0, spacing, 0);
        TextView tv = new TextView(ctx);
        // For German source words of entry type 8 a stored article is prepended; a null article
        // from the database shows the bare word.
        if("de".equals(sourceLang.getCode()) && entryType==8){
            String deArticle = DatabaseHelper.getDeArticle(ctx, word);
            tv.setText(((deArticle!=null)?deArticle:"") + word);
        }else{
            tv.setText(word);
        }
        tv.setTextSize(Prefs.getFontSize() + fontSizeDif);
        tv.setTextColor(ThemeColors.getFontColor());
        tv.setLayoutParams(wordTextLp);
        // The word label has its own click listener, so tapping it sends a Listen action instead
        // of toggling the row.
        tv.setOnClickListener(this::onListenClick);
        header.addView(tv);
        int level = 0;
        // Maps the entry's value to 0–4 filled bubbles: above 30 gives 4, above 15 gives 3, above
        // 7 gives 2, above 0 gives 1, and zero or negative gives 0; a value of 10 fills two
        // bubbles.
        if(entry.getValue()>30){
            level = 4;
        }else if(entry.getValue()>15){
            level = 3;
        }else if(entry.getValue()>7){
            level = 2;
        }else if(entry.getValue()>0.0f){
            level = 1;
        }
        RelativeLayout.LayoutParams levelBarLp = new RelativeLayout.LayoutParams(-2, -2);
        levelBarLp.width = spacing;
        levelBarLp.setMargins(0, Dimens.dpToPx(context, 5), 0, 0);
        levelBarLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        levelBarLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Added last but placed by its ALIGN_PARENT_LEFT rule, so its position does not depend on
        // the order children were added.
        View levelBar = new LevelBarView(context, level);
        levelBar.setLayoutParams(levelBarLp);
        header.addView(levelBar);

        addView(header);
    }

    // ---------------------------------------------------------------
    // Toggle logic
    // ---------------------------------------------------------------

    private void toggleExpanded() {
        int backColor;
        // More than one child means the detail panel is attached; collapsing removes every child
        // after index 0 so the header survives.
        if (getChildCount() > 1) {
            while (getChildCount() > 1) removeViewAt(1);
            toggleButton.setSymbol(Icon.OpenDown);
            backColor = ThemeColors.TRANSPARENT;
        } else {
            // Details are rebuilt from the database on every expand rather than kept between
            // opens.
            buildDetails();
            toggleButton.setSymbol(Icon.OpenUp);
            // An open row is tinted 2% darker than the normal background; closing restores
            // transparency.
            backColor = ThemeColors.adjustBrightnessRelative(ThemeColors.getBackColor(), -0.02f);
        }
        setBackgroundColor(backColor);
    }

    private void buildDetails() {
        int margin = Dimens.dpToPx(context, 5);
        LayoutParams detailLp = new LayoutParams(-1, -2);
        detailLp.setMargins(0, 0, margin, margin);
        LinearLayout detail = new LinearLayout(context);
        detail.setOrientation(LinearLayout.VERTICAL);
        detail.setLayoutParams(detailLp);

        // Phonetic
        String phonetic = DictionaryLookup.lookup(context, word, sourceLang);
        if (phonetic != null) {
            // Phonetic text is indented by spacing plus two margins, slightly further right than
            // the action bar and translations.
            detail.addView(createInfoView(context, (spacing)+(margin*2), phonetic));
        }

        // Action buttons
        LayoutParams actionsLp = new LayoutParams(-2, -2);
        actionsLp.setMargins(spacing, margin, margin, margin);
        WordActionBar actionBar = new WordActionBar(context);
        actionBar.setLayoutParams(actionsLp);
        // Button presses from the bar go through notifyAction, so they reach the listener only if
        // one has been set.
        actionBar.setButtonClickListener(this::notifyAction);
        // The extra info button is offered only when the source language code is "en" or "tr".
        if("en".equals(sourceLang.getCode()) || "tr".equals(sourceLang.getCode())){
            actionBar.addInfoButton();
        }
        detail.addView(actionBar);

        // Translation from target language entry
        ItemDetails targetEntry = DatabaseHelper.getWordContentFor(context, word, sourceLang, targetLang);
        if (targetEntry != null) {
            // Only the section whose part of speech equals this row's entryType supplies
            // translations.
            String[] translations = getTextsByLevel(targetEntry, entryType);
            if (translations != null && translations.length > 0) {
                StringBuilder sb = new StringBuilder();
                int max = 5;
                // Joins at most the first five translations with ", ", skipping the separator
                // after the last one shown: seven translations end after the fifth with no
                // trailing comma, and three read "a, b, c".
                for (int i = 0; i < translations.length && i < max; i++) {
                    sb.append(translations[i]);
                    if (i + 1 < translations.length && i < max-1) sb.append(", ");
                }
                LayoutParams translationLp = new LayoutParams(-2, -2);
                translationLp.setMargins(spacing, 0, margin * 7, margin);
                TextView translationTv = new TextView(context);
                translationTv.setTextSize(Prefs.getFontSize() - 3);
                translationTv.setText(sb.toString());
                translationTv.setTextColor(ThemeColors.getThemeColor());
                translationTv.setLayoutParams(translationLp);
                detail.addView(translationTv);

            }
            // Examples
            if (targetEntry.getTitles() != null && targetEntry.getTitles().length > 0) {
                LayoutParams speakLp = new LayoutParams(-1, -2);
                speakLp.setMargins(margin*3, 0, margin, 0);
                ExampleView speakBtn = new ExampleView(context, targetEntry, false);
                speakBtn.setLayoutParams(speakLp);
                detail.addView(speakBtn);
            }

        }

        addView(detail);
    }

    // ---------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------

    private static TextView createInfoView(Context ctx, int moveRight, String text) {
        LayoutParams lp = new LayoutParams(-2, -2);
        lp.setMargins(moveRight, 0, moveRight, 0);
        TextView tv = new TextView(ctx);
        tv.setTextColor(ThemeColors.getFontColorDark());
        tv.setTextSize(Prefs.getFontSize() - 3);
        tv.setLayoutParams(lp);
        tv.setText(text);
        return tv;
    }

    /**
     * Returns a new array of the same length holding each item's text in order; an empty input
     * gives an empty array.
     */
    private static String[] extractTexts(LabelValue[] labelValues) {
        int count = labelValues.length;
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = labelValues[i].getText();
        }
        return texts;
    }

    /**
     * Scans sections in order and returns the texts of the first whose part of speech equals
     * level; returns null when none match, which callers must check.
     */
    public static String[] getTextsByLevel(ItemDetails content, int level) {
        for (WordEntry section : content.getSections()) {
            if (section.getPartOfSpeech() == level) {
                return extractTexts(section.getForms());
            }
        }
        return null;
    }

    private void notifyAction(AppRandom action) {
        // With no listener set, the action is dropped.
        if (listener != null) listener.onAction(new ActionEvent(action));
    }

    // ---------------------------------------------------------------
    // Click handlers
    // ---------------------------------------------------------------

    private void onRowClick(View v) {
        toggleExpanded();
    }

    private void onToggleClick(View v) {
        toggleExpanded();
    }

    /**
     * Sends a Listen action for this row; nothing happens until a listener is set.
     */
    private void onListenClick(View v) {
        if (listener != null) {
            listener.onAction(new ActionEvent(AppRandom.Listen));
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all event delivery from this row.
     */
    public void setOnTVActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
