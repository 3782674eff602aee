/*
 * Shows one history entry as a full-screen overlay with two cards of equal height: the source text
 * and the translation with its pronunciation. Each card has speak and copy buttons, and the
 * translation card also has bookmark and two-step delete buttons. bindItem must be called to load
 * an entry. It resets the delete state, fills the views, looks up a pronunciation and shows the
 * overlay. All six buttons share one click listener that dispatches on each button's string tag,
 * so the delete button's tag also records whether a delete has been armed. Bookmark toggles and
 * confirmed deletes are written to HistoryDatabase and set the changed flag that callers read
 * through isChanged.
 */
package app.dictionary.translation;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.OverlayPanel;
import app.icons.CircleIconButton;
import app.icons.Icon;
import app.listeners.DictionaryLookup;
import app.listeners.TtsHelper;
import com.bratenix.dictionarylibrary.controls.TtsErrorDialog;

class TranslationPanel extends OverlayPanel {

 /* *
  * Variables
  *//*-{*/

    private HistoryAdapter.HistoryItemView item;
    /**
     * Entry taken from the item in bindItem; while it is null the click listener ignores every
     * tap.
     */
    private TranslationResult2 result;

    /**
     * Reset to false by every bindItem; set to true only by a bookmark toggle or a confirmed
     * delete.
     */
    private boolean changed = false;

    /**
     * The superclass is given only the application context, so the activity itself is kept for the
     * clipboard service and for TtsErrorDialog.
     */
    private final Activity activity;

    /**
     * Also serves as the anchor view for the "copied" messages.
     */
    private final LinearLayout contentLayout;
    private final TextView sourceView;
    private final TextView translationView;
    /**
     * Filled from DictionaryLookup for the translation, and selectable so the user can copy part
     * of it.
     */
    private final TextView pronunciationView;

    private final CircleIconButton listenSourceButton;
    private final CircleIconButton copySourceButton;
    private final CircleIconButton listenTargetButton;
    private final CircleIconButton copyTargetButton;
    private final CircleIconButton bookmarkButton;
    /**
     * Its tag switches between "delete" and "deleteOk", so the button itself holds the
     * confirmation state.
     */
    private final CircleIconButton deleteButton;


  //}-

 /* *
  * Constructor
  *//*-{*/

