/*
 * Shows an editing panel over the screen for one phrase's two sentences and its category. bind
 * copies a list card's phrase into the two text fields, sets the flag icons and the category
 * picker, then shows the panel. Save trims and checks the input, dismisses without writing if
 * nothing changed, and otherwise passes to saveRecord. saveRecord charges 25 coins for changed
 * text, writes the phrase through the database helper and sets the dirty flag. After dismissal, a
 * caller can read isDirty and getSelectedItem to decide whether the card needs refreshing.
 */
package app.phrase.edit;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.icons.Icon;
import app.icons.IconLabelButton;

import app.dialog.AnimatedMessage;
import app.dialog.OverlayPanel;

import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.base.AdScaffold;

import app.listeners.Logger;

import app.popup.StarRating;
import app.popup.StarsDialog;

class EditPhraseDialog extends OverlayPanel {

   /**
    * Reset to false by each bind and set to true only after saveRecord writes the phrase, so it
    * reports whether the last bound phrase was saved.
    */
   private boolean dirty = false;
   /**
    * Kept next to the application context given to the superclass because the keyboard is hidden
    * through the activity's focused view and StarsDialog is built with the activity.
    */
   private final Activity activity;
   private final CategorySpinner categoryPicker;
   private final EditText firstEdit;
   private final EditText secondEdit;

   private final ImageView secondIcon;
   private final ImageView firstIcon;

   /**
    * The phrase being edited, taken from the card in bind; saveRecord changes this object in place
    * before writing it.
    */
   private PhraseItem currentPhrase;
   /**
    * The card that supplied the phrase, kept so a caller can refresh it after the panel closes.
    */
   private PhraseListAdapter.PhraseItemView selectedItem;

