/*
 * Builds a dictionary search screen: an autocomplete text field with a clear button and, when the
 * preference is set, a language direction button, all above a result view and a footer of action
 * tiles. Text changes go through the TextWatcher into updateSuggestions. Multi-character
 * insertions, the Enter key, voice input and intent words go on to lookUpTypedWord or lookUpWord,
 * which query DatabaseHelper and pass the entry, or null, to showResult. showResult refreshes the
 * result view, footer tiles, usage counters, verb and declension extras, and history. languagePair
 * holds the current source and target languages, and its listener keeps suggestions, flag, listen
 * tile and keyboard hint locales in step with them.
 */
package app.catalog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.ExpandableEntryView;
import com.bratenix.dictionarylibrary.controls.TtsErrorDialog;
import com.bratenix.dictionarylibrary.controls.VoiceSearchCard;
import com.bratenix.dictionarylibrary.controls.WordResultView;
import com.bratenix.dictionarylibrary.training.AddWordPanel;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.TextUtils2;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.dictionary.HistoryDb;
import app.icons.Icon;
import app.icons.IconTextView;
import app.language.Language;
import app.listeners.DirectionChangeListener;
import app.listeners.SpeechDialogs;
import app.listeners.TtsHelper;
import app.ui.SymbolListener;
import app.ui.SymbolView;
import lorvilin.IrregularVerb;
import lorvilin.IrregularVerbView;

import java.util.ArrayList;
import java.util.Locale;

/** Search panel: looks up typed words and shows the result. */

public class SearchPanel extends AdScaffold {

    /**
     * Autocomplete input whose text drives both the dropdown suggestions and every lookup;
     * updateSuggestions replaces its adapter.
     */
    private final AutoCompleteTextView searchField;
    /**
     * Shown only while the field holds text; afterTextChanged toggles it between VISIBLE and
     * INVISIBLE.
     */
    private final IconTextView clearButton;

    /**
     * Only created when Prefs.getHasLangButton() is true and stays null otherwise, which is why
     * the direction listener checks it before setting the flag.
     */
    private ImageView directionButton;

    /**
     * Holds the current ItemDetails, and the footer actions read it through getResult(); it is
     * null until a lookup succeeds.
     */
    private final WordResultView resultView;

    // Set when several characters arrive at once (paste or programmatic text); triggers an immediate lookup.
    private boolean pasted = false;
    /**
     * One-shot flag set just before a programmatic setText so the next onTextChanged marks the
     * change as pasted whatever its counts. For example, Translate with the one-letter word "a"
     * gives count 1, which alone would not trigger a lookup. onTextChanged clears the flag.
     */
    private boolean pendingPaste = false;
    /**
     * searchLabel and deleteLabel are the two texts setSearchMode swaps on the "search" tile as
     * the keyboard opens and closes.
     */
    private final String searchLabel;
    private final String deleteLabel;
    /**
     * These flags are set once an action has been attached to IrregularVerbView or a
     * DeclensionView, so later results skip attaching it again.
     */
    private boolean irregularVerbHooked = false;
    private boolean germanHooked = false;

    /**
     * Created lazily on the first "speech" tile press after the microphone permission check
     * passes, then reused.
     */
    private VoiceSearchCard speechInput;
    /**
     * Source and target language slots; getFirst() is the search language and getSecond() the
     * translation language in every lookup below.
     */
    private final SlotPair languagePair;

