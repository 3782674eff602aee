/*
 * Builds the practice section: a prompt, then a row holding a word-list spinner and a
 * knowns/unknowns toggle, above a grid of practice exercises. Both the spinner and the toggle
 * first ask TrainingDbHelper for a word count under the candidate list and memorized flag, and
 * they refuse the change when it is below 25, showing the minimum and the actual count. Otherwise
 * they update the shared WordListManager state. Exercise items carry tags that are indices into
 * BaseMenuView.screenNames, with some left out for Chinese or Japanese. A spinner click when only
 * one list exists offers to navigate to tag 27 with TrainingPage.openAddOnStart set.
 */
package app.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingPage;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.dictionarylibrary.training.WordListSpinner;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.images.ImageRes;
import app.listeners.Logger;
import app.listeners.TtsHelper;

public class PracticeMenuView extends BaseMenuView {

	public PracticeMenuView(Context context) {
		super(context);

		int spaceSize = Dimens.dpToPx(this.context, 5);

		LinearLayout.LayoutParams gridRowLayoutParams;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.gravity = Gravity.CENTER_HORIZONTAL;

		// ...............................................................
		// Make practice selections (word list selection)


        TextView textView = new TextView(context);
        textView.setTextColor(ThemeColors.WHITE);
        textView.setTextSize(17);
        textView.setLayoutParams(lp);
        textView.setText(Strings.get(context, "askList"));

        this.topContainer.addView(textView);

        gridRowLayoutParams = new LinearLayout.LayoutParams(
        		android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
        		android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        		);

        // Grid row
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(gridRowLayoutParams);

        this.topContainer.addView(rowLayout);

        LinearLayout.LayoutParams contextMenuLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        contextMenuLp.gravity = Gravity.CENTER_VERTICAL;
        contextMenuLp.weight = 1;
        // The spinner and the toggle share these params, so with weight 1 each they split the row
        // equally, with 5dp around each.
        contextMenuLp.setMargins(spaceSize, spaceSize, spaceSize, spaceSize);

        final WordListSpinner listSpinner = new WordListSpinner(context);

        listSpinner.setLayoutParams(contextMenuLp);
        listSpinner.populate();
        // Shows the list currently stored in WordListManager rather than the spinner's first
        // entry.
        listSpinner.setSelectedItem(WordListManager.getInstance().getSelectedList());

        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView arg0, View v,
					int position, long id) {

				WordListManager.WordList newWordList = listSpinner.getSelectedDBListItem();
				if (newWordList != null) {

					// Make number check...
					int shownNum = TrainingDbHelper.
							getInstance(PracticeMenuView.this.context).
							countByCorrectAndMemorized(newWordList.getId(), WordListManager.getInstance().isMemorizedTest());
					// The candidate list is checked under the current known/unknown mode; with
					// fewer than 25 words, for example 12, a dialog shows Min= 25 and Now= 12, and
					// the spinner is set back to the stored list, leaving WordListManager
					// unchanged.
					if (shownNum < 25) {
						MessageDialog.showMessage(
								PracticeMenuView.this,
								Strings.get(context, "notEnoughWords"),"Min= 25\t\t\tNow= " + shownNum
						);
						listSpinner.setSelectedItem(
								WordListManager.getInstance().getSelectedList()
						); // Switch back to old one
						return;
					}

					// Only a different list is stored and logged; reporting the already selected
					// list again changes nothing.
					if (WordListManager.getInstance().getSelectedList().getId() != newWordList.getId()) {
						WordListManager.getInstance().setSelectedList(newWordList);
						Logger.logEvent(PracticeMenuView.this.context, "WL_selected");
					}
				}
			}