   /**
    * Builds the whole view tree once; the panel is reused for every phrase through bind.
    */
   public EditPhraseDialog(Activity activity) {
      super(activity.getApplicationContext());
      this.activity = activity;
      // All margins below are multiples of 5 dp.
      int dp5 =  Dimens.dpToPx(context, 5);

      GradientDrawable mainDrawable = new GradientDrawable();
      mainDrawable.setColor(ThemeColors.getThemeColor());
      mainDrawable.setCornerRadius(dp5);

      // Anchors the panel to the bottom of the container with 10 dp side and top margins and 20 dp
      // below.
      RelativeLayout.LayoutParams overlayLayout = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      overlayLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      overlayLayout.setMargins(dp5*2, dp5*2, dp5*2, dp5*4);
      LinearLayout outer = new LinearLayout(context);
      outer.setOrientation(LinearLayout.VERTICAL);
      outer.setLayoutParams(overlayLayout);
      outer.setBackground(mainDrawable);
      getContainer().addView(outer);

      LinearLayout.LayoutParams borderLayout = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
      borderLayout.setMargins(dp5*2, dp5*3, 0, 0);
      TextView outerMessage = new TextView(context);
      outerMessage.setTextColor(ThemeColors.LIGHT_GREY);
      outerMessage.setTextSize(18);
      outerMessage.setText(Strings.get(context, "selectList"));
      outerMessage.setLayoutParams(borderLayout);
      outer.addView(outerMessage);

      LinearLayout.LayoutParams viewsLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      viewsLayout.setMargins(dp5*2, dp5, dp5*2, dp5*4);

      categoryPicker = new CategorySpinner(context);
      categoryPicker.setLayoutParams(viewsLayout);
      // The picker is filled once here, so categories added after construction are not listed
      // until a new panel is built.
      categoryPicker.loadUserCategories();
      outer.addView(categoryPicker);

      GradientDrawable innerDrawable = new GradientDrawable();
      innerDrawable.setColor(ThemeColors.WHITE);
      innerDrawable.setCornerRadius(dp5);

      LinearLayout.LayoutParams q1Layout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      q1Layout.setMargins(dp5*2, dp5*2, dp5*2, dp5*2);
      // This row and the second one share one LayoutParams object and one background drawable, so
      // a change to either affects both rows.
      LinearLayout secondRow = new LinearLayout(context);
      secondRow.setOrientation(LinearLayout.HORIZONTAL);
      secondRow.setLayoutParams(q1Layout);
      secondRow.setBackground(innerDrawable);
      outer.addView(secondRow);

      // Flag icons are square and scale with the user's font size: a font size of 16 gives 26 dp
      // converted to pixels.
      int _size = Dimens.dpToPx(context, Prefs.getFontSize() + 10);

      LinearLayout.LayoutParams eLayout = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
      eLayout.width = _size;
      eLayout.height = _size;
      eLayout.gravity = Gravity.CENTER_VERTICAL;

      firstIcon = new ImageView(context);
      firstIcon.setLayoutParams(eLayout);
      secondRow.addView(firstIcon);

      LinearLayout.LayoutParams topLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      topLayout.gravity = Gravity.CENTER_VERTICAL;
      firstEdit = new EditText(context);
      firstEdit.setTextSize(Prefs.getFontSize());
      firstEdit.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
      firstEdit.setLayoutParams(topLayout);
      firstEdit.setHint(Strings.get(context, "searchHint"));
      firstEdit.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
      firstEdit.setBackgroundColor(ThemeColors.TRANSPARENT);
      firstEdit.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
      firstEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      // Both fields cap input at 100 characters; the first moves to the next field from the
      // keyboard and the second shows a done action.
      firstEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
      secondRow.addView(firstEdit);

      LinearLayout fourthRow = new LinearLayout(context);
      fourthRow.setOrientation(LinearLayout.HORIZONTAL);
      fourthRow.setLayoutParams(q1Layout);
      fourthRow.setBackground(innerDrawable);
      outer.addView(fourthRow);

      secondIcon = new ImageView(context);
      secondIcon.setLayoutParams(eLayout);
      fourthRow.addView(secondIcon);

      secondEdit = new EditText(context);
      secondEdit.setTextSize(Prefs.getFontSize());
      secondEdit.setTextColor(ThemeColors.DEFAULT_FONT_COLOR);
      secondEdit.setLayoutParams(topLayout);
      secondEdit.setHint(Strings.get(context, "searchHint"));
      secondEdit.setHintTextColor(ThemeColors.TRANSLUCENT_BLACK);
      secondEdit.setBackgroundColor(ThemeColors.TRANSPARENT);
      secondEdit.setHighlightColor(ThemeColors.withAlpha(150, ThemeColors.getThemeColor()));
      secondEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
      secondEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
      fourthRow.addView(secondEdit);

      LinearLayout.LayoutParams q2Layout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      q2Layout.setMargins(dp5*2, dp5*3, dp5*2, dp5*3);
      q2Layout.gravity = Gravity.CENTER_HORIZONTAL;
      LinearLayout logoRow = new LinearLayout(context);
      logoRow.setOrientation(LinearLayout.HORIZONTAL);
      logoRow.setLayoutParams(q2Layout);
      // With a weight sum of 2 and each button weighted 1, cancel and save take equal halves of
      // the row.
      logoRow.setWeightSum(2);
      outer.addView(logoRow);

      LinearLayout.LayoutParams actionLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
      actionLayout.setMargins(dp5*2, 0, dp5*2, 0);
      actionLayout.weight = 1;

      IconLabelButton exitButton = new IconLabelButton(context);
      exitButton.setSymbol(Icon.Cancel);
      exitButton.setText(Strings.get(context, "cancel"));
      exitButton.setLayoutParams(actionLayout);
      exitButton.setFontColor(ThemeColors.getThemeColor());
      exitButton.setBackColor(ThemeColors.WHITE);
      exitButton.setOnClickListener(this::onCancelClicked);
      logoRow.addView(exitButton);

      IconLabelButton addButton = new IconLabelButton(context);
      addButton.setSymbol(Icon.Save);
      addButton.setText(Strings.get(context, "save"));
      addButton.setLayoutParams(actionLayout);
      addButton.setFontColor(ThemeColors.getThemeColor());
      addButton.setBackColor(ThemeColors.WHITE);
      addButton.setOnClickListener(this::onSaveClicked);
      logoRow.addView(addButton);
   }

   /**
    * Callback handed to StarsDialog; the number of stars it receives is added straight to the coin
    * balance before the message is shown for 3500 ms.
    */
   private void onRewarded(int stars) {
      CoinBalance.addCoins(stars);
      AnimatedMessage.showWithOptions(parentView, Strings.get(context, "congratu") + Strings.get(context, "rewardedMessa"), Icon.Like, 3500, 1);
   }

