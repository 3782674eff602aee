/*
 * Renders the full detail screen for one dictionary item inside a scroll view: a hidden action
 * link, a tappable headword with subtitle, and a forms container that setContent fills. setContent
 * clears and rebuilds the container with one titled block per part-of-speech section, each form
 * shown as an ExpandableEntryView, followed by optional suggestions and examples. Callers may
 * append more rows through addSection and addVerbForms, which go into the same container and are
 * wiped by the next rebuild. User actions are not handled here but forwarded to the
 * WordResultView.ResultListener given at construction, which is called without a null check and so
 * must be supplied.
 */
package com.bratenix.dictionarylibrary.controls;

import app.catalog.CatalogItem;
import app.catalog.DatabaseHelper;
import app.catalog.DeclensionView;
import app.catalog.ItemDetails;
import app.catalog.WordEntry;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.listeners.TtsHelper;

import lorvilin.IrregularVerb;
import lorvilin.VerbFormRow;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Scrollable detail panel for a single dictionary entry.
 * Displays the headword, subtitle, translation sections, verb forms,
 * suggestions and examples.
 */
class WordDetailView extends ScrollView {
    /**
     * 5dp in pixels; margins throughout are multiples of it, so section titles sit 15dp in and
     * 15dp down.
     */
    private final int spacing;
    /**
     * Content last passed to setContent; null until then, which turns speaking and suggestion
     * lookups into no-ops.
     */
    private ItemDetails wordContent;
    private final WordResultView.ResultListener listener;
    private final LinearLayout root, formsContainer;
    private final TextView actionView, wordView, subtitleView;
    /**
     * Item whose sections are currently drawn; compared by reference in setContent to skip
     * rebuilding for the same object.
     */
    private CatalogItem currentEntry;

    /**
     * The tag set by showActionItem carries the item to open; the link hides itself after every
     * tap, even when there is no tag.
     */
    private void onActionClick(View v) {
        if(v.getTag() != null) {
            CatalogItem item = (CatalogItem)v.getTag();
            if(item != null) {
                listener.onSuggestionTapped(item);
            }
        }
        actionView.setVisibility(View.GONE);
    }

    private void onSpeakClick(View view) {
        if (wordContent != null) {
            // Speaks the item's label in its source language; a tap before any content is set does
            // nothing.
            TtsHelper.speak(wordContent.getItem().getLabel(),
                    wordContent.getItem().getSource().getCode());
        }
    }

    /**
     * Relays events from every ExpandableEntryView row to the screen's listener unchanged.
     */
    private void onItemAction(ExpandableEntryView.ActionEvent event) {
        listener.onAction(event);
    }

    /**
     * Resolves the tapped suggestion's text into a word header in the current item's source and
     * alt-source languages and hands it to onSuggestionLongTapped; with no content the tap is
     * ignored.
     */
    private void onSuggestionClick(View view) {
        if(view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = (textView.getText()!=null)?((TextView)view).getText().toString():null;
            if(text != null) {
                if(wordContent != null) {
                    listener.onSuggestionLongTapped(DatabaseHelper.getWordHeader(context, text, wordContent.getItem().getSource(),
                            wordContent.getItem().getAltSource()));
                }
            }
        }
    }

    private final Context context;

    // ---------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------

    public void addSection(DeclensionView section) {
        formsContainer.addView(section);
    }

    /**
     * Adds rows for past simple, past participle, third person and present participle; whichever
     * form equals word exactly is drawn in the theme color and the rest in the normal font color.
     * Word must be non-null because equals is called on it.
     */
    public void addVerbForms(IrregularVerb irVerb, String word) {
        formsContainer.addView(new VerbFormRow(context,
                word.equals((irVerb.getPastSimple()))?ThemeColors.getThemeColor():ThemeColors.getFontColor())
                .setValues("Past Simple : ", irVerb.getPastSimple()));
        formsContainer.addView(new VerbFormRow(context,
                word.equals((irVerb.getPastParticiple()))?ThemeColors.getThemeColor():ThemeColors.getFontColor())
                .setValues("Past Participle : ", irVerb.getPastParticiple()));
        formsContainer.addView(new VerbFormRow(context,
                word.equals(irVerb.getThirdPerson())?ThemeColors.getThemeColor():ThemeColors.getFontColor())
                .setValues("3rd Person Singular : ", irVerb.getThirdPerson()));
        formsContainer.addView(new VerbFormRow(context,
                word.equals((irVerb.getPresentParticiple()))?ThemeColors.getThemeColor():ThemeColors.getFontColor())
                .setValues("Present Participle : ", irVerb.getPresentParticiple()));
    }

