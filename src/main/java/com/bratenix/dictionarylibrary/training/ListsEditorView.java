/*
 * Builds an overlay editor for the user's word lists. It shows one row per list from
 * WordListManager, skipping the list with id 0, and ends with a button that inserts blank rows.
 * Each ListNameRow switches between a read mode with edit and delete buttons and a pending mode
 * with check and cancel buttons. The check button's tag says whether it confirms an edit or a
 * delete. Creating a list costs 1000 coins from CoinBalance; with fewer coins the panel closes and
 * a StarsDialog offers a reward that adds coins. Saves and deletes go straight to WordListManager
 * and set the changed flag that callers read through isChanged.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import com.bratenix.dictionarylibrary.training.WordListManager.WordList;

import app.listeners.Logger;
import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.dialog.OverlayPanel;
import app.icons.CircleIconButton;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.popup.StarRating;
import app.popup.StarsDialog;

public class ListsEditorView extends OverlayPanel {
    /**
     * This limit is compared with the child count of the row container, which includes the add
     * button, so at most 30 rows fit. The constructor instead compares it with the manager's list
     * count.
     */
    private final int maxListCount = 31;
    /**
     * Set by the save and delete-confirm paths of the rows and never reset here. It therefore
     * tells whether anything was changed while this panel existed.
     */
    private boolean changed = false;

    public boolean isChanged() {
        return changed;
    }

    /**
     * Callback handed to StarsDialog. It credits the rewarded coins and shows a congratulation
     * message on the parent view, passing 3500 and 1 through to AnimatedMessage.
     */
    private void onRewardClaimed(int coins) {
        CoinBalance.addCoins(coins);

        AnimatedMessage.showWithOptions(this.parentView, Strings.get(this.context, "congratu") + Strings.get(this.context, "rewardedMessa"), Icon.Like, 3500, 1);
    }


    /**
     * listCont is the vertical container holding the rows followed by the add button; the view
     * argument is not used.
     */
    private void onAddClicked(Activity activity, LinearLayout listCont, IconLabelButton addNewListButton, Context context, View view) {
        // A new list costs 1000 coins. Below that, the editor closes and the reward dialog opens
        // instead of a blank row, so a name is never started that could not be paid for.
        if (1000 > CoinBalance.getBalance()) {
            dismiss();
            new StarsDialog(activity, 1000, this::onRewardClaimed).show(parentView);
            return;
        }

        if (listCont.getChildCount() < maxListCount )
        {
            // a new row is only added when the row before the button is already saved
            if (listCont.getChildCount() == 1 || (listCont.getChildCount() > 1 && (listCont.getChildAt(listCont.indexOfChild(addNewListButton) - 1) instanceof ListNameRow) && ((ListNameRow)listCont.getChildAt(listCont.indexOfChild(addNewListButton) - 1)).list != null))
            {
                // Inserting at the button's own index keeps the button as the last child.
                listCont.addView(new ListNameRow(context, null), listCont.indexOfChild(addNewListButton));
                // Example: 29 rows plus the button make 30 children; adding one makes 31, which
                // reaches maxListCount and disables the button.
                addNewListButton.setEnabled(listCont.getChildCount() < maxListCount);
            }
        }
    }

    /**
     * Every view is built on the application context; the activity is kept only for the
     * StarsDialog that the add button may open.
     */
    public ListsEditorView(Activity activity) {
        super(activity.getApplicationContext());
        Context context = activity.getApplicationContext();

        super.createCloseButton();

        int padding = Dimens.dpToPx(context, 5f);

        GradientDrawable cBackground = new GradientDrawable();
        cBackground.setColor(ThemeColors.getThemeColor());
        // Sizes are multiples of the 5dp padding: 10dp corners here, then 10dp side and top
        // margins and a 100dp bottom margin below.
        cBackground.setCornerRadius(padding * 2);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        RelativeLayout.LayoutParams lpCont = new RelativeLayout.LayoutParams(-1, -2);
        lpCont.setMargins(padding * 2, padding * 2, padding * 2, padding * 20);
        lpCont.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout listCont = new RelativeLayout(context);
        listCont.setLayoutParams(lpCont);
        listCont.setBackground(cBackground);
        listCont.setElevation(padding);

        RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(-1, -2);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(slp);
        listCont.addView(scrollView);

        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(-1, -2);
        clp.setMargins(padding, padding, padding, padding);

        LinearLayout checkableListCont = new LinearLayout(context);
        checkableListCont.setOrientation(LinearLayout.VERTICAL);
        checkableListCont.setLayoutParams(clp);

        scrollView.addView(checkableListCont);


        // Rows follow the manager's current list order. The list with id 0 gets no row, so it can
        // be neither renamed nor deleted here.
        ArrayList<WordList> lists = WordListManager.getInstance().getLists();

        for (WordList list : lists) {
            if (list.getId() != 0) {
                ListsEditorView.ListNameRow lnr = new ListsEditorView.ListNameRow(context, list);
                checkableListCont.addView(lnr);
            }
        }

        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-2, -2);
        bp.setMargins(0, padding * 2, 0, padding * 3);
        bp.gravity = Gravity.CENTER_HORIZONTAL;


        IconLabelButton addNewListButton = new IconLabelButton(this.context);
        addNewListButton.setSymbol(Icon.Plus);
        addNewListButton.setText(Strings.get(context, "newList"));
        addNewListButton.setLayoutParams(bp);
        addNewListButton.setFontColor(ThemeColors.getThemeColor());
        addNewListButton.setBackColor(ThemeColors.WHITE);
        // The initial state uses the manager's list count, which includes the id-0 list that has
        // no row.
        addNewListButton.setEnabled(WordListManager.getInstance().getLists().size() < maxListCount);
        addNewListButton.setOnClickListener(view -> onAddClicked(activity, checkableListCont, addNewListButton, context, view));

        // The button must stay the last child, because onAddClicked inserts rows at its index and
        // checks the row just before it.
        checkableListCont.addView(addNewListButton);


        super.getContainer().addView(listCont);
    }

    @Override
    public void show(View view)    {
        super.show(view);
    }


    /**
     * One row for an existing list, or for a new unsaved name when list is null. The EditText and
     * the four circle buttons are passed into the click handlers, so each handler acts only on its
     * own row's views.
     */
    private class ListNameRow extends LinearLayout {
        /**
         * Null until a new row is saved. onSaveClicked then assigns the list returned by addList,
         * which sends later saves to the rename and delete paths.
         */
        private WordList list;

        private ListNameRow(Context context, WordList list) {
            super(context);
            this.list = list;
            this.setOrientation(HORIZONTAL);
            int padding = Dimens.dpToPx(context, 5f);

            GradientDrawable cBackground = new GradientDrawable();
            cBackground.setColor(ThemeColors.DEFAULT_BACK_COLOR);
            cBackground.setCornerRadius(padding);


            LayoutParams np = new LayoutParams(-1, -2);
            np.setMargins(padding * 2, padding, padding, padding);
            np.weight = 1;

            EditText listName = new EditText(context);
            listName.setHint(Strings.get(context, "enterListName"));
            listName.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
            listName.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
            listName.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
            listName.setBackground(cBackground);
            listName.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
            listName.setLayoutParams(np);
            listName.setSingleLine(true);
            listName.setTextSize(Prefs.getFontSize());
            // Saved rows start disabled and dimmed to 0.7 alpha. A new row starts fully opaque and
            // takes focus so the name can be typed at once.
            listName.setAlpha(list != null ? 0.7f : 1.0f);
            if (this.list != null) {
                listName.setEnabled(false);
                listName.setText(this.list.getName());
            } else {
                listName.requestFocus();
            }
            listName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Caps names at 20 characters. setText re-enters this watcher, but at exactly
                    // 20 characters the check fails and the recursion stops; setSelection(20)
                    // keeps the cursor at the end.
                    if (s.length() > 20) {
                        listName.setText(s.subSequence(0, 20));
                        listName.setSelection(20);
                    }
                }
            });
            this.addView(listName);

            // The id-0 list would get no buttons and so be read-only, but the constructor never
            // builds a row for it.
            if (this.list == null || this.list.getId() != 0) {
                LinearLayout.LayoutParams bp = new LayoutParams(-2, -2);
                bp.gravity = Gravity.CENTER_VERTICAL;
                bp.setMargins(padding, 0, padding, 0);

                CircleIconButton editButton = new CircleIconButton(ListsEditorView.this.context);
                editButton.setSymbol(Icon.Edit);
                editButton.setSize(Dimens.dpToPx(ListsEditorView.this.context, 49f));
                editButton.setLayoutParams(bp);
                editButton.setBackColor(ThemeColors.getThemeColor());
                editButton.setFontColor(ThemeColors.WHITE);
                // Saved rows show edit and delete, while new rows show check and cancel. All four
                // buttons share one layout params object.
                editButton.setVisibility(this.list != null ? VISIBLE : GONE);

                CircleIconButton deleteButton = new CircleIconButton(ListsEditorView.this.context);
                deleteButton.setSymbol(Icon.TrashBold);
                deleteButton.setSize(Dimens.dpToPx(ListsEditorView.this.context, 49f));
                deleteButton.setLayoutParams(bp);
                deleteButton.setBackColor(ThemeColors.getThemeColor());
                deleteButton.setFontColor(ThemeColors.WHITE);
                // Delete stays disabled for a new or id-0 row. onSaveClicked enables it once
                // addList returns a list with a non-zero id.
                deleteButton.setEnabled(!(list == null || list.getId() == 0));
                deleteButton.setVisibility(this.list != null ? VISIBLE : GONE);

                CircleIconButton checkButton = new CircleIconButton(ListsEditorView.this.context);
                checkButton.setSymbol(Icon.Check);
                checkButton.setSize(Dimens.dpToPx(ListsEditorView.this.context, 49f));
                checkButton.setLayoutParams(bp);
                checkButton.setBackColor(ThemeColors.getThemeColor());
                checkButton.setFontColor(ThemeColors.WHITE);
                checkButton.setVisibility(this.list != null ? GONE : VISIBLE);

                CircleIconButton cancelButton = new CircleIconButton(ListsEditorView.this.context);
                cancelButton.setSymbol(Icon.Cancel);
                cancelButton.setSize(Dimens.dpToPx(ListsEditorView.this.context, 49f));
                cancelButton.setLayoutParams(bp);
                cancelButton.setBackColor(ThemeColors.getThemeColor());
                cancelButton.setFontColor(ThemeColors.WHITE);
                cancelButton.setVisibility(this.list != null ? GONE : VISIBLE);

                this.addView(editButton);
                this.addView(deleteButton);
                this.addView(checkButton);
                this.addView(cancelButton);

                editButton.setOnClickListener(view -> onEditClicked(listName, editButton, deleteButton, checkButton, cancelButton, view));
                deleteButton.setOnClickListener(view -> onDeleteClicked(listName, editButton, deleteButton, checkButton, cancelButton, view));
                checkButton.setOnClickListener(view -> onSaveClicked(checkButton, listName, editButton, deleteButton, cancelButton, view));
                cancelButton.setOnClickListener(view -> onCancelClicked(listName, editButton, deleteButton, checkButton, cancelButton, view));
            }
        }

        /**
         * Enters edit mode: it unlocks the text and swaps edit and delete for check and cancel.
         * The check button is tagged "edit" so that onSaveClicked renames the list instead of
         * deleting it.
         */
        private static void onEditClicked( EditText listName, CircleIconButton editButton,  CircleIconButton deleteButton,  CircleIconButton checkButton,  CircleIconButton cancelButton, View view) {
            listName.setEnabled(true);
            listName.setAlpha(1.0f);

            editButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);

            checkButton.setVisibility(VISIBLE);
            checkButton.setTag("edit");
            cancelButton.setVisibility(VISIBLE);
        }

        /**
         * For a saved row, enters delete-confirm mode. The name is locked and faded to 0.3 alpha,
         * and the check button is tagged "delete" so that pressing it asks for confirmation.
         */
        private void onDeleteClicked( EditText listName,  CircleIconButton editButton,  CircleIconButton deleteButton,  CircleIconButton checkButton,  CircleIconButton cancelButton, View view) {
            if (this.list != null) {
                listName.setEnabled(false);
                listName.setAlpha(0.3f);

                editButton.setVisibility(GONE);
                deleteButton.setVisibility(GONE);

                checkButton.setVisibility(VISIBLE);
                checkButton.setTag("delete");
                cancelButton.setVisibility(VISIBLE);
            } else {
                cancelButton.setEnabled(false);
            }
        }

        /**
         * Runs after the confirm dialog closes; any result other than OK leaves the list and the
         * row untouched. Training data for the list id is removed before the list itself.
         */
        private void onDeleteConfirmed(MessageDialog.Result result) {
            if (result == MessageDialog.Result.OK) {
                TrainingDbHelper.getInstance(ListsEditorView.this.context).deleteByCorrectCount(list.getId());
                WordListManager.getInstance().removeList(list);

                // The row is hidden, not removed from the container, so it still counts toward the
                // child count that onAddClicked uses.
                setVisibility(GONE);

                AnimatedMessage.showText(this, Strings.get(ListsEditorView.this.context,"listDeleted"));

                ListsEditorView.this.changed = true;


                Logger.logEvent(ListsEditorView.this.context, "WL_deleted");
            }
        }
        /**
         * The action depends on list and tag. A new row (list is null) or the tag "edit" saves the
         * typed name; otherwise the tag "delete" opens the confirm dialog.
         */
        private void onSaveClicked(CircleIconButton checkButton,  EditText listName,  CircleIconButton editButton,  CircleIconButton deleteButton,  CircleIconButton cancelButton, View view) {
            if (list == null || "edit".equals(checkButton.getTag())) {
                if (listName.getText() == null) {
                    AnimatedMessage.showText(this, Strings.get(ListsEditorView.this.context,"enterListName"));
                    return;
                }

                // Trimming happens before the empty check, so a name made only of spaces is
                // rejected. For example, "  Verbs " is saved as "Verbs".
                listName.setText(listName.getText().toString().trim());

                if (listName.getText().length() == 0) {
                    AnimatedMessage.showText(this, Strings.get(ListsEditorView.this.context,"enterListName"));
                    return;
                }

                listName.setEnabled(false);
                listName.setAlpha(0.7f);

                editButton.setVisibility(VISIBLE);
                deleteButton.setVisibility(VISIBLE);
                checkButton.setVisibility(GONE);
                cancelButton.setVisibility(GONE);

                if (list != null) {
                    WordListManager.getInstance().renameList(list, listName.getText().toString());
                    // Shows the name as the manager stored it after renameList.
                    listName.setText(list.getName());

                } else {
                    // Coins are checked again at save time. The 1000 coins are spent only after
                    // addList, and StarRating then shows its prompt on the parent view.
                    if (CoinBalance.getBalance() >= 1000) {
                        list = WordListManager.getInstance().addList(listName.getText().toString());
                        deleteButton.setEnabled(list != null && list.getId() != 0);
                        CoinBalance.spendCoins(1000);
                        StarRating.showRatingPopup(parentView);

                        Logger.logEvent(ListsEditorView.this.context, "WL_generated");
                    }
                }

                AnimatedMessage.showText(this, Strings.get(ListsEditorView.this.context,"listSaved"));

                ListsEditorView.this.changed = true;

            } else {
                if (list != null) {
                    if ("delete".equals(checkButton.getTag())) {
                        MessageDialog md = new MessageDialog(ListsEditorView.this.context);

                        md.setOkIcon(Icon.TrashBold);
                        md.setOkText(Strings.get(ListsEditorView.this.context,"delete"));
                        md.setTitle(Strings.get(ListsEditorView.this.context,"areYouSure"));
                        md.setListener(this::onDeleteConfirmed);

                        // The dialog opens as a child of the editor panel; the deletion itself
                        // happens in onDeleteConfirmed.
                        ListsEditorView.this.showChild(md);
                    }
                }
            }
        }

        /**
         * Leaves edit or delete mode. A saved row gets its stored name back, discarding any typed
         * change, while a new unsaved row removes itself from the container.
         */
        private void onCancelClicked( EditText listName,  CircleIconButton editButton,  CircleIconButton deleteButton,  CircleIconButton checkButton, CircleIconButton cancelButton, View view) {
            listName.setEnabled(false);
            listName.setAlpha(0.7f);

            editButton.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            checkButton.setVisibility(GONE);
            cancelButton.setVisibility(GONE);

            if (this.list != null) {
                listName.setText(this.list.getName());
            } else {
                // Once removed, the child before the add button is the earlier row again (or the
                // button is the only child), so onAddClicked can insert another blank row.
                if (this.getParent() != null) {
                    ((ViewGroup) this.getParent()).removeView(this);
                }
            }
        }
    }
}