   /**
    * Charges only for text: a change of category alone is saved without spending coins.
    */
   private void saveRecord(String wordInput, String translationInput, int catId) {
      final boolean nonChanged = currentPhrase.getSentence1().equals(wordInput) &&
         currentPhrase.getSentence2().equals(translationInput);

      // changing the text costs 25 stars; not enough of them
      if (!nonChanged && 25 > CoinBalance.getBalance()) {
         // With a parent view the panel closes and StarsDialog asks for 25; without one a
         // two-second warning is shown instead. Either way nothing is saved, including a new
         // category. Example: a balance of 20 with edited text returns here.
         if (parentView != null) {
            dismiss();
            new StarsDialog(activity, 25, this::onRewarded).show(parentView);
         }
         else {
            AnimatedMessage.showTextWithDuration(getContainer(), Strings.get(context, "inadequateStarsTitle") + "\n" +
               Strings.get(context, "neededStars") + " 25", Icon.Exclamation, 2000);
            dismiss();
         }
         return;
      }

      // charge for the changed text
      if (!nonChanged) {
         // Newlines become spaces before storing. Example: a balance of 30 with edited text is
         // left at 5 after spendCoins.
         currentPhrase.setSentence1(wordInput.replace('\n', ' '));
         currentPhrase.setSentence2(translationInput.replace('\n', ' '));
         currentPhrase.setByUser(true);
         CoinBalance.spendCoins(25);
      }

      // The category is set even when the text is unchanged, so a category-only edit still reaches
      // updateItem.
      currentPhrase.setCategoryId(catId);
      PhraseDatabaseHelper.getInstance(context).updateItem(currentPhrase);

      // Order matters: the phrase is written before the dirty flag is set, and dismiss comes last
      // so the messages are posted while the panel is still attached.
      StarRating.showRatingPopup(parentView);
      dirty = true;
      AnimatedMessage.showTextWithSymbol(getContainer(), Strings.get(context, "saved"), Icon.Save);
      Logger.logEvent(context, "PH_edit");
      dismiss();
   }

   private void onCancelClicked(View view) {
      dismiss();
   }

   private void onSaveClicked(View view) {
      // With no bound phrase or no chosen category there is nothing to save, so the panel just
      // closes.
      if (currentPhrase == null || categoryPicker.getSelectedCategory() == null) {
         dismiss();
         return;
      }

      // Input is trimmed and a null Editable is read as empty, so text of spaces only counts as
      // empty.
      String wordInput = firstEdit.getText() != null ? firstEdit.getText().toString().trim() : "";
      String translationInput = secondEdit.getText() != null ? secondEdit.getText().toString().trim() : "";
      if (wordInput.isEmpty() || translationInput.isEmpty()) {
         AnimatedMessage.showText(parentView, Strings.get(context, "cannotSaved") + "\n" +
            Strings.get(context, "enterWords"));
         // The panel stays open and focus moves to the first empty field so the user can finish
         // typing.
         if (wordInput.isEmpty()) firstEdit.requestFocus(); else secondEdit.requestFocus();
         return;
      }

      int catId = categoryPicker.getSelectedCategory().getCategoryId();
      // Closes without charging or writing when both trimmed texts and the category all match the
      // stored phrase.
      if (currentPhrase.getSentence1().equals(wordInput) &&
         currentPhrase.getSentence2().equals(translationInput) && currentPhrase.getCategoryId() == catId) {
         dismiss();
         return;
      }

      saveRecord(wordInput, translationInput, catId);
   }

   /**
    * Must run before show: it resets the dirty flag and loads the fields; a card without a phrase
    * leaves the panel hidden.
    */
   public void bind(View view, PhraseListAdapter.PhraseItemView item) {
      dirty = false;
      selectedItem = item;
      currentPhrase = item.getPhrase();
      if (currentPhrase == null)
         return;

      firstEdit.setText(currentPhrase.getSentence1());
      // Shows the primary language's flag when the phrase's first language code matches it, and
      // the selected language's flag in every other case; the second icon below uses the same
      // rule.
      firstIcon.setImageResource((AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(currentPhrase.getLangCode1())
         ? AdScaffold.getAdConfig().getPrimaryLanguage() : AdScaffold.getAdConfig().getSelectedLanguage()).getFlagResId());

      secondEdit.setText(currentPhrase.getSentence2());
      secondIcon.setImageResource((AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(currentPhrase.getLangCode2())
         ? AdScaffold.getAdConfig().getPrimaryLanguage() : AdScaffold.getAdConfig().getSelectedLanguage()).getFlagResId());

      categoryPicker.setSelectedWithCatID(currentPhrase.getCategoryId());
      show(view);
   }

   @Override
   public void dismiss() {
      // The keyboard is hidden through the focused view's window token, so the call is skipped
      // when nothing has focus.
      if (activity.getCurrentFocus() != null) {
         InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
         if (imm != null)      {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         }
      }

      super.dismiss();
   }

   public PhraseListAdapter.PhraseItemView getSelectedItem() {
      return selectedItem;
   }

   /**
    * True only if a save completed since the last bind; a cancel or an unchanged save leaves it
    * false.
    */
   public boolean isDirty() {
      return dirty;
   }
}
