/*
 * Backs a searchable list of phrase cards and the per-card actions. The adapter's backing list is
 * shared as allItems, while originalItems keeps a copy of the full set; PhraseFilter refills the
 * backing list with matches and resetItems restores the copy. Each PhraseItemView shows both
 * sentences, reports short and long presses on them through PhraseListener, and expands a
 * PhraseActionButtons row for delete, edit, known and bookmark. Actions write through the database
 * helper, and when an active filter no longer matches, the card slides out and the phrase's hidden
 * flag keeps later binds showing it as gone. getView recycles cards and rebinds them to the
 * backing list's item at each position.
 */
package app.phrase.edit;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.icons.Icon;
import app.icons.IconTextView;

import app.dialog.AnimatedMessage;

import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;

import app.listeners.DictionaryLookup;
import app.listeners.Logger;

import app.popup.FilterDialogView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import app.language.Language;

class PhraseListAdapter extends ArrayAdapter {
   /**
    * Sentence one and the query are lower-cased with this locale and sentence two with
    * otherLocale, so locale-specific case rules such as Turkish dotted and dotless i match on each
    * side.
    */
   private final Locale queryLocale;
   private final Locale otherLocale;
   private String lastQuery;
   private final Context context;
   /**
    * Shallow copy of the initial list; it is the full set used by resetItems and by any search
    * that does not extend the last one.
    */
   private final ArrayList originalItems;
   /**
    * Result of the last performFiltering, read by publishResults after the backing list has been
    * cleared.
    */
   private ArrayList filtered;
   /**
    * The same list object handed to ArrayAdapter, so clear and addAll on the adapter change it;
    * after a search it holds only the current matches.
    */
   private final ArrayList allItems;
   private final PhraseFilter filter = new PhraseFilter();
   private final PhraseListener listener;
   private final FilterDialogView.FilterState filterState;

   private class PhraseFilter extends Filter {

      /**
       * Returns a new list rather than a view of allItems, because publishResults clears allItems
       * before adding these matches back.
       */
      private ArrayList filterItems(String query) {
         ArrayList items = new ArrayList();
         String queryL = query.toLowerCase(queryLocale);
         String queryT = query.toLowerCase(otherLocale);

         ArrayList srcList;
         // A query that extends the previous one, such as "hou" after "ho", can only match items
         // the previous search kept, so it searches the current backing list; any other query
         // searches the full copy.
         if (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery))
            srcList = allItems;
         else
            srcList = originalItems;

         for (Object item: srcList) {
            PhraseItem phraseItem = (PhraseItem) item;
            if (phraseItem.getSentence1().toLowerCase(queryLocale).contains(queryL) ||
                  phraseItem.getSentence2().toLowerCase(otherLocale).contains(queryT))
               items.add(item);
         }

