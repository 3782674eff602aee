/*
 * Shows finished test questions in an overlay list. Each row holds the prompt, the correct answer
 * and the user's answer, with the user's answer in green or red. Tapping a row loads that word's
 * TrainingItem and adds a strip of actions to the row: delete, memorized, bookmark, favorite,
 * details, info and speech. A toggle switches the list between all questions and wrong ones only,
 * using a full copy kept by the adapter. The bottom area has either a single OK button that only
 * dismisses, or Leave and Refresh buttons. Those two report action codes -1 and 1 to a
 * ResultsActionListener before dismissing.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.catalog.ItemDetails;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.dialog.OverlayPanel;
import app.dictionary.FavoriteWord;
import app.dictionary.FavoritesDb;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.icons.IconTextView;
import app.icons.ToggleIconView;
import app.language.Language;
import app.listeners.Logger;
import app.listeners.TtsHelper;

import com.bratenix.dictionarylibrary.controls.BaseCard;
import com.bratenix.dictionarylibrary.controls.WordDetailPanel;
import com.bratenix.dictionarylibrary.training.AddWordPanel;
import com.bratenix.dictionarylibrary.training.RecordDatabase;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

public class ResultsView extends OverlayPanel {

    // region Adapters

    private class WordRowView extends BaseCard {
        /**
         * Three equal-width columns (question, correct answer, user answer) that line up with the
         * header titles built in the ResultsView constructor.
         */
        private final TextView questionText;
        private final TextView correctText;
        private final TextView answerText;
        /**
         * Set by showActions for the current row. Cleared only when removeActions finds the tagged
         * strip as the container's last child.
         */
        private boolean actionsShown = false;
        private Question item;

        /**
         * The action strip is the only child added with a tag, so a non-null tag on the last child
         * identifies it. If the last child has no tag, the flag stays set.
         */
        private void removeActions() {
            if (!actionsShown) {
                return;
            }
            if (container.getChildAt(container.getChildCount() - 1).getTag() != null) {
                container.removeViewAt(container.getChildCount() - 1);
                actionsShown = false;
            }
        }

        /**
         * Only an OK result acts. When deleteItem returns false, nothing is removed and the
         * "tooFewWords" text is shown instead. After a successful delete, markAsked makes later
         * delete taps on this item return early.
         */
        private void onDeleteConfirmed(TrainingItem itemToDelete, MessageDialog.Result result) {
            if (result == MessageDialog.Result.OK) {
                if (TrainingDbHelper.getInstance(context).deleteItem(itemToDelete)) {
                    itemToDelete.markAsked();
                    AnimatedMessage.showTextWithDuration(parentView, Strings.get(context, "deleted"), Icon.Exclamation, 2000);
                    Logger.logEvent(context, "WL_removed");
                } else {
                    AnimatedMessage.showTextWithDuration(parentView, Strings.get(context, "tooFewWords"), Icon.Exclamation, 3000);
                }
            }
        }

        /**
         * The button is disabled on every tap, before the check. The confirmation dialog opens
         * only for an item not yet marked asked.
         */
        private void onDeleteClick(IconTextView deleteButton, TrainingItem trainingItem, View v) {
            deleteButton.setEnabled(false);
            if (trainingItem.isAsked()) {
                return;
            }
            MessageDialog md = new MessageDialog(context);
            md.setOkIcon(Icon.TrashBold);
            md.setOkText(Strings.get(context, "delete"));
            md.setTitle(Strings.get(context, "areYouSure"));
            md.setMessage(Strings.get(context, "wordDeletingMessage"));
            md.setListener(result -> onDeleteConfirmed(trainingItem, result));
            showChild(md);
        }

        /**
         * Flips the flag, redraws the icon and colour from the new value, and then saves the whole
         * item with updateItem.
         */
        private void onHeartClick(TrainingItem trainingItem, IconTextView heartButton, View v) {
            trainingItem.setMemorized(!trainingItem.isMemorized());
            heartButton.setSymbol(trainingItem.isMemorized() ? Icon.Heart : Icon.HeartEmpty);
            heartButton.setForeground(trainingItem.isMemorized() ? ThemeColors.TRANSLUCENT_RED : ThemeColors.getFontColorDarkest());
            TrainingDbHelper.getInstance(context).updateItem(trainingItem);
        }

        /**
         * Same pattern as the heart button, using the bookmark flag and the theme colour.
         */
        private void onBookmarkClick(TrainingItem trainingItem, IconTextView bookmarkButton, View v) {
            trainingItem.setHasBookmark(!trainingItem.hasBookmark());
            bookmarkButton.setSymbol(trainingItem.hasBookmark() ? Icon.Bookmark : Icon.BookmarkEmpty);
            bookmarkButton.setForeground(trainingItem.hasBookmark() ? ThemeColors.getThemeColor() : ThemeColors.getFontColorDarkest());
            TrainingDbHelper.getInstance(context).updateItem(trainingItem);
        }

        /**
         * A one-way action: once added, the star stays filled and disabled. Its disabled
         * foreground was set to gold in showActions.
         */
        private void onStarClick(IconTextView starButton, FavoriteWord favorite, View v) {
            starButton.setSymbol(Icon.Star);
            starButton.setEnabled(false);
            FavoritesDb.getInstance(context).add(favorite);
            AnimatedMessage.showTextWithSymbol(ResultsView.this.getContainer(), Strings.get(context, "addedFavs") + " : " + favorite.getWord(), Icon.Star);
        }

        /**
         * Looks up whichever side of the pair is in the primary language. If langCode1 equals the
         * primary code, word1 is used; otherwise word2. The lookup goes from the primary language
         * to the selected one, and a null result shows a message instead of the panel.
         */
        private void onDetailClick(TrainingItem trainingItem, View v) {
            String word = trainingItem.getLangCode1().equals(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()) ? trainingItem.getWord1() : trainingItem.getWord2();
            ItemDetails item = DatabaseHelper.getWordContentFor(context, word, AdScaffold.getAdConfig().getPrimaryLanguage(), AdScaffold.getAdConfig().getSelectedLanguage());
            if (item != null) {
                AddWordPanel addWordPanel = new AddWordPanel(activity);
                addWordPanel.setItem(item);
                showChild(addWordPanel);
            } else {
                AnimatedMessage.showTextWithSymbol(ResultsView.this.getContainer(), "The word not found in the database!", Icon.Exclamation);
            }
        }

        /**
         * One WordDetailPanel is created on first use and reused for every row's info tap. The
         * recording is looked up by the training item's id and only when recording is enabled in
         * Prefs.
         */
        private void onInfoClick(TrainingItem trainingItem, View v) {
            String word = trainingItem.getLangCode1().equals(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()) ? trainingItem.getWord1() : trainingItem.getWord2();
            ItemDetails item = DatabaseHelper.getWordContentFor(context, word, AdScaffold.getAdConfig().getPrimaryLanguage(), AdScaffold.getAdConfig().getSelectedLanguage());
            if (item != null) {
                if (wordCard == null) {
                    wordCard = new WordDetailPanel(activity);
                }
                wordCard.showResult(item);
                showChild(wordCard);
                if (Prefs.isRecordingEnabled()) {
                    wordCard.showRecordItem(RecordDatabase.getInstance(context).getRecordByWordId(trainingItem.getId()));
                }
            } else {
                AnimatedMessage.showTextWithSymbol(ResultsView.this.getContainer(), "The word not found!", Icon.Exclamation);
            }
        }

        /**
         * Speaks the primary-language side of the pair, chosen the same way as in onDetailClick,
         * with the primary language code.
         */
        private static void onSpeakClick(TrainingItem trainingItem, View v) {
            String word = trainingItem.getLangCode1().equals(AdScaffold.getAdConfig().getPrimaryLanguage().getCode()) ? trainingItem.getWord1() : trainingItem.getWord2();
            String langCode = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();
            TtsHelper.speak(word, langCode);
        }

        /**
         * Builds the strip once per bound item. Each listener captures the TrainingItem loaded
         * here, so every button works on that fetched copy rather than on the Question.
         */
        public void showActions() {
            if (item == null || actionsShown) {
                return;
            }
            // The flag is set before the lookup, so an id with no TrainingItem is not queried
            // again on later taps of the same row.
            actionsShown = true;
            TrainingItem trainingItem = TrainingDbHelper.getInstance(context).getItemById(item.getId());
            if (trainingItem == null) {
                return;
            }
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout actionsPanel = new LinearLayout(context);
            actionsPanel.setOrientation(LinearLayout.HORIZONTAL);
            actionsPanel.setLayoutParams(lParams);
            actionsPanel.setWeightSum(3);
            // This tag is what removeActions checks to find and remove the strip.
            actionsPanel.setTag("o");
            container.addView(actionsPanel);

            LinearLayout.LayoutParams generalLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every button shares these params, giving each a left margin of cornerRadius.
            generalLParams.setMargins(cornerRadius, 0, 0, 0);
            IconTextView deleteButton = createIconButton(context, Icon.TrashBold);
            // An item already marked asked (deleted) keeps its delete button disabled.
            deleteButton.setEnabled(!trainingItem.isAsked());
            deleteButton.setLayoutParams(generalLParams);
            deleteButton.setOnClickListener(v -> onDeleteClick(deleteButton, trainingItem, v));
            actionsPanel.addView(deleteButton);

            IconTextView heartButton = createIconButton(context, trainingItem.isMemorized() ? Icon.Heart : Icon.HeartEmpty);
            heartButton.setForeground(trainingItem.isMemorized() ? ThemeColors.TRANSLUCENT_RED : ThemeColors.getFontColorDarkest());
            heartButton.setLayoutParams(generalLParams);
            heartButton.setOnClickListener(v -> onHeartClick(trainingItem, heartButton, v));
            actionsPanel.addView(heartButton);

            IconTextView bookmarkButton = createIconButton(context, trainingItem.hasBookmark() ? Icon.Bookmark : Icon.BookmarkEmpty);
            bookmarkButton.setForeground(trainingItem.hasBookmark() ? ThemeColors.getThemeColor() : ThemeColors.getFontColorDarkest());
            bookmarkButton.setLayoutParams(generalLParams);
            bookmarkButton.setOnClickListener(v -> onBookmarkClick(trainingItem, bookmarkButton, v));
            actionsPanel.addView(bookmarkButton);

            FavoriteWord favorite = new FavoriteWord();
            // The favorite stores the primary-language word as the word and the other side as its
            // meaning. Languages are recorded as primary to selected.
            if (trainingItem.getLangCode1().equals(AdScaffold.getAdConfig().getPrimaryLanguage().getCode())) {
                favorite.setWord(trainingItem.getWord1());
                favorite.setMeaning(trainingItem.getWord2());
            } else {
                favorite.setWord(trainingItem.getWord2());
                favorite.setMeaning(trainingItem.getWord1());
            }
            favorite.setFromLanguage(AdScaffold.getAdConfig().getPrimaryLanguage().getCode());
            favorite.setToLanguage(AdScaffold.getAdConfig().getSelectedLanguage().getCode());

            // An existing favorite shows a filled, disabled star, so it cannot be added twice from
            // here.
            boolean hasFav = FavoritesDb.getInstance(context).hasFavorite(favorite.getFromLanguage(), favorite.getWord());
            IconTextView starButton = createIconButton(context, hasFav ? Icon.Star : Icon.StarEmpty);
            starButton.setDisabledForeground(ThemeColors.GOLD);
            starButton.setEnabled(!hasFav);
            starButton.setLayoutParams(generalLParams);
            starButton.setOnClickListener(v -> onStarClick(starButton, favorite, v));
            actionsPanel.addView(starButton);

            IconTextView detailButton = createIconButton(context, Icon.Plus);
            detailButton.setLayoutParams(generalLParams);
            detailButton.setOnClickListener(v -> onDetailClick(trainingItem, v));
            actionsPanel.addView(detailButton);

            IconTextView infoButton = createIconButton(context, Icon.Info);
            infoButton.setLayoutParams(generalLParams);
            infoButton.setOnClickListener(v -> onInfoClick(trainingItem, v));
            actionsPanel.addView(infoButton);

            IconTextView speakButton = createIconButton(context, Icon.VolumeUp);
            speakButton.setLayoutParams(generalLParams);
            speakButton.setOnClickListener(v -> onSpeakClick(trainingItem, v));
            actionsPanel.addView(speakButton);
        }

        /**
         * getView calls this for new and recycled rows alike, so any strip left from a previous
         * item is removed first. A null item returns after that, leaving the earlier texts in
         * place.
         */
        public void bindItem(Question item) {
            this.item = item;
            removeActions();
            if (item == null) {
                return;
            }
            questionText.setText(item.getPrompt());
            correctText.setText(item.getCorrectAnswer());
            answerText.setText(item.getUserAnswer());
            // Any result other than Correct, not just Wrong, is shown in red.
            answerText.setTextColor(item.getResult() == AnswerResult.Correct ? ThemeColors.GREEN : ThemeColors.RED);
        }

        /**
         * Each column has weight 1 inside a weightSum-3 panel, so each takes a third of the width.
         * The outer columns get a doubled margin on their outside edge. The question text is one
         * size step below the preference font size; the answer columns are two below.
         */
        public WordRowView(Context context) {
            super(context, 1);
            LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams1.gravity = Gravity.CENTER_VERTICAL;
            lParams1.setMargins(innerPadding * 2, innerPadding + cornerRadius, innerPadding, innerPadding + cornerRadius);
            lParams1.weight = 1;
            questionText = new TextView(context);
            questionText.setLayoutParams(lParams1);
            questionText.setTextSize(Prefs.getFontSize() - 1f);
            questionText.setTextColor(ThemeColors.getFontColor());

            LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams2.gravity = Gravity.CENTER_VERTICAL;
            lParams2.setMargins(innerPadding, innerPadding + cornerRadius, innerPadding, innerPadding + cornerRadius);
            lParams2.weight = 1;
            correctText = new TextView(context);
            correctText.setLayoutParams(lParams2);
            correctText.setTextSize(Prefs.getFontSize() - 2f);
            correctText.setTextColor(ThemeColors.getFontColorDark());

            LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams3.gravity = Gravity.CENTER_VERTICAL;
            lParams3.setMargins(innerPadding, innerPadding + cornerRadius, innerPadding * 2, innerPadding + cornerRadius);
            lParams3.weight = 1;
            answerText = new TextView(context);
            answerText.setLayoutParams(lParams3);
            answerText.setTextSize(Prefs.getFontSize() - 2f);
            answerText.setTextColor(ThemeColors.getFontColorDark());

            LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.HORIZONTAL);
            panel.setLayoutParams(panelParams);
            panel.setWeightSum(3);
            panel.addView(questionText);
            panel.addView(correctText);
            panel.addView(answerText);
            container.addView(panel);
        }
    }

    /**
     * ArrayAdapter keeps the passed list as its own storage, so clear() empties it. allItems is a
     * shallow clone taken at construction, so both filters can rebuild from every question.
     */
    private class WordAdapter extends ArrayAdapter<Question> {
        private final ArrayList allItems;

        public void showAll() {
            this.clear();
            this.addAll(allItems);
        }

        /**
         * Keeps only results equal to Wrong, so any other non-Correct result is hidden as well.
         */
        public void showWrongOnly() {
            this.clear();
            ArrayList<Question> wrongItems = new ArrayList<>();
            for (Question item : (ArrayList<Question>) allItems) {
                if (item.getResult() == AnswerResult.Wrong) {
                    wrongItems.add(item);
                }
            }
            this.addAll(wrongItems);
        }

        public WordAdapter(ArrayList<Question> wordList) {
            super(ResultsView.this.context, android.R.layout.simple_list_item_1, wordList);
            allItems = (ArrayList) wordList.clone();
        }

        /**
         * convertView is cast without a check, relying on every row view coming from this method.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordRowView rowView;
            if (convertView == null) {
                rowView = new WordRowView(context);
            } else {
                rowView = ((WordRowView) convertView);
            }
            rowView.bindItem(getItem(position));
            return rowView;
        }
    }

    // endregion

    private final Activity activity;
    private final ListView listView;
    /**
     * Created lazily by the first info tap and shared by all rows.
     */
    private WordDetailPanel wordCard;
    private ResultsActionListener actionListener;

    public void setActionListener(ResultsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * A null list shows nothing. Each call installs a new adapter that lists every question,
     * whatever state the wrong-only toggle is in.
     */
    public void showWordList(View view, ArrayList<Question> wordList) {
        if (wordList == null) {
            return;
        }
        super.show(view);
        listView.setAdapter(new WordAdapter(wordList));
    }

    /**
     * Does nothing until showWordList has set an adapter.
     */
    private void applyWrongFilter(ToggleIconView t, boolean isOn) {
        if (listView.getAdapter() == null) {
            return;
        }
        WordAdapter adapter = ((WordAdapter)listView.getAdapter());
        if (isOn) {
            adapter.showWrongOnly();
        } else {
            adapter.showAll();
        }
    }

    /**
     * Only WordRowView rows react to taps, by adding their action strip.
     */
    private static void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (view instanceof WordRowView) {
            ((WordRowView)view).showActions();
        }
    }

    private void onOkClick(View view) {
        this.dismiss();
    }

    /**
     * The listener, if set, receives -1 before the panel closes.
     */
    private void onLeaveClick(View view) {
        if (this.actionListener != null) {
            this.actionListener.onActionSelected(-1);
        }
        this.dismiss();
    }

    /**
     * The listener, if set, receives 1 before the panel closes.
     */
    private void onRefreshClick(View view) {
        if (this.actionListener != null) {
            this.actionListener.onActionSelected(1);
        }
        this.dismiss();
    }

    // region Interfaces

    public interface ResultsActionListener {
        void onActionSelected(int actionCode);
    }

    // endregion

    public ResultsView(Activity activity) {
        this(activity, false);
    }

    /**
     * The panel is built on the application context, and the Activity is kept for the panels
     * opened from rows. setDismissible(false) leaves closing to the bottom buttons. The layout is
     * a header, then the list, then the wrong-only toggle, then the buttons.
     */
    public ResultsView(Activity activity, boolean showOkOnly) {
        super(activity.getApplicationContext());
        this.activity = activity;
        super.setDismissible(false);

        // Base spacing units for the whole layout. Buttons, for example, are sized at cornerRadius
        // * 4, four times this 10dp value.
        int cornerRadius = Dimens.dpToPx(context, 10);
        int padding = Dimens.dpToPx(context, 5);
        int bgColor = ThemeColors.getBackColor();
        int fontColor = ThemeColors.getFontColor();

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bgColor);
        gd.setCornerRadius(cornerRadius);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lParams.setMargins(padding, cornerRadius, padding, cornerRadius);
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout mainPanel = new LinearLayout(context);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        mainPanel.setBackground(gd);
        mainPanel.setLayoutParams(lParams);
        mainPanel.setElevation(padding);

        ViewGroup.MarginLayoutParams titlePanelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePanelParams.setMargins(padding, cornerRadius, padding, cornerRadius);
        LinearLayout titlePanel = new LinearLayout(context);
        titlePanel.setOrientation(LinearLayout.HORIZONTAL);
        titlePanel.setWeightSum(3);
        titlePanel.setLayoutParams(titlePanelParams);
        mainPanel.addView(titlePanel);

        LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams2.weight = 1;
        lParams2.gravity = Gravity.CENTER_HORIZONTAL;
        lParams2.setMargins(padding / 2, 0, padding / 2, 0);

        String[] titles = new String[]{
            Strings.get(context, "question"),
            Strings.get(context, "correctAnswer"),
            Strings.get(context, "yourAnswer")
        };
        // Three titles with equal weight, matching the three row columns.
        for (int k=0; k<3; k++) {
            TextView textView = new TextView(context);
            textView.setBackgroundColor(ThemeColors.getBackColorDark());
            textView.setTextColor(fontColor);
            textView.setTextSize(15f);
            textView.setLayoutParams(lParams2);
            textView.setText(titles[k]);
            textView.setSingleLine(true);
            titlePanel.addView(textView);
        }

        LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the list take whatever height is left after the header, toggle and
        // buttons.
        lParams3.weight = 1;
        listView = new ListView(context);
        listView.setLayoutParams(lParams3);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(ResultsView::onItemClick);
        mainPanel.addView(listView);

        LinearLayout.LayoutParams lParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams4.gravity = Gravity.RIGHT;
        lParams4.setMargins(padding, padding, cornerRadius, padding);
        ToggleIconView wrongOptionSwitch = new ToggleIconView(context);
        wrongOptionSwitch.setTextSize(16f);
        wrongOptionSwitch.setText(Strings.get(context, "showOnlyWrongs"));
        wrongOptionSwitch.setLayoutParams(lParams4);
        wrongOptionSwitch.setElevation(padding);
        wrongOptionSwitch.setOnCheckedChangedListener(this::applyWrongFilter);
        mainPanel.addView(wrongOptionSwitch);

        // true gives a single OK button that only dismisses. false gives Leave and Refresh, which
        // also notify the listener.
        if (showOkOnly) {
            LinearLayout.LayoutParams lParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams5.setMargins(cornerRadius, 0, cornerRadius, cornerRadius);
            lParams5.gravity = Gravity.CENTER_HORIZONTAL;
            IconLabelButton okButton = new IconLabelButton(context);
            okButton.setBackColor(ThemeColors.getThemeColor());
            okButton.setFontColor(bgColor);
            okButton.setText(Strings.get(context, "ok"));
            okButton.setSymbol(Icon.Check);
            okButton.setSize(cornerRadius * 4);
            okButton.setLayoutParams(lParams5);
            okButton.setElevation(padding);
            okButton.setOnClickListener(this::onOkClick);
            mainPanel.addView(okButton);
        } else {
            ViewGroup.MarginLayoutParams panelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.HORIZONTAL);
            panel.setLayoutParams(panelParams);
            panel.setWeightSum(2);
            mainPanel.addView(panel);

            // Width 0 with weight 1 inside weightSum 2 gives Leave and Refresh half the row each.
            // Both buttons share these params.
            LinearLayout.LayoutParams lParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams5.width = 0;
            lParams5.weight = 1;
            lParams5.setMargins(cornerRadius, 0, cornerRadius, cornerRadius);
            IconLabelButton leaveButton = new IconLabelButton(context);
            leaveButton.setBackColor(ThemeColors.getThemeColor());
            leaveButton.setFontColor(bgColor);
            leaveButton.setText(Strings.get(context, "leave"));
            leaveButton.setSymbol(Icon.LogOut);
            leaveButton.setSize(cornerRadius * 4);
            leaveButton.setLayoutParams(lParams5);
            leaveButton.setElevation(padding);
            leaveButton.setOnClickListener(this::onLeaveClick);
            panel.addView(leaveButton);

            IconLabelButton refreshButton = new IconLabelButton(context);
            refreshButton.setBackColor(ThemeColors.getThemeColor());
            refreshButton.setFontColor(bgColor);
            refreshButton.setText(Strings.get(context, "refresh"));
            refreshButton.setSymbol(Icon.Refresh);
            refreshButton.setSize(cornerRadius * 4);
            refreshButton.setLayoutParams(lParams5);
            refreshButton.setElevation(padding);
            refreshButton.setOnClickListener(this::onRefreshClick);
            panel.addView(refreshButton);
        }

        getContainer().addView(mainPanel);
    }
}