			@SuppressWarnings("rawtypes")
			public void onNothingSelected(AdapterView arg0) {}
        });

        listSpinner.setOnSpinnerClickListener((final View fview) -> PracticeMenuView.this.onSpinnerClick(fview) );

        rowLayout.addView(listSpinner);


        // *****************************************
        // Make switch known/unknowns
        final IconLabelButton toggleKnownButton = new IconLabelButton(this.context);
        toggleKnownButton.setLayoutParams(contextMenuLp);
        toggleKnownButton.setMinimumHeight(Dimens.dpToPx(this.context, 45));
        // The label and heart icon reflect the stored mode: knowns with a filled heart when the
        // memorized test is on.
        toggleKnownButton.setText( (WordListManager.getInstance().isMemorizedTest()) ? 
        		Strings.get(this.context, "knowns") : Strings.get(this.context, "unknowns"));
        toggleKnownButton.setSymbol( WordListManager.getInstance().isMemorizedTest() ? 
        		Icon.Heart
        		:
        		Icon.HeartEmpty
        );
        toggleKnownButton.setBackColor(ThemeColors.WHITE);
        toggleKnownButton.setFontColor(ThemeColors.getThemeColor());

        toggleKnownButton.setOnClickListener((final View v) -> onToggleKnown(context, toggleKnownButton, v));
        rowLayout.addView(toggleKnownButton);

		// Add all menu items
		boolean isMulti = ("zh".equals(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()) ||
                           "ja".equals(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()));

		// Tags are indices into BaseMenuView.screenNames, for example 8 is TEST and 7 is
		// FLASHCARD; the call order decides placement in the grid.
		addItem(ImageRes.test, Strings.get(this.context, "title_activity_test"), 8);
		addItem(ImageRes.writingTest, Strings.get(this.context, "title_activity_writing_test"), 11);

		// Word filling, find-word and gap filling are left out when the primary language code is
		// zh or ja.
		if (!isMulti) {
			addItem(ImageRes.wordFilling, Strings.get(this.context, "wordFilling"), 12);
		}

		// The three listening and speaking exercises are added only when TtsHelper supports the
		// primary language.
		if (TtsHelper.isSupportedLanguage(AdScaffold.getAdConfig().getPrimaryLanguage().getCode())) {
			addItem(ImageRes.listeningTest, Strings.get(this.context, "listTest"), 14);
			addItem(ImageRes.listeningWriting, Strings.get(this.context, "listWri"), 15);
			addItem(ImageRes.speakingTest, Strings.get(this.context, "speTest"), 16);
		}

		addItem(ImageRes.dualGame, Strings.get(this.context, "title_activity_dual_game"), 9);
		addItem(ImageRes.matchingGame, Strings.get(this.context, "matcGame"), 10);
		addItem(ImageRes.trueFalse, Strings.get(this.context, "tof"), 13);
		addItem(ImageRes.fallGame, Strings.get(this.context, "fallGame"), 17);

		if (!isMulti) {
			addItem(ImageRes.findWord, Strings.get(this.context, "findWord"), 25);
			addItem(ImageRes.gapFilling, Strings.get(this.context, "gapFil"), 18);
		}

		addItem(ImageRes.flashcard, "Flashcard", 7);

	}

	private void onDialogResult(MessageDialog.Result result) {
		// Only OK acts, and only with a listener set; the flag is set before the click so the
		// screen opened for tag 27, MYWORDLIST in screenNames, can read it.
		if (result == MessageDialog.Result.OK) {

			if (this.itemClickListener != null) {
				TrainingPage.openAddOnStart = true;
				this.itemClickListener.onItemClick(27);
			}

		}
	}

	/**
	 * Spinner click: If there is only one list, asks the user to add a new one...	 
	 */
	private void onSpinnerClick(View view) {
		// The prompt appears only when exactly one list exists; otherwise the click does nothing
		// here.
		if (WordListManager.getInstance().getLists().size() == 1) {
			MessageDialog dialog = new MessageDialog(context);
			dialog.setOkText(Strings.get(this.context, "yes"));
			dialog.setCancelText(Strings.get(this.context, "no"));
			dialog.setMessage(Strings.get(context, "addDBListMessage"));
			dialog.setListener((final MessageDialog.Result r) -> onDialogResult(r));
			dialog.show(PracticeMenuView.this);
		}
	}

	private void onToggleKnown(final Context context, final IconLabelButton button, final View view) {
		// The flag the toggle would switch to; it is stored only if the selected list has at least
		// 25 words under it.
		boolean memorizedTest = !WordListManager.getInstance().isMemorizedTest();
		int shownNum = TrainingDbHelper.getInstance(this.context).
				countByCorrectAndMemorized(
						WordListManager.getInstance().getSelectedList().getId(),
						memorizedTest
				);

		// For example, switching from unknowns to knowns when only 18 words qualify shows Min= 25
		// and Now= 18, and the mode, label and icon stay as they were.
		if (shownNum < 25) {
			MessageDialog.showMessage(
					this,
					Strings.get(context, "notEnoughWords"),
					"Min= 25\t\t\tNow= " + shownNum
			);
		}

		else {
			WordListManager.getInstance().setMemorizedTest(memorizedTest);
			button.setText(WordListManager.getInstance().isMemorizedTest() ?
					Strings.get(this.context, "knowns") : Strings.get(this.context, "unknowns")
			);
			button.setSymbol( WordListManager.getInstance().isMemorizedTest() ?
					Icon.Heart
					:
					Icon.HeartEmpty
			);
		}
	}
}