         // Stored after every search so the next query can be compared with it; resetItems leaves
         // it unchanged.
         lastQuery = query;
         return items;
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
         // Both search steps run on the caller's thread when called from search.
         filtered = filterItems(constraint.toString());
         FilterResults results = new FilterResults();
         results.values = filtered;
         results.count = filtered.size();
         return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
         clear();
         // With no matches the list stays empty after clear.
         if (results.count > 0) {
            addAll(PhraseListAdapter.this.filtered);
         }
      }
   }

   /**
    * Implemented by the screen that owns the list: onItemTap receives a sentence, its language
    * code and 0 for a short press or 1 for a long one, and onEditRequested receives the card to
    * edit.
    */
   interface PhraseListener {
      void onItemTap(String text, String lang, int count);
      void onEditRequested(PhraseItemView view);
   }

   /**
    * Wired to one card: each toggle returns the new state so the button can redraw its icon.
    */
   interface PhraseActionListener {
      void deletePhrase();
      boolean toggleHeart();
      boolean toggleBookmark();
      void editPhrase();
   }

   /**
    * One card per phrase; recycled by getView, so every bind must reset what a previous phrase
    * left behind.
    */
   static class PhraseItemView extends BaseCard {
      private final TextView wordView;
      private final TextView translationView;
      private final FilterDialogView.FilterState filterState;
      private final TextView detailView;

      /**
       * Time of the last press on either sentence; shared by both text views because only one is
       * touched at a time.
       */
      private long lastTouchTime = 0;
      private final IconTextView menuButton;
      private final PhraseActionButtons actionButtons;
      private PhraseItem phrase;

      public PhraseItemView(Context context, PhraseListener phraseListener, FilterDialogView.FilterState filterState) {
         super(context, 1);
         this.filterState = filterState;
         // Only views that carry a language tag react. Example: a press at t and release at t+300
         // ms gives count 0; a press at t and a move at t+1200 ms gives count 1.
         OnTouchListener touchListener = (v, m) -> {
            if (v instanceof TextView && v.getTag() != null) {
               if (m.getAction() == MotionEvent.ACTION_DOWN)
                  lastTouchTime = System.currentTimeMillis();
               else if (m.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - lastTouchTime < 1000 && System.currentTimeMillis() - lastTouchTime > 0)
                  phraseListener.onItemTap(((TextView)v).getText().toString(), v.getTag().toString(), 0);
               // held longer than a second
               else if (System.currentTimeMillis() - lastTouchTime > 1000) {
                  // Moves the press time about a day into the future so the elapsed time turns
                  // negative and no branch fires again until the next press; the release after a
                  // long press therefore sends nothing.
                  lastTouchTime += 100000000;
                  phraseListener.onItemTap(((TextView)v).getText().toString(), v.getTag().toString(), 1);
               }
            }
            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still runs.
            return false;
         };

         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         params.gravity = Gravity.LEFT;
         params.setMargins(innerPadding * 3, innerPadding, innerPadding * 9, 0);

         wordView = new TextView(context);
         wordView.setLayoutParams(params);
         wordView.setTextSize(Prefs.getFontSize() + 3);
         wordView.setClickable(true);
         wordView.setTextColor(ThemeColors.getFontColor());
         wordView.setOnTouchListener(touchListener);
         container.addView(wordView);

         LinearLayout.LayoutParams descLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         descLayout.gravity = Gravity.LEFT;
         descLayout.setMargins(innerPadding * 3, 0, innerPadding * 9, innerPadding);
         detailView = new TextView(context);
         detailView.setLayoutParams(descLayout);
         detailView.setTextSize(Prefs.getFontSize() - 2);
         detailView.setTextColor(ThemeColors.getFontColorDark());
         detailView.setAlpha(0.8f);
         detailView.setVisibility(View.GONE);
         container.addView(detailView);

         LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         params2.gravity = Gravity.LEFT;
         params2.setMargins(innerPadding * 6, innerPadding, innerPadding * 9, innerPadding * 2);

         translationView = new TextView(context);
         translationView.setLayoutParams(params2);
         translationView.setTextSize(Prefs.getFontSize() + 1);
         translationView.setClickable(true);
         translationView.setTextColor(ThemeColors.getFontColorDark());
         translationView.setOnTouchListener(touchListener);
         container.addView(translationView);

         LinearLayout.LayoutParams q2Layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         q2Layout.gravity = Gravity.CENTER_HORIZONTAL;
         actionButtons = new PhraseActionButtons(context, new PhraseActionListener() {

            @Override
            public boolean toggleBookmark() {
               // The flag is flipped and written at once; while a bookmark filter is set the card
               // no longer matches it, so it slides out and is marked hidden for later binds.
               phrase.setHasBookmark(!phrase.hasBookmark());
               PhraseDatabaseHelper.getInstance(context).updateItem(phrase);

               if (filterState.getBookmarkIndex() != -1) { // hide the item while a bookmark filter is set
                  actionButtons.setVisibility(View.GONE);
                  slideOutRight();
                  phrase.hidden = true;
               }

               return phrase.hasBookmark();
            }

            @Override
            public boolean toggleHeart() {
               phrase.setKnown(!phrase.isKnown());
               PhraseDatabaseHelper.getInstance(context).updateItem(phrase);

               if (filterState.getKnownIndex() != -1) { // hide the item while a known filter is set
                  actionButtons.setVisibility(View.GONE);
                  slideOutRight();
                  phrase.hidden = true;
               }

               return phrase.isKnown();
            }

            @Override
            public void deletePhrase() {
               // The card slides out before the result is known; hidden is set only when
               // deleteItem reports success, otherwise a warning about too few phrases is shown on
               // the card for three seconds.
               slideOut();
               phrase.hidden = PhraseDatabaseHelper.getInstance(context).deleteItem(phrase);
               if (phrase.hidden)
                  Logger.logEvent(context, "PH_removed");
               else
                  AnimatedMessage.showTextWithDuration(PhraseItemView.this, Strings.get(context, "tooFewPhrases"), Icon.Exclamation, 3000);
            }

            @Override
            public void editPhrase() {
               phraseListener.onEditRequested(PhraseItemView.this);
            }
         });

         actionButtons.setLayoutParams(q2Layout);
         actionButtons.setVisibility(View.GONE);
         container.addView(actionButtons);

         RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         buttonParams.setMargins(0, 0, innerPadding, innerPadding);
         menuButton = createIconButton(context, Icon.OpenDown);
         menuButton.setLayoutParams(buttonParams);
         menuButton.setBackground(ThemeColors.TRANSPARENT);
         menuButton.setForeground(ThemeColors.getBackColorDarker());
         // The arrow toggles the action row and, when opening, also the dictionary detail.
         menuButton.setOnClickListener((v) -> toggleActions(context, v));
         menuButton.setElevation(innerPadding * 2);
         addView(menuButton);
      }

      /**
       * Opening runs a dictionary lookup for sentence one when its language is supported and shows
       * the result only if it is not null; closing hides the detail text.
       */
      private void toggleActions(Context context, View v) {
         actionButtons.setVisibility(actionButtons.getVisibility() == View.GONE ? View.VISIBLE: View.GONE);
         menuButton.setSymbol(actionButtons.getVisibility() == View.VISIBLE ? Icon.OpenUp : Icon.OpenDown);
         if (actionButtons.getVisibility() == View.GONE)
            detailView.setVisibility(View.GONE);
         else {
            if (phrase != null && DictionaryLookup.isAvailable(phrase.getLangCode1())) {
               String result = DictionaryLookup.lookup(context, phrase.getSentence1(), new Language(phrase.getLangCode1()));
               if (result != null) {
                  detailView.setText(result);
                  detailView.setVisibility(View.VISIBLE);
               }
            }
         }
      }

      public PhraseItem getPhrase() {
         return phrase;
      }

      /**
       * Redraws the card from its phrase after an edit and collapses the action row. When a
       * category filter is set and differs from the phrase's category, the card slides out and is
       * marked hidden.
       */
      public void refresh() {
         if (phrase == null)
            return;
         wordView.setText(phrase.getSentence1());
         wordView.setTag(phrase.getLangCode1());
         translationView.setText(phrase.getSentence2());
         translationView.setTag(phrase.getLangCode2());
         actionButtons.setVisibility(View.GONE);
         actionButtons.bind(phrase);
         menuButton.setSymbol(Icon.OpenDown);

         if (filterState.getCategoryIndex() != -1 && filterState.getCategoryIndex() != phrase.getCategoryId()) {
            slideOutRight();
            phrase.hidden = true;
         }
      }

      /**
       * Views are recycled, so state left by slideOutRight or slideOut (an offset or GONE visibility)
       * and old detail text must be cleared. Hidden items are kept as GONE views instead.
       */
      public void bind(PhraseItem item) {
         // Assigned before the hidden check so getPhrase still returns the item for a card shown
         // as gone.
         phrase = item;

         // A hidden phrase returns before its texts and buttons are set.
         if (item.hidden) {
            setVisibility(GONE);
            return;
         }

         // Clears the offset and visibility left by an earlier slide-out of another phrase on this
         // recycled card.
         if (getTranslationX() != 0)
            setTranslationX(0);
         if (getVisibility() != VISIBLE)
            setVisibility(VISIBLE);
         wordView.setText(phrase.getSentence1());
         wordView.setTag(phrase.getLangCode1());
         translationView.setText(phrase.getSentence2());
         translationView.setTag(phrase.getLangCode2());
         detailView.setText("");
         detailView.setVisibility(View.GONE);
         actionButtons.setVisibility(View.GONE);
         actionButtons.bind(phrase);
         menuButton.setSymbol(Icon.OpenDown);
      }
   }

   /**
    * The row of four buttons under a card; it keeps no phrase of its own and acts through the
    * listener it is given.
    */
   private static class PhraseActionButtons extends LinearLayout {
      private final IconTextView trashButton;
      private final IconTextView pencilButton;
      private final IconTextView heartButton;
      private final IconTextView bookmarkButton;

      public PhraseActionButtons(Context context, PhraseActionListener actionInterface) {
         super(context);
         setOrientation(HORIZONTAL);
         int dp5 = Dimens.dpToPx(context, 5);
   
         LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         params.setMargins(dp5, dp5, dp5, dp5);

         trashButton = BaseCard.createIconButton(context, Icon.TrashBold);
         trashButton.setTag("delete");
         trashButton.setLayoutParams(params);
         // Delete takes two taps: the tag records whether the first tap, which swaps the icon to a
         // check, has happened.
         trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if ("delete".equals(trashButton.getTag())) {
                  trashButton.setSymbol(Icon.Check);
                  trashButton.setTag("ok");
                  return;
               }

               if ("ok".equals(trashButton.getTag())) {
                  // All four buttons are disabled before deleting so no further action reaches a
                  // phrase that is being removed.
                  trashButton.setEnabled(false);
                  pencilButton.setEnabled(false);
                  heartButton.setEnabled(false);
                  bookmarkButton.setEnabled(false);
                  actionInterface.deletePhrase();
               }
            }
         });

         pencilButton = BaseCard.createIconButton(context, app.icons.Icon.Pencil);
         pencilButton.setLayoutParams(params);
         pencilButton.setOnClickListener((v) -> onEdit(actionInterface, v));

         heartButton = BaseCard.createIconButton(context, app.icons.Icon.HeartEmpty);
         heartButton.setLayoutParams(params);
         heartButton.setOnClickListener((v) -> onHeart(actionInterface, v));

         bookmarkButton = BaseCard.createIconButton(context, app.icons.Icon.BookmarkEmpty);
         bookmarkButton.setLayoutParams(params);
         bookmarkButton.setOnClickListener((v) -> onBookmark(actionInterface, v));

         addView(trashButton);
         addView(pencilButton);
         addView(heartButton);
         addView(bookmarkButton);
      }

      private static void onEdit(PhraseActionListener phraseActionInterface, View v) {
         phraseActionInterface.editPhrase();
      }

      private void onHeart(PhraseActionListener phraseActionInterface, View v) {
         boolean isHearted = phraseActionInterface.toggleHeart();
         heartButton.setSymbol(isHearted ? app.icons.Icon.Heart : app.icons.Icon.HeartEmpty);
         heartButton.setForeground(isHearted ? ThemeColors.TRANSLUCENT_RED : ThemeColors.getFontColorDarkest());
      }

      private void onBookmark(PhraseActionListener phraseActionInterface, View v) {
         boolean isBookmarked = phraseActionInterface.toggleBookmark();
         bookmarkButton.setSymbol(isBookmarked ? app.icons.Icon.Bookmark : app.icons.Icon.BookmarkEmpty);
         bookmarkButton.setForeground(ThemeColors.withAlpha(200, isBookmarked ? ThemeColors.getThemeColor() : ThemeColors.getFontColor()));
      }

      /**
       * Without a visible phrase every button is disabled and the icons are left as they were.
       */
      public void bind(PhraseItem item){
         if (item == null || item.hidden) {
            trashButton.setEnabled(false);
            pencilButton.setEnabled(false);
            heartButton.setEnabled(false);
            bookmarkButton.setEnabled(false);
            return;
         }

         // Resets a pending delete confirmation so a recycled card does not delete on its first
         // tap.
         trashButton.setSymbol(Icon.TrashBold);
         trashButton.setTag("delete");
         trashButton.setEnabled(true);
         pencilButton.setEnabled(true);
         heartButton.setEnabled(true);
         bookmarkButton.setEnabled(true);

         bookmarkButton.setSymbol(item.hasBookmark() ? Icon.Bookmark : Icon.BookmarkEmpty);
         bookmarkButton.setForeground(ThemeColors.withAlpha(200, item.hasBookmark() ? ThemeColors.getThemeColor() : ThemeColors.getFontColor()));
         heartButton.setSymbol(item.isKnown() ? Icon.Heart : Icon.HeartEmpty);
         heartButton.setForeground(item.isKnown() ? ThemeColors.TRANSLUCENT_RED : ThemeColors.getFontColorDarkest());
      }
   }

   /**
    * The given list becomes the adapter's backing list and is changed by every search and reset.
    */
   PhraseListAdapter(Context context, ArrayList dataSrc, Locale queryLocale, Locale otherLocale, PhraseListener itemListener, FilterDialogView.FilterState filterState) {
      super(context, android.R.layout.simple_list_item_1, dataSrc);
      this.allItems = dataSrc;
      // Copied before any filtering so the full set stays available after the backing list is
      // narrowed.
      this.originalItems = (ArrayList)dataSrc.clone();
      this.context = context;
      this.queryLocale = queryLocale;
      this.otherLocale = otherLocale;
      this.listener = itemListener;
      this.filterState = filterState;
   }

   @Override
   public Filter getFilter() {
      return filter;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // convertView is cast without checking, so the list must only hand back cards made here.
      PhraseItemView targetView;
      if (convertView == null)
         targetView = new PhraseItemView(context, listener, filterState);
      else
         targetView = (PhraseItemView)convertView;

      // Reads the backing list, which after a search holds only matching items, so positions
      // follow the displayed results.
      PhraseItem phrase = (PhraseItem)allItems.get(position);
      targetView.bind(phrase);
      return targetView;
   }

   /**
    * Null or empty input restores the full list; anything else runs both filter steps directly.
    */
   public void search(CharSequence query) {
      if (query == null || query.length() == 0) {
         resetItems();
         return;
      }
      filter.publishResults(query, filter.performFiltering(query));
   }

   /**
    * Restores the full set from the copy; phrases marked hidden stay in it and are bound as gone
    * cards.
    */
   public void resetItems() {
      clear();
      addAll(originalItems);
   }
}
