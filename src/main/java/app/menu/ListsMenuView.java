/*
 * Builds the lists menu by adding items, in a fixed order, through BaseMenuView.addItem, each with
 * an image, a title and an integer id. Some items appear only when the ad config or TTS support
 * allows them. A word history view is placed in topContainer before any item when either the
 * random-word or random-phrase status equals 1.
 */
package app.menu;

import android.content.Context;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.controls.WordHistoryView;

import app.base.AdScaffold;
import app.core.Prefs;
import app.core.Strings;
import app.images.ImageRes;
import app.listeners.TtsHelper;

public class ListsMenuView extends BaseMenuView {

	public ListsMenuView(Context context) {
		super(context);

		// Only the value 1 counts for either status; any other value leaves the history view out.
		if (Prefs.getRandomWordStatus() == 1
			|| Prefs.getRandomPhraseStatus() == 1) {

			//add history when applicable
			WordHistoryView historyView = new WordHistoryView(context);
			historyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			topContainer.addView(historyView);
		}

		addItem(ImageRes.DICTIONARY, Strings.get(context, "title_activity_dictionary"), 1);
		addItem(ImageRes.TRANSLATOR, Strings.get(context, "title_activity_translator"), 2);
		addItem(ImageRes.FAVORITES, Strings.get(context, "title_activity_favorites"), 3);
		addItem(ImageRes.HISTORY, Strings.get(context, "history"), 26);

		if (AdScaffold.getAdConfig().hasPhrases()) {
			addItem(ImageRes.PHRASES, Strings.get(context, "title_activity_phrases"), 4);
		}

		if (AdScaffold.getAdConfig().hasVerbs()) {
			addItem(ImageRes.VERBS, Strings.get(context, "title_activity_irregular_verbs"), 5);
			// This title is a literal rather than a Strings lookup, and it reuses the
			// irregular-verbs image.
			addItem(ImageRes.VERBS, "Phrasal Verbs", 6);
		}

		// The audio player item needs TtsHelper to accept both the primary and the selected
		// language codes.
		if (TtsHelper.isSupportedLanguage(AdScaffold.getAdConfig().getPrimaryLanguage().getCode())
			&& TtsHelper.isSupportedLanguage(AdScaffold.getAdConfig().getSelectedLanguage().getCode())) {
			addItem(ImageRes.AUDIO_PLAYER, Strings.get(context, "audioPlayer"), 33);
		}

		addItem(ImageRes.EXPORT, Strings.get(context, "exportData"), 31);
		addItem(ImageRes.IMPORT, Strings.get(context, "importData"), 34);
		addItem(ImageRes.WORD_LISTS, Strings.get(context, "myWordLists"), 27);
	}
}
