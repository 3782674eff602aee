/*
 * Implements Overlay as a plain object that owns a rounded, top-aligned bar holding a single-line
 * EditText and a clear button, and attaches or detaches that bar in a RelativeLayout parent. Each
 * text change sends the whole current text to the SearchQueryListener and toggles the clear
 * button. show and hide flip the attached flag and report it through the OverlayListener. The
 * static activeBar remembers the most recently shown bar, so canDismissActive can route a back
 * press to it.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.Overlay;
import app.dialog.OverlayListener;
import app.icons.Icon;
import app.icons.IconTextView;

public class SearchBar implements Overlay
{
    // region Inner Classes
    public interface SearchQueryListener {
        void onQueryChanged(final String newQuery);
    }
    // endregion

    // region Static Fields
    private static Overlay activeBar;
    // endregion

    // region Fields
    private final RelativeLayout container;
    private final EditText editText;
    private final IconTextView clearButton;
    private OverlayListener listener;
    /**
     * True from a successful show until the next hide. show checks it to ignore repeated calls.
     */
    private boolean attached = false;
    private SearchQueryListener queryListener;
    // endregion

    public SearchBar(Context context) {
        int buttonSize = Dimens.dpToPx(context, 36);

        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        GradientDrawable bar = new GradientDrawable();
        bar.setColor(ThemeColors.DEFAULT_BACK_COLOR);
        bar.setCornerRadius(Dimens.dpToPx(context, 5f));

        // container
        container = new RelativeLayout(context);
        container.setBackground(bar);
        container.setLayoutParams(parentParams);

        // edit text
        RelativeLayout.LayoutParams layoutL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The 36dp right margin reserves room for the clear button, so typed text does not run
        // underneath it.
        layoutL.setMargins(Dimens.dpToPx(context, 10f), 0, buttonSize, 0);

        editText = new EditText(context);
        editText.setHint(Strings.get(context, "searchHint"));
        editText.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
        editText.setBackgroundColor(ThemeColors.TRANSPARENT);
        editText.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
        editText.setLayoutParams(layoutL);
        editText.setSingleLine(true);
        editText.setTextSize(Prefs.getFontSize());
        // The watcher reads clearButton, which is assigned further down. It only runs on text
        // edits made after construction, when that field is already set.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editText.getText() != null)
                {
                    if (queryListener != null)
                        queryListener.onQueryChanged(editText.getText().toString());

                    // The button is visible only while the field holds text. For example, typing
                    // "a" shows it and deleting the "a" hides it again.
                    clearButton.setVisibility(editText.getText().length() == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });

        // delete button
        RelativeLayout.LayoutParams layoutR = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutR.addRule(RelativeLayout.CENTER_VERTICAL);

        clearButton = new IconTextView(context);
        clearButton.setSymbol(Icon.CancelSmall);
        clearButton.setSize(buttonSize);
        clearButton.setForeground(ThemeColors.DEFAULT_FONT_COLOR);
        clearButton.setPressedForeground(ThemeColors.DEFAULT_FONT_COLOR);
        clearButton.setLayoutParams(layoutR);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this::clearText);

        // assemble components
        container.addView(editText);
        container.addView(clearButton);
    }

    private void clearText(View view) {
        editText.setText("");
    }

    /**
     * Returns true when no bar has ever been shown. Otherwise it returns the last shown bar's
     * onBackPressed result, which is false only when that bar was attached and on screen and got
     * hidden.
     */
    public static boolean canDismissActive()
    {
        if (activeBar != null)
        {
            return activeBar.onBackPressed();
        }

        return true;
    }

    private void notifyListener()
    {
        if (listener != null)
            listener.onVisibilityChanged(attached);
    }

    // region Public Methods
    @Override
    public boolean onBackPressed()
    {
        // All three conditions must hold: the bar is attached, it is dismissible, and it is
        // actually on screen (isShown also checks every ancestor). The method returns false after
        // hiding the bar and true when it did nothing.
        if (isShowing() && canBeDismissed() && isDisplayed())
        {
            if (shouldClearOnHide())
                hide();

            return false;
        }

        return true;
    }

    @Override
    public boolean isShowing()
    {
        return attached;
    }

    @Override
    public boolean isDisplayed()
    {
        return container.isShown();
    }

    public boolean shouldClearOnHide() {
        return true;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returns "" instead of null, so callers can use the result directly.
     */
    public String getText() {
        if (editText.getText() == null)
            return "";

        return editText.getText().toString();
    }

    public void hide()
    {
        // A bar with no parent is left untouched, and its text is not cleared.
        if (container.getParent() == null)
            return;

        // remove all text and set the hint mode
        editText.setText("");

        ((RelativeLayout) container.getParent()).removeView(container);

        attached = false;

        notifyListener();
    }

    public boolean canBeDismissed() {
        return true;
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    public void setQueryListener(SearchQueryListener queryListener) {
        this.queryListener = queryListener;
    }

    public void show(RelativeLayout parent)
    {
        if (attached)
            return;

        // If the container already has a parent, for example one added through getContainer,
        // nothing happens and attached stays false.
        if (container.getParent() == null)
        {
            attached = true;

            parent.addView(container);
            activeBar = this;

            notifyListener();
        }
    }
    // endregion
}