    /**
     * Shows the source language name of item as an underlined link above the header and stores
     * item in the tag for onActionClick.
     */
    public void showActionItem(CatalogItem item) {
        actionView.setText(item.getSource().getName());
        actionView.setTag(item);
        actionView.setVisibility(View.VISIBLE);
    }

    /**
     * Null clears the subtitle rather than leaving the previous text.
     */
    public void setSubtitle(String subtitle) {
        if (subtitle != null) {
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setText("");
        }
    }

    public void setWord(String word) {
        wordView.setText(word);
    }

    public void setContent(ItemDetails wordContent) {
        // The action link is hidden on every call, including when the same content is set again.
        if(actionView.getVisibility() != View.GONE) {
            actionView.setVisibility(View.GONE);
        }
        this.wordContent = wordContent;
        // Null content empties the container and forgets currentEntry, so a later call with any
        // item rebuilds.
        if (wordContent == null) {
            formsContainer.removeAllViews();
            currentEntry = null;
            return;
        }
        CatalogItem entry = wordContent.getItem();
        // The same item object means the container already matches; returning before clearing
        // keeps expanded rows open.
        if (currentEntry == entry) return;
        currentEntry = entry;
        formsContainer.removeAllViews();

        WordEntry[] wordEntries = wordContent.getSections();
        // Null sections leave the container empty, and this early return also skips suggestions
        // and examples.
        if (wordEntries == null) return;

        for (WordEntry section : wordEntries) {
            // Sections with part of speech 0 get no title; their forms still follow directly.
            if(section.getPartOfSpeech()!=0) {
                LinearLayout.LayoutParams sectionTitleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                sectionTitleLp.setMargins(spacing * 3, spacing * 3, 0, 0);
                TextView sectionTitle = new TextView(context);
                sectionTitle.setTextSize(Prefs.getFontSize() + 1);
                sectionTitle.setTextColor(ThemeColors.getFontColorLight());
                sectionTitle.setText(section.getWord());
                sectionTitle.setLayoutParams(sectionTitleLp);
                sectionTitle.setTypeface(null, Typeface.ITALIC);
                formsContainer.addView(sectionTitle);
            }
            // Grammar forms under each section
            LinearLayout.LayoutParams entryLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // One params object is shared by every row in the section; rows are inset by spacing
            // on both sides and above.
            entryLp.setMargins(spacing, spacing, spacing, 0);
            for (int i = 0; i < section.getForms().length; i++) {
                ExpandableEntryView entryView = new ExpandableEntryView(context,
                        section.getForms()[i], section.getPartOfSpeech(), entry.getAltSource(), entry.getSource());
                entryView.setLayoutParams(entryLp);
                entryView.setOnTVActionListener(this::onItemAction);
                formsContainer.addView(entryView);
                // For type 17 sections the break fires after the row at index 4 is added, so at
                // most five rows appear; other types show all forms.
                if(section.getPartOfSpeech()==17){//GRAMMAR WORDS
                    if(i>3)// show only first 5
                        break;
                }
            }
        }

        // Suggestions
        if (wordContent.getSubtitles() != null && wordContent.getSubtitles().length > 0) {
            LinearLayout.LayoutParams header = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setMargins(spacing * 3, spacing * 5, 0, 0);
            TextView suggestionsHeader = new TextView(context);
            suggestionsHeader.setTextSize(Prefs.getFontSize());
            suggestionsHeader.setTextColor(ThemeColors.getThemeColor());
            suggestionsHeader.setText(Strings.get(context,"Suggestions") + ":");
            suggestionsHeader.setLayoutParams(header);
            suggestionsHeader.setAlpha(0.9f);
            formsContainer.addView(suggestionsHeader);

            LinearLayout.LayoutParams suggLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // All suggestion lines share one params object, inset 25dp on each side.
            suggLp.setMargins(spacing * 5, spacing, spacing * 5, 0);
            for (String sub : wordContent.getSubtitles()) {
                TextView suggTv = new TextView(context);
                suggTv.setTextSize(Prefs.getFontSize() + 5);
                suggTv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                suggTv.setLayoutParams(suggLp);
                suggTv.setText(sub);
                suggTv.setTextColor(ThemeColors.getThemeColor());
                suggTv.setOnClickListener(this::onSuggestionClick);
                formsContainer.addView(suggTv);
            }
        }

        // Examples
        if (wordContent.getTitles() != null && wordContent.getTitles().length > 0) {
            LinearLayout.LayoutParams sourceLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sourceLp.setMargins(0, spacing * 6, spacing * 3, spacing * 3);
            ExampleView sourceView = new ExampleView(context, wordContent, true);
            sourceView.setLayoutParams(sourceLp);
            formsContainer.addView(sourceView);
        }
    }