    public SearchPanel(Activity activity) {
        super(activity, false, false, true);

        languagePair = new SlotPair();
        // Runs when the pair changes direction: reloads suggestions for the new source language
        // and re-enables "listen" only if TTS supports the new source and a result is showing.
        languagePair.setDisplay(new DirectionChangeListener() {
            @Override
            public void onDirectionChanged(Language sourceLang, Language targetLang) {
                updateSuggestions();
                getFooter().findItem("listen").setEnabled(TtsHelper.isSupportedLanguage(sourceLang.getCode()) && resultView.getResult() != null);
                if (directionButton != null) {
                    directionButton.setImageResource(sourceLang.getFlagResId());
                }
                // setImeHintLocales exists only from API 24, hence the SDK_INT > 23 guard; the
                // user preference can also turn the hints off.
                if (Prefs.canAutoChangeKeyboardLang() && android.os.Build.VERSION.SDK_INT > 23) {
                    // For source codes "no" and "tl" the primary hint locale is replaced by new
                    // Locale("nb") and new Locale("fil"); every other source uses its own locale.
                    // The target locale is always the second hint.
                    if (!"no".equals(sourceLang.getCode()) && !"tl".equals(sourceLang.getCode())) {
                        searchField.setImeHintLocales(LocaleUtils.create(new Locale[]{sourceLang.getLocale(), targetLang.getLocale()}));
                    } else {
                        Locale primarySearch = sourceLang.getLocale();
                        if ("no".equals(sourceLang.getCode())) {
                            primarySearch = new Locale("nb");
                        } else if ("tl".equals(sourceLang.getCode())) {
                            primarySearch = new Locale("fil");
                        }
                        searchField.setImeHintLocales(LocaleUtils.create(new Locale[]{primarySearch, targetLang.getLocale()}));
                    }
                    ((InputMethodManager) appContext.getSystemService(Activity.INPUT_METHOD_SERVICE)).restartInput(searchField);
                }
            }
        });

        // Anchors the clear button to the right edge of the search box, vertically centred.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        clearButton = new IconTextView(appContext);
        clearButton.setSymbol(Icon.CancelSmall);
        clearButton.setLayoutParams(lp);
        clearButton.setSize(Dimens.dpToPx(appContext, 36F));
        clearButton.setForeground(ThemeColors.DEFAULT_FONT_COLOR);
        clearButton.setPressedForeground(ThemeColors.TRANSLUCENT_BLACK);
        clearButton.setVisibility(View.INVISIBLE);
        // Clearing the text fires the watcher, which hides this button again and reloads
        // suggestions for the empty prefix.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
                showKeyboardFor(searchField);
            }
        });

        ViewGroup.MarginLayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The left margin is 38dp when the 36dp direction button sits on the left, and 4dp
        // otherwise. The right margin is 36dp when the primary language code is "ar", and 4dp
        // otherwise.
        rlp.setMargins(Prefs.getHasLangButton() ? Dimens.dpToPx(appContext, 38F) : Dimens.dpToPx(appContext, 4F), 0, "ar".equals(getAdConfig().getPrimaryLanguage().getCode()) ? Dimens.dpToPx(appContext, 36F) : Dimens.dpToPx(appContext, 4F), 0);

        searchField = new AutoCompleteTextView(appContext);
        searchField.setLayoutParams(rlp);
        searchField.setBackgroundColor(ThemeColors.TRANSPARENT);
        searchField.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
        searchField.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setTextSize(Prefs.getFontSize());
        searchField.setHint(Strings.get(appContext, "searchHint"));
        searchField.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
        searchField.setDropDownBackgroundDrawable(new ColorDrawable(ThemeColors.getBackColorLight()));
        // Starts with an empty list; updateSuggestions swaps in a loaded adapter once the loader
        // returns items.
        searchField.setAdapter(new ItemListAdapter(appContext, android.R.layout.simple_dropdown_item_1line, new ArrayList()));
        searchField.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Treats a change as a paste only when more than one character is inserted at
                // position 0 replacing nothing. Pasting "cat" into an empty field gives start 0,
                // before 0, count 3, so it is a paste; typing "c" gives count 1, so it is not.
                pasted = start == 0 && before == 0 && count > 1;
                // pendingPaste overrides the count test for text set by the intent, Translate or
                // similar code paths.
                if (pendingPaste) {
                    pendingPaste = false;
                    pasted = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                CharSequence inp = searchField.getText();
                if (inp != null) {
                    // Pasted text with leading spaces is trimmed and re-set. That setText
                    // re-enters this watcher with the trimmed text, and the return stops this
                    // outer call from going on with the untrimmed value.
                    if (pasted && inp.toString().startsWith(" ")) {
                        searchField.setText(TextUtils2.trimLeadingWhitespace(inp.toString()));
                        return;
                    }
                    updateSuggestions();
                    clearButton.setVisibility(inp.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                    // Only paste-like changes look up immediately; typed text waits for Enter or a
                    // suggestion tap.
                    if (pasted) {
                        lookUpTypedWord();
                    }
                }
            }
        });
        searchField.setOnItemClickListener((adapterView, view, i, l) -> onSuggestionClick(adapterView, view, i, l));
        searchField.setOnKeyListener((view, i, keyEvent) -> onEnterKey(view, i, keyEvent));
        RelativeLayout.LayoutParams ncp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Rounded 5dp container holding the field, the clear button and, when present, the
        // direction button.
        RelativeLayout searchBox = new RelativeLayout(appContext);
        searchBox.setLayoutParams(ncp);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ThemeColors.DEFAULT_BACK_COLOR);
        shape.setCornerRadius((float) Dimens.dpToPx(appContext, 5F));
        searchBox.setBackground(shape);
        searchBox.addView(searchField);
        searchBox.addView(clearButton);

        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Callbacks from the result view: tapping a suggestion switches direction to the item's
        // language before loading it.
        resultView = new WordResultView(activity, new WordResultView.ResultListener() {
            @Override
            public void onStart() {
                hideKeyboard();
            }

            @Override
            public void onSuggestionTapped(CatalogItem item) {
                languagePair.swapIfNotCurrent(item.getSource().getCode());
                showResult(DatabaseHelper.getWordContent(appContext, item));
            }

            @Override
            public void onSuggestionLongTapped(CatalogItem item) {
                searchField.setText("");
                // A long tap ignores the current pair and looks the label up with the item's own
                // source and alternate source; the field is emptied first.
                if (item != null)
                    showResult(DatabaseHelper.getWordContentFor(appContext, item.getLabel(), item.getSource(), item.getAltSource()));
            }

            @Override
            public void onAction(ExpandableEntryView.ActionEvent e) {
                onResultAction(e);
            }
        });
        resultView.setLayoutParams(clp);

        // The direction button is a 36dp square on the left, which the 38dp left margin of the
        // field leaves room for.
        if (Prefs.getHasLangButton()) {
            int sz = Dimens.dpToPx(appContext, 36F);
            RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            dp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            dp.addRule(RelativeLayout.CENTER_VERTICAL);
            dp.width = sz;
            dp.height = sz;
            directionButton = new ImageView(appContext);
            directionButton.setLayoutParams(dp);
            directionButton.setClickable(true);
            directionButton.setOnClickListener(view -> onDirectionClick(view));
            searchBox.addView(directionButton);
        }

        getContentArea().addView(searchBox);
        getMainArea().addView(resultView);

        searchLabel = Strings.get(appContext, "search");
        deleteLabel = Strings.get(appContext, "delete");
        // The tile ids given here are the keys that findItem and the actionListener switch rely
        // on, so a renamed id must change in all three places.
        getFooter().setColumns(5);
        getFooter().addTile(Icon.Star, Strings.get(appContext, "addFav"), "addFav");
        getFooter().addRow(Icon.Star, Strings.get(appContext, "favorites"), "favorites");
        getFooter().addRow(Icon.History, Strings.get(appContext, "history"), "history");
        if (Prefs.getHasLangButton()) {
            getFooter().addTile(Icon.Switch, Strings.get(appContext, "changeDirection"), "changeDirection");
            getFooter().addRow(Icon.Plus, Strings.get(appContext, "adding"), "adding");
        } else {
            getFooter().addTile(Icon.Plus, Strings.get(appContext, "adding"), "adding");
        }
        getFooter().addTile(Icon.Microphone, Strings.get(appContext, "speech"), "speech");
        getFooter().addTile(Icon.VolumeUp, Strings.get(appContext, "listen"), "listen");
        getFooter().addTile(Icon.Search, searchLabel, "search");
        getFooter().setListener(actionListener);
        // These three tiles stay disabled until showResult receives a non-null entry.
        getFooter().findItem("listen").setEnabled(false);
        getFooter().findItem("addFav").setEnabled(false);
        getFooter().findItem("adding").setEnabled(false);

        Language primaryLanguage;
        Language secondaryLanguage;

        // In landscape (width greater than height) the primary language starts as the source; in
        // portrait the selected language does.
        if (Prefs.getScreenWidth() > Prefs.getScreenHeight()) {
            primaryLanguage = getAdConfig().getPrimaryLanguage();
            secondaryLanguage = getAdConfig().getSelectedLanguage();
        } else {
            primaryLanguage = getAdConfig().getSelectedLanguage();
            secondaryLanguage = getAdConfig().getPrimaryLanguage();
        }
        languagePair.setSlots(primaryLanguage, secondaryLanguage);

        // Opening or closing the keyboard switches the "search" tile between its search and delete
        // forms.
        setKeyboardListener(isOpen -> setSearchMode(isOpen));
    }

    /**
     * Reverses the pair; the direction listener then updates suggestions, flag and keyboard hints.
     */
    private void onDirectionClick(View view) {
        languagePair.swap();
    }

    /**
     * While the keyboard is open the tile shows Icon.Cancel with the delete label. The "search"
     * case in actionListener checks that icon to choose between clearing and opening the keyboard,
     * so the two must stay in sync.
     */
    private void setSearchMode(boolean isSearching) {
        SymbolView search = getFooter().findItem("search");
        if (search != null) {
            search.setSymbol(isSearching ? Icon.Cancel : Icon.Search);
            search.setText(isSearching ? deleteLabel : searchLabel);
        }
        if (isSearching) {
            // Sizes the dropdown to the height available while the keyboard is up, so the list
            // does not run under it.
            searchField.setDropDownHeight(computeAvailableHeight());
        }
    }

    /**
     * Acts only on the dialog's OK result. The store page chosen depends on whether the event's
     * source language is "tr", and a device with no market handler gets a message instead of a
     * crash.
     */
    private void openPlayStore(ExpandableEntryView.ActionEvent event, MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            try {
                activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.bratenix." + (event.getSourceLang().getCode().equals("tr") ?
                                "turdictionary" : "engdictionary"))));
            } catch (android.content.ActivityNotFoundException anfe) {
                AnimatedMessage.showTextWithSymbol(getMainArea(), "Play Store is not installed on device!", Icon.Exclamation);
            }
        }
    }

    /**
     * A modifier of 0 speaks the word and any other value copies it. When swapTurToEng is true
     * speech uses the primary language code, otherwise "en". The copy toast appears only if the
     * clipboard service was obtained.
     */
    private void speakOrCopy(String word, int modifier, boolean swapTurToEng) {
        if (modifier == 0) {
            TtsHelper.speak(word, swapTurToEng ? getAdConfig().getPrimaryLanguage().getCode() : "en");
        } else {
            ClipboardManager cb = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
            ClipData cc = ClipData.newPlainText("", word);
            if (cb != null) {
                cb.setPrimaryClip(cc);
                AnimatedMessage.showTextWithSymbol(getMainArea(), Strings.get(appContext, "copiedTo") + " : " + word, Icon.Copy);
            }
        }
    }

    /**
     * Same speak-or-copy split as speakOrCopy, fixed to "de", and a null or empty word does
     * nothing.
     */
    private void speakOrCopyGerman(String word, int modifier) {
        if (word != null && !word.isEmpty()) {
            if (modifier == 0) {
                TtsHelper.speak(word, "de");
            } else {
                ClipboardManager cb = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData cc = ClipData.newPlainText("", word);
                if (cb != null) {
                    cb.setPrimaryClip(cc);
                    AnimatedMessage.showTextWithSymbol(getMainArea(), Strings.get(appContext, "copiedTo") + " : " + word, Icon.Copy);
                }
            }
        }
    }

    /**
     * Relaunches the host activity's own class with a "pageId" extra; the actionListener passes
     * the page numbers.
     */
    private void openPage(int pageId) {
        final Intent intent = new Intent(appContext, activity.getClass());
        intent.putExtra("pageId", pageId);
        activity.startActivity(intent);
    }

    /**
     * Normalises the field text before lookup: trims outer spaces, then collapses double spaces
     * until none remain. For example, "a····b" (four spaces) becomes "a··b" on the first pass and
     * "a b" on the second.
     */
    private void lookUpTypedWord() {
        if (searchField.getText() != null) {
            String searchString = searchField.getText().toString();
            if (!searchString.isEmpty()) {
                if (searchString.startsWith(" ") || searchString.endsWith(" ")) {
                    searchString = searchString.trim();
                }
                while (searchString.contains("  ")) {
                    searchString = searchString.replace("  ", " ");
                }

                // With the direction button, only the first-to-second direction is searched. A
                // retry with punctuation trimmed happens only when trimChars actually changed the
                // string.
                if (Prefs.getHasLangButton()) {
                    ItemDetails item = DatabaseHelper.getWordContentFor(appContext, searchString, languagePair.getFirst(), languagePair.getSecond());
                    if (item == null) {
                        String revisedString = TextUtils2.trimChars(searchString, TextUtils2.PUNCTUATION_CHARS);
                        if (!searchString.equals(revisedString)) {
                            searchString = revisedString;
                            item = DatabaseHelper.getWordContentFor(appContext, searchString, languagePair.getFirst(), languagePair.getSecond());
                        }
                    }
                    // Also called with null so a failed lookup clears the previous result and
                    // disables the result tiles.
                    showResult(item);

                    // On a miss, shows the searched word, offers suggestions only for two or more
                    // characters, and asks for a definition header in the reverse direction.
                    if (item == null) {
                        resultView.setWord(searchString);
                        if (searchString.length() > 1) {
                            resultView.setSuggestions(DatabaseHelper.getWordHeaders(appContext, searchString, languagePair.getFirst(), languagePair.getSecond()));
                        }
                        resultView.showDefinition(DatabaseHelper.getWordHeader(appContext, searchString, languagePair.getSecond(), languagePair.getFirst()));
                    }
                } else {
                    // Without the direction button, both directions are tried in lookUpWord.
                    lookUpWord(searchString);
                }
            }
        }
    }

    /**
     * Tries the raw string first-to-second, then second-to-first. If both miss and punctuation
     * trimming changes the string, it tries the trimmed string in the same two directions. A hit
     * in the first direction also shows the reverse-direction header.
     */
    private void lookUpWord(String searchString) {
        ItemDetails item = DatabaseHelper.getWordContentFor(appContext, searchString, languagePair.getFirst(), languagePair.getSecond());
        if (item != null) {
            showResult(item);
            resultView.showDefinition(DatabaseHelper.getWordHeader(appContext, searchString, languagePair.getSecond(), languagePair.getFirst()));
        } else {
            item = DatabaseHelper.getWordContentFor(appContext, searchString, languagePair.getSecond(), languagePair.getFirst());
            if (item == null) {
                String revisedString = TextUtils2.trimChars(searchString, TextUtils2.PUNCTUATION_CHARS);
                if (!searchString.equals(revisedString)) {
                    searchString = revisedString;
                    item = DatabaseHelper.getWordContentFor(appContext, searchString, languagePair.getFirst(), languagePair.getSecond());
                    if (item == null) {
                        item = DatabaseHelper.getWordContentFor(appContext, searchString, languagePair.getSecond(), languagePair.getFirst());
                    }
                }
            }
            showResult(item);

            if (item == null) {
                resultView.setWord(searchString);
                if (searchString.length() > 1) {
                    // Suggestions from both directions are merged with first-direction items
                    // first. Either list may be null, and null reaches setSuggestions when both
                    // are.
                    ArrayList<CatalogItem> htl = DatabaseHelper.getWordHeaders(appContext, searchString, languagePair.getFirst(), languagePair.getSecond());
                    ArrayList<CatalogItem> rtl = DatabaseHelper.getWordHeaders(appContext, searchString, languagePair.getSecond(), languagePair.getFirst());
                    if (rtl != null) {
                        if (htl == null) {
                            htl = rtl;
                        } else {
                            htl.addAll(rtl);
                        }
                    }
                    resultView.setSuggestions(htl);
                }
            }
        }
    }

    /**
     * Two loading strategies: with the direction button, needsReload checks both the text and the
     * source language; without it, prefixChanged checks only the text. If no reload is needed or
     * the loader returns null, the method returns early and the existing adapter stays.
     */
    private void updateSuggestions() {
        ItemListAdapter adapter;
        if (Prefs.getHasLangButton()) {
            if (suggestionProvider.needsReload(searchField.getText().toString(), languagePair.getFirst())) {
                ArrayList<CatalogItem> items = suggestionProvider.startLoad(appContext, searchField.getText().toString(), languagePair.getFirst(), languagePair.getSecond());
                if (items != null) {
                    adapter = new ItemListAdapter(appContext, android.R.layout.simple_dropdown_item_1line, items);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            if (suggestionProvider.prefixChanged(searchField.getText().toString())) {
                ArrayList<CatalogItem> items = suggestionProvider.loadWords(appContext, searchField.getText().toString(), languagePair.getFirst(), languagePair.getSecond());
                if (items != null) {
                    adapter = new ItemListAdapter(appContext, android.R.layout.simple_dropdown_item_1line, items);
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        searchField.setAdapter(adapter);
        // Applies the current text as the filter of the fresh adapter so the dropdown matches what
        // is typed.
        adapter.setFilterText(searchField.getText());
    }

    /**
     * Every lookup path ends here. Sections are resolved with part-of-speech names before the view
     * receives the entry, and the keyboard and dropdown are closed whether or not an entry was
     * found.
     */
    private void showResult(ItemDetails item) {
        if (item != null) {
            item.resolveSections(PartOfSpeechNames.getInstance(appContext));
        }
        resultView.setResult(item);
        hideKeyboard();
        searchField.dismissDropDown();
        getFooter().findItem("listen").setEnabled(item != null && TtsHelper.isSupportedLanguage(item.getItem().getSource().getCode()));
        getFooter().findItem("addFav").setEnabled(item != null);
        getFooter().findItem("adding").setEnabled(item != null);
        if (item != null) {
            // Counts a hit toward the first language when the entry's source equals the primary
            // language, and toward the second otherwise.
            if (getAdConfig().getPrimaryLanguage().getCode().equals(item.getItem().getSource().getCode())) {
                Prefs.incrementFirstLangCount();
            } else {
                Prefs.incrementSecondLangCount();
            }
            if (item.getItem().getSource().getCode().equals("en")) {
                // English entries are checked against the irregular verb list using the label
                // lowercased with an English locale; a match adds a verb table to the result.
                IrregularVerb ir = IrregularVerb.find(appContext, item.getItem().getLabel().toLowerCase(new Locale("en")));
                if (ir != null) {
                    resultView.setMessage(ir, item.getItem().getLabel().toLowerCase(new Locale("en")));
                    if (!irregularVerbHooked) {
                        irregularVerbHooked = true;
                        IrregularVerbView.setOnIrregularVerbViewAction((str, i, b) -> speakOrCopy(str, i, b));
                    }
                }
            } else if (item.getItem().getSource().getCode().equals("de")) {
                // German entries get a declension table when createForWord returns one.
                DeclensionView declensionView = DeclensionView.createForWord(appContext, item.getItem().getLabel());
                if (declensionView != null) {
                    resultView.setDetail(declensionView);
                    if (!germanHooked) {
                        germanHooked = true;
                        declensionView.setOnTouchAction((str, i) -> speakOrCopyGerman(str, i));
                    }
                }
            }
            // Record in history only when the entry differs from the last one shown.
            if (lastEntry == null || !lastEntry.getLabel().equals(item.getItem().getLabel()) || !lastEntry.getSource().getCode().equals(item.getItem().getSource().getCode())) {
                // lastEntry is static, so the duplicate check also holds across panel instances;
                // it compares label and source code.
                HistoryDb.getInstance(appContext).record(FavoriteWord.fromItem(item.getItem()));
                lastEntry = item.getItem();
            }
        }
    }

    /**
     * Prefers the item held by the tapped ItemView, otherwise reads it by position with a bounds
     * check. Here showResult runs before the direction swap, unlike onSuggestionTapped.
     */
    private void onSuggestionClick(AdapterView adapterView, View view, int i, long l) {
        CatalogItem item = null;
        if (view instanceof ItemListAdapter.ItemView) {
            ItemListAdapter.ItemView iv = (ItemListAdapter.ItemView) view;
            if (iv.getCurrent() != null) {
                item = iv.getCurrent();
            } else {
                if (adapterView != null && i < adapterView.getCount()) {
                    item = (CatalogItem) adapterView.getItemAtPosition(i);
                }
            }
        } else if (adapterView != null && i < adapterView.getCount()) {
            item = (CatalogItem) adapterView.getItemAtPosition(i);
        }
        if (item != null) {
            showResult(DatabaseHelper.getWordContent(appContext, item));
            languagePair.swapIfNotCurrent(item.getSource().getCode());
        }
    }

    /**
     * Only the key-up of Enter triggers a lookup and is consumed; the key-down and other keys
     * return false so the field handles them normally.
     */
    private boolean onEnterKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                lookUpTypedWord();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Field initialisers run before the constructor body, so the loader and actionListener already
     * exist when the constructor uses them.
     */
    private final WordLoader suggestionProvider = new WordLoader();

    /**
     * Dispatches footer tiles by the ids registered in the constructor.
     */
    private final SymbolListener actionListener = new SymbolListener() {

        // The field was emptied before the voice card opened, so a spoken result of two or more
        // characters normally arrives as a paste and the watcher looks it up. The cursor is placed
        // at the end.
        private void setSpokenText(String s, String detectedCode) {
            languagePair.swapIfNotCurrent(detectedCode);
            searchField.setText(s);
            searchField.setSelection(s.length());
        }

        @Override
        public void onSymbolSelected(SymbolView symbol, String id) {
            switch (id) {
                case "adding":
                    // Nothing happens without a current result; the tile is disabled in that state
                    // anyway.
                    if (resultView.getResult() != null) {
                        final AddWordPanel form = new AddWordPanel(activity);
                        form.showItem(getMainArea(), resultView.getResult());
                    }
                    break;
                case "search":
                    // When the tile shows Cancel, the first press clears any text and a press on
                    // an empty field hides the keyboard; otherwise the press opens the keyboard.
                    if (symbol.getSymbol() == Icon.Cancel) {
                        if (searchField.getText() != null && searchField.getText().length() > 0) {
                            searchField.setText("");
                        } else {
                            hideKeyboard();
                        }
                    } else {
                        showKeyboardFor(searchField);
                    }
                    break;
                case "addFav":
                    // The tile is disabled at once and only showResult re-enables it. The entry is
                    // added only if no favourite with the same source code and label exists, but
                    // the confirmation message is shown either way.
                    symbol.setEnabled(false);
                    if (resultView.getResult() != null) {
                        if (!FavoritesDb.getInstance(appContext).hasFavorite(resultView.getResult().getItem().getSource().getCode(), resultView.getResult().getItem().getLabel())) {
                            FavoritesDb.getInstance(appContext).add(FavoriteWord.fromItem(resultView.getResult().getItem()));
                        }
                        AnimatedMessage.showTextWithSymbol(getMainArea(), Strings.get(appContext, "addedFavs") + " : "
                                + resultView.getResult().getItem().getLabel(), Icon.Star);
                    }
                    break;
                case "favorites":
                    openPage(3);
                    break;
                case "history":
                    openPage(26);
                    break;
                case "listen":
                    if (resultView.getResult() != null) {
                        // The return value of speak is passed to TtsErrorDialog.show, which
                        // handles the speech outcome.
                        TtsErrorDialog.show(getMainArea(), activity,
                                TtsHelper.speak(resultView.getResult().getItem().getLabel(), resultView.getResult().getItem().getSource().getCode()));
                    }
                    break;
                case "changeDirection":
                    languagePair.swap();
                    break;
                case "speech":
                    // Continues only once the permission check passes; the field is cleared and
                    // the keyboard hidden before the voice card appears.
                    if (SpeechDialogs.ensureMicPermission(activity, getRootLayout())) {
                        if (speechInput == null) {
                            speechInput = new VoiceSearchCard(activity);
                            speechInput.setResultListener((s, detectedCode) -> setSpokenText(s, detectedCode));
                        }
                        searchField.setText("");
                        hideKeyboard();
                        speechInput.show(getMainArea());
                    }
            }
        }
    };

    // Word from the launching intent that has already been put into the search field.
    private static String lastWord = "";


    /**
     * When interstitials are enabled, a "word" extra that is non-empty and differs from the static
     * lastWord is fed into the field once, even across panel instances. The field is cleared first
     * and pendingPaste set, so the watcher looks the word up, and the keyboard then stays hidden.
     */
    @Override
    public void setInterstitialsEnabled(boolean value) {
        super.setInterstitialsEnabled(value);

        if (value) {
            boolean openKeyboard = true;
            String requestedWord = activity.getIntent().getStringExtra("word");
            if (requestedWord != null && !requestedWord.isEmpty() && !lastWord.equals(requestedWord)) {
                lastWord = requestedWord;
                openKeyboard = false;
                if (requestedWord.contains("  ")) {
                    // A single replace pass, unlike lookUpTypedWord's loop, so four spaces still
                    // leave two; lookUpTypedWord collapses the rest.
                    requestedWord = requestedWord.replace("  ", " ");
                }
                searchField.setText("");
                pendingPaste = true;
                searchField.setText(requestedWord);
            }

            // Selects all text so the next keystroke replaces it.
            searchField.setSelection(0, searchField.getText().length());

            if (openKeyboard) {
                showKeyboardFor(searchField);
                // Without a window the soft-input mode cannot be set, so the method stops here.
                if (activity.getWindow() == null) return;
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                if (activity.getWindow() == null) return;
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }

    /**
     * Last entry recorded in history, shared by all instances so repeated views of one word are
     * not logged twice.
     */
    private static CatalogItem lastEntry = null;

    /**
     * Handles the buttons inside a result entry; each case works on the event's word and source
     * language.
     */
    public void onResultAction(ExpandableEntryView.ActionEvent event) {
        switch (event.getAction()) {
            case Copy:
                final ClipboardManager cb = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                // The clip label is the current result's label when there is one, otherwise empty;
                // the clip text is the event's word.
                final ClipData cc = ClipData.newPlainText(resultView.getResult() != null ? resultView.getResult().getItem().getLabel() : "", event.getWord());
                if (cb != null) {
                    cb.setPrimaryClip(cc);
                    AnimatedMessage.showTextWithSymbol(getMainArea(), Strings.get(appContext, "copiedTo") + " : " + event.getWord(), Icon.Copy);
                }
                break;
            case Listen:
                TtsErrorDialog.show(getMainArea(), activity, TtsHelper.speak(event.getWord(), event.getSourceLang().getCode()));
                break;
            case Share:
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, event.getWord());
                intent.setType("text/plain");
                activity.startActivity(Intent.createChooser(intent, "Share to..."));
                break;
            case Detail:
                // The word is appended directly to the query of a custom-scheme URI whose host is
                // chosen by whether the source is "tr". If no app handles it, a dialog offers to
                // open the store page through openPlayStore.
                final Uri query = Uri.parse("bratenix://" + (event.getSourceLang().getCode().equals("tr") ?
                        "turdictionary" : "engdictionary") + "?word=" + event.getWord());
                final Intent d2i = new Intent(android.content.Intent.ACTION_VIEW, query);
                d2i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(d2i);
                } catch (android.content.ActivityNotFoundException anfe) {
                    final MessageDialog md = new MessageDialog(appContext);
                    md.setTitle(Strings.get(appContext, "dictAppNotIns"));
                    md.setMessage(Strings.get(appContext, "dictAppPlaySto"));
                    md.setListener((r) -> openPlayStore(event, r));
                    md.show(getMainArea());
                } catch (Exception e) {
                }
                break;
            case Translate:
                // Switches direction to the word's language and sets pendingPaste, so even a
                // one-character word is looked up by the watcher; the cursor goes to the end.
                languagePair.swapIfNotCurrent(event.getSourceLang().getCode());
                pendingPaste = true;
                searchField.setText(event.getWord());
                searchField.setSelection(event.getWord().length());
                break;
        }
    }
}