    TranslationPanel(Activity activity)
    {
        // Views are built with the inherited context, while the activity is stored separately for
        // services that need it.
        super(activity.getApplicationContext());

        this.activity = activity;

        setBackground(ThemeColors.getBackColor());

        // Every margin, corner radius and elevation below is a multiple of this 5dp unit, and all
        // buttons share the 42dp size.
        int markin = Dimens.dpToPx(context, 5);
        int buttonSize = Dimens.dpToPx(context, 42);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // With a weight sum of 2, a weight of 1 on each card and a height of 0, each card gets
        // exactly half the height no matter how long its text is.
        contentLayout.setWeightSum(2);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT));
        getContainer().addView(contentLayout);

        LinearLayout.LayoutParams contentLayoutParam1 = new LinearLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
        contentLayoutParam1.setMargins(markin * 2, markin * 2, markin * 2, markin * 2);
        contentLayoutParam1.weight = 1;
        // Height must be 0 for the weight alone to decide the size; with FILL_PARENT the first
        // card would take the whole height.
        contentLayoutParam1.height = 0;

        RelativeLayout mainLayout1 = new RelativeLayout(context);
        mainLayout1.setLayoutParams(contentLayoutParam1);
        GradientDrawable background1 = new GradientDrawable();
        background1.setCornerRadius(markin);
        background1.setColor(ThemeColors.getBackColor());
        mainLayout1.setBackground(background1);
        contentLayout.addView(mainLayout1);
        mainLayout1.setElevation(markin);

        // One parameter object is shared by both scroll views so each fills its card.
        RelativeLayout.LayoutParams scrollLayoutType = new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT);

        ScrollView sourceScroll = new ScrollView(context);
        sourceScroll.setLayoutParams(scrollLayoutType);
        // fillViewport makes the inner layout at least as tall as the card even for short text.
        // The target scroll view does not set it, so its content is only as tall as its text.
        sourceScroll.setFillViewport(true);
        mainLayout1.addView(sourceScroll);

        LinearLayout.LayoutParams contentLayoutParam2 = new LinearLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
        contentLayoutParam2.setMargins(markin * 2, 0, markin * 2, markin * 2);
        contentLayoutParam2.weight = 1;
        contentLayoutParam2.height = 0;

        RelativeLayout mainLayout2 = new RelativeLayout(context);
        mainLayout2.setLayoutParams(contentLayoutParam2);
        GradientDrawable background2 = new GradientDrawable();
        background2.setCornerRadius(markin);
        background2.setColor(ThemeColors.getThemeColor());
        mainLayout2.setBackground(background2);
        contentLayout.addView(mainLayout2);
        mainLayout2.setElevation(markin);

        ScrollView targetScroll = new ScrollView(context);
        targetScroll.setLayoutParams(scrollLayoutType);
        mainLayout2.addView(targetScroll);

        RelativeLayout.LayoutParams textlayoutParam1 = new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT);
        // The bottom margin equals the button size, so the last line of source text scrolls clear
        // of the button row laid over the bottom of this card. The right margin is 45dp.
        textlayoutParam1.setMargins(markin * 2, markin, markin * 9, buttonSize);
        textlayoutParam1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        sourceView = new TextView(context);
        sourceView.setLayoutParams(textlayoutParam1);
        sourceView.setTextColor(ThemeColors.getFontColor());
        sourceView.setTextSize(Prefs.getFontSize());
        sourceView.setBackgroundColor(ThemeColors.TRANSPARENT);
        sourceView.setGravity(Gravity.TOP);

        RelativeLayout scrollLayout1 = new RelativeLayout(context);
        scrollLayout1.setLayoutParams(new FrameLayout.LayoutParams(FILL_PARENT, FILL_PARENT));

        scrollLayout1.addView(sourceView);
        sourceScroll.addView(scrollLayout1);

        LinearLayout scrollLayout2 = new LinearLayout(context);
        scrollLayout2.setOrientation(LinearLayout.VERTICAL);
        scrollLayout2.setLayoutParams(new FrameLayout.LayoutParams(FILL_PARENT, FILL_PARENT));
        targetScroll.addView(scrollLayout2);

        LinearLayout.LayoutParams textlayoutParam2 = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        textlayoutParam2.setMargins(markin * 2, markin, markin * 9, 0);

        translationView = new TextView(context);
        translationView.setLayoutParams(textlayoutParam2);
        translationView.setTextSize(Prefs.getFontSize());
        // The translation card is filled with the theme color, so its text uses the background
        // color as foreground, the reverse of the source card.
        translationView.setTextColor(ThemeColors.getBackColor());
        translationView.setBackgroundColor(ThemeColors.TRANSPARENT);

        scrollLayout2.addView(translationView);

        LinearLayout.LayoutParams textlayoutParam3 = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        // The extra buttonSize + markin bottom margin lets the last scrolled content clear the
        // button row overlaid at the bottom of the translation card.
        textlayoutParam3.setMargins(markin * 2, markin, markin * 9, buttonSize + markin);

        pronunciationView = new TextView(activity);
        pronunciationView.setLayoutParams(textlayoutParam3);
        // Two points smaller than the main text, drawn at alpha 175 of 255 (about 69% opacity), so
        // it reads as secondary.
        pronunciationView.setTextSize(Prefs.getFontSize() - 2);
        pronunciationView.setTextColor(ThemeColors.withAlpha(175, ThemeColors.getBackColor()));
        pronunciationView.setBackgroundColor(ThemeColors.TRANSPARENT);
        pronunciationView.setTextIsSelectable(true);

        scrollLayout2.addView(pronunciationView);

        // Shared by both button rows: centered horizontally and pinned to the bottom of their
        // card, on top of the scroll view added earlier.
        RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParam1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParam1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout buttonLayout1 = new LinearLayout(context);
        buttonLayout1.setLayoutParams(layoutParam1);
        mainLayout1.addView(buttonLayout1);

        LinearLayout.LayoutParams buttonLayoutParam1 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Shared by all six buttons: 10dp on each side and 5dp below.
        buttonLayoutParam1.setMargins(markin * 2, 0, markin * 2, markin);

        listenSourceButton = new CircleIconButton(context);
        listenSourceButton.setSymbol(Icon.VolumeUp);
        listenSourceButton.setSize(buttonSize);
        listenSourceButton.setLayoutParams(buttonLayoutParam1);
        // Source-card buttons take the theme color as fill, in contrast with their card's
        // background color.
        listenSourceButton.setBackColor(ThemeColors.getThemeColor());
        listenSourceButton.setFontColor(ThemeColors.getBackColor());
        // The tag is the only thing actionListener uses to tell the buttons apart, so it must
        // match a case label there.
        listenSourceButton.setTag("fromListen");
        listenSourceButton.setElevation(markin);
        listenSourceButton.setOnClickListener(actionListener);
        buttonLayout1.addView(listenSourceButton);

        copySourceButton = new CircleIconButton(context);
        copySourceButton.setSymbol(Icon.Copy);
        copySourceButton.setSize(buttonSize);
        copySourceButton.setLayoutParams(buttonLayoutParam1);
        copySourceButton.setBackColor(ThemeColors.getThemeColor());
        copySourceButton.setFontColor(ThemeColors.getBackColor());
        copySourceButton.setTag("fromCopy");
        copySourceButton.setElevation(markin);
        copySourceButton.setOnClickListener(actionListener);
        buttonLayout1.addView(copySourceButton);

        LinearLayout buttonLayout2 = new LinearLayout(context);
        buttonLayout2.setLayoutParams(layoutParam1);
        mainLayout2.addView(buttonLayout2);

        listenTargetButton = new CircleIconButton(context);
        listenTargetButton.setSymbol(Icon.VolumeUp);
        listenTargetButton.setSize(buttonSize);
        listenTargetButton.setLayoutParams(buttonLayoutParam1);
        // Translation-card buttons invert the colors to stand out against the theme-colored card.
        listenTargetButton.setBackColor(ThemeColors.getBackColor());
        listenTargetButton.setFontColor(ThemeColors.getThemeColor());
        listenTargetButton.setTag("toListen");
        listenTargetButton.setElevation(markin);
        listenTargetButton.setOnClickListener(actionListener);
        buttonLayout2.addView(listenTargetButton);

        copyTargetButton = new CircleIconButton(context);
        copyTargetButton.setSymbol(Icon.Copy);
        copyTargetButton.setSize(buttonSize);
        copyTargetButton.setLayoutParams(buttonLayoutParam1);
        copyTargetButton.setBackColor(ThemeColors.getBackColor());
        copyTargetButton.setFontColor(ThemeColors.getThemeColor());
        copyTargetButton.setTag("toCopy");
        copyTargetButton.setElevation(markin);
        copyTargetButton.setOnClickListener(actionListener);
        buttonLayout2.addView(copyTargetButton);

        bookmarkButton = new CircleIconButton(context);
        bookmarkButton.setSymbol(Icon.BookmarkEmpty);
        bookmarkButton.setSize(buttonSize);
        bookmarkButton.setLayoutParams(buttonLayoutParam1);
        bookmarkButton.setBackColor(ThemeColors.getBackColor());
        bookmarkButton.setFontColor(ThemeColors.getThemeColor());
        // The icon is set again in bindItem and after each toggle, so it always matches the
        // entry's bookmark flag.
        bookmarkButton.setTag("addBookmark");
        bookmarkButton.setElevation(markin);
        bookmarkButton.setOnClickListener(actionListener);
        buttonLayout2.addView(bookmarkButton);

        deleteButton = new CircleIconButton(context);
        deleteButton.setSymbol(Icon.TrashBold);
        deleteButton.setSize(buttonSize);
        deleteButton.setLayoutParams(buttonLayoutParam1);
        deleteButton.setBackColor(ThemeColors.getBackColor());
        deleteButton.setFontColor(ThemeColors.getThemeColor());
        // Starts unconfirmed; the first tap changes the tag to "deleteOk" and only the second tap
        // deletes.
        deleteButton.setTag("delete");
        deleteButton.setElevation(markin);
        deleteButton.setOnClickListener(actionListener);
        buttonLayout2.addView(deleteButton);

        createCloseButton();

    }

 //}-

 /* *
  * Public methods
  *//*-{*/

    public HistoryAdapter.HistoryItemView getItem()
    {
        return item;
    }
    /**
     * True once a bookmark toggle or a confirmed delete has been saved since the last bindItem.
     */
    public boolean isChanged()
    {
        return changed;
    }

    /**
     * item must be non-null, as its entry is read at once. The overlay is shown only when the
     * entry and its translation are non-null; otherwise the fields are still replaced and the
     * views cleared, but nothing is shown.
     */
    public void bindItem(View parentView, HistoryAdapter.HistoryItemView item)
    {
        // A previous entry may have left the delete button disabled or armed as "deleteOk", so it
        // is restored before new content is bound.
        changed = false;
        deleteButton.setEnabled(true);
        deleteButton.setTag("delete");
        deleteButton.setSymbol(Icon.TrashBold);

        this.item = item;
        this.result = item.getItem();

        // Cleared first so an entry without pronunciation does not show the previous entry's text.
        sourceView.setText("");
        translationView.setText("");
        pronunciationView.setText("");

        if (result != null)
        {
            // translationText starts as "" but setTranslation can set it to null, in which case
            // the panel is not shown.
            if (result.getTranslation() != null)
            {
                bookmarkButton.setSymbol(result.isBookmarked() ? Icon.Bookmark : Icon.BookmarkEmpty);
                sourceView.setText(result.getSourceText());
                translationView.setText(result.getTranslation());

                // Looks up the pronunciation from the translated text and the target language; a
                // null result leaves the view empty.
                String pronunciation = DictionaryLookup.lookup(context, result.getTranslation(), result.getTargetLanguage());

                if (pronunciation != null)
                    pronunciationView.setText(pronunciation);

                // Shown only after every view is filled, so the overlay never appears with stale
                // or empty content.
                super.show(parentView);
            }
        }
    }

 //}-

 /* *
  * Action handler
  *//*-{*/

    private final View.OnClickListener actionListener = new View.OnClickListener()
    {
        // Java runs field initializers before the constructor body, so this listener already
        // exists when the constructor attaches it to each button.
        @Override
        public void onClick(View v)
        {
            // Taps that come before any entry is bound, or on views without a tag, do nothing.
            if (v.getTag() != null && result != null)
            {
                switch (v.getTag().toString())
                {
                    case "toListen":

                        // The value returned by TtsHelper.speak, using the target language code,
                        // is passed to TtsErrorDialog.show along with the activity.
                        if(result.getTranslation() != null)
                            TtsErrorDialog.show(parentView, activity, TtsHelper.speak(result.getTranslation(), result.getTargetLanguage().getCode()));
                        break;

                    case "toCopy":

                        if(result.getTranslation() != null)
                        {
                            // The clipboard is fetched from the activity, and the copy and its
                            // message are skipped if the service is unavailable.
                            ClipboardManager clipboard = (ClipboardManager) TranslationPanel.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("translation", result.getTranslation());

                            if (clipboard != null)
                            {
                                clipboard.setPrimaryClip(clip);
                                // The message joins the localized "copiedTo" string and the copied
                                // text, e.g. "<copiedTo> : Hola".
                                AnimatedMessage.showTextWithSymbol(contentLayout,  Strings.get(context, "copiedTo") + " : " + result.getTranslation(), Icon.Copy);
                            }
                        }

                        break;

                    case "fromListen":

                        // Same flow as "toListen", but with the source text and the source
                        // language code.
                        if(result.getSourceText() != null)
                            TtsErrorDialog.show(parentView, activity, TtsHelper.speak(result.getSourceText(), result.getSourceLanguage().getCode()));

                        break;

                    case "fromCopy":

                        if(result.getSourceText() != null)
                        {
                            ClipboardManager clipboard = (ClipboardManager) TranslationPanel.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("translation", result.getSourceText());

                            if (clipboard != null)
                            {
                                clipboard.setPrimaryClip(clip);
                                AnimatedMessage.showTextWithSymbol(contentLayout,  Strings.get(context, "copiedTo") + " : " + result.getSourceText(), Icon.Copy);
                            }
                        }

                        break;

                    case "delete":

                        // The first tap only arms the delete: the icon turns into a check and the
                        // tag into "deleteOk", and nothing is removed yet.
                        deleteButton.setSymbol(Icon.Check);
                        deleteButton.setTag("deleteOk");

                        break;

                    case "deleteOk":

                        // Disabled at once so a further tap before the panel closes cannot repeat
                        // the delete; bindItem enables it again.
                        deleteButton.setEnabled(false);

                        if (result != null)
                        {
                            // The entry is flagged as deleted, removed from the history database
                            // and reported through changed, and then the panel closes.
                            result.setDeleted(true);
                            HistoryDatabase.getInstance(context).delete(result);
                            changed = true;
                        }

                        dismiss();

                        break;

                    case "addBookmark":

                        // Flips the flag, saves it, then updates the icon from the stored flag so
                        // icon and data agree.
                        result.setBookmarked(!result.isBookmarked());
                        HistoryDatabase.getInstance(context).updateBookmark(result);
                        bookmarkButton.setSymbol(result.isBookmarked() ? Icon.Bookmark : Icon.BookmarkEmpty);
                        changed = true;

                        break;
                }
            }
        }
    };

 //}-

}