    // ---------------------------------------------------------------
    // Construction
    // ---------------------------------------------------------------

    public WordDetailView(Context ctx, WordResultView.ResultListener listener) {
        super(ctx);
        this.context = ctx;
        this.listener = listener;
        spacing = Dimens.dpToPx(context,5);

        // Bottom padding with clipToPadding off lets the last rows scroll into the padded area
        // instead of being cut off at its edge.
        setPadding(0, 0, 0, spacing* 3);
        setClipToPadding(false);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout params because ScrollView is a FrameLayout and lays out its single child
        // that way.
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(root);

        // Action item link, hidden until an item is shown
        LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right gravity puts the action link on the right edge, 10dp in.
        actionLp.gravity = Gravity.RIGHT;
        actionLp.setMargins(0, 0, spacing * 2, 0);
        actionView = new TextView(context);
        actionView.setLayoutParams(actionLp);
        actionView.setTextSize(Prefs.getFontSize() + 3);
        actionView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        actionView.setTextColor(ThemeColors.getThemeColor());
        actionView.setVisibility(View.GONE);
        actionView.setOnClickListener(this::onActionClick);
        root.addView(actionView);

        // Header — word (tap to speak) + subtitle
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        root.addView(headerRow);
        LinearLayout.LayoutParams wordHeaderLp = new LinearLayout.LayoutParams(-1,-2);
        // Weight 1 lets the word column take the header row's full width.
        wordHeaderLp.weight = 1;

        LinearLayout wordViewHeaderLayout = new LinearLayout(context);
        wordViewHeaderLayout.setLayoutParams(wordHeaderLp);
        wordViewHeaderLayout.setOrientation(LinearLayout.VERTICAL);
        headerRow.addView(wordViewHeaderLayout);

        // Word text — centred
        LinearLayout.LayoutParams wordLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wordLp.gravity = Gravity.CENTER_HORIZONTAL;
        wordView = new TextView(context);
        wordView.setTextColor(ThemeColors.getFontColor());
        wordView.setTextSize(Prefs.getFontSize() + 1);
        wordView.setTypeface(null, Typeface.BOLD);
        wordView.setLayoutParams(wordLp);
        // Tapping the headword speaks it through onSpeakClick; the text is also selectable for
        // copying.
        wordView.setTextIsSelectable(true);
        wordView.setOnClickListener(this::onSpeakClick);
        wordViewHeaderLayout.addView(wordView);

        // Subtitle
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subLp.gravity = Gravity.CENTER_HORIZONTAL;
        subtitleView = new TextView(context);
        // The subtitle uses the font color at alpha 210 of 255, so it reads as secondary to the
        // word.
        subtitleView.setTextColor(ThemeColors.withAlpha(210,ThemeColors.getFontColor()));
        subtitleView.setTextSize(Prefs.getFontSize() - 2);
        subtitleView.setLayoutParams(subLp);
        subtitleView.setTextIsSelectable(true);
        wordViewHeaderLayout.addView(subtitleView);

        // Forms container — fills remaining space
        LinearLayout.LayoutParams formsLp = new LinearLayout.LayoutParams(-1, -1);
        // Weight 1 with match-parent height makes the forms container take the space left under
        // the header.
        formsLp.weight = 1;
        formsLp.setMargins(0, 0, 0, spacing * 3);
        formsContainer = new LinearLayout(context);
        formsContainer.setOrientation(LinearLayout.VERTICAL);
        formsContainer.setLayoutParams(formsLp);
        root.addView(formsContainer);
    }
}
