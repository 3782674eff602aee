/*
 * Shows a word-ordering question. onBlink fills a bank with shuffled word chips from the current
 * SentenceQuestion, and tapping a chip moves it between the bank and the answer row. After every
 * move into or out of the answer row, the answer chips' texts are joined with single spaces and
 * stored as the question's answer, in the order the chips were placed. Placing the last bank chip
 * calls notifyUnanswered, and showResult then tints the answer row and reveals the sentence. When
 * the primary language is Arabic, both rows fill right to left.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeControlView;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.ArrayList;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;

public class WordOrderView extends QuestionView {

    private final WordArea wordArea;
    private final int margin;
    private final TextView promptView;

    private final TextView sentenceView;

    /**
     * Passes listen requests from the volume control to the listener, together with the current
     * question.
     */
    private void notifyListener(boolean forceRead) {

        if (listener != null)
            listener.onAnswerChecked(questionItem, forceRead);
    }

    /**
     * Holds the answer row above the bank row. A chip is attached to only one of the two at a
     * time.
     */
    private class WordArea extends LinearLayout {

        private final ChipFlowLayout answerRow;
        private final ChipFlowLayout bankRow;

        private void addToBank(WordChip chip)
        {
            bankRow.addChip(chip);
        }

        /**
         * Adds the chip, then rebuilds the answer. Once the bank count reaches zero, every word is
         * placed and notifyUnanswered runs.
         */
        private void addToAnswer(WordChip chip)
        {
            answerRow.addChip(chip);

            updateAnswer();
            if(bankRow.getMSCount() == 0)
                notifyUnanswered();
        }

        /**
         * Ignores taps when there is no question or once it is answered, so the chips freeze after
         * checking.
         */
        private void onChipClicked(View view)
        {
            if(questionItem == null || questionItem.isAnswered())
                return;

            if(view instanceof WordChip) {

                WordChip chipView = (WordChip) view;

                // Removal always comes before adding, because an Android view can have only one
                // parent. Adding a chip still attached to the other row would throw
                // IllegalStateException.
                if (chipView.getLocation() == 1) {
                    // Answer -> Bank
                    removeFromAnswer(chipView);
                    addToBank(chipView);
                    chipView.setLocation(-1);
                }
                else {
                    // Bank -> Answer
                    removeFromBank(chipView);
                    addToAnswer(chipView);
                    chipView.setLocation(1);
                }
            }
        }

        private void removeFromBank(WordChip chip){
            bankRow.removeChip(chip);
        }

        private void removeFromAnswer(WordChip chip){
            answerRow.removeChip(chip);
            updateAnswer();
        }

        /**
         * Reads chips through getChip, which undoes the right-to-left reversal, so the string
         * follows placement order. Example: placing "she" then "runs" gives "she runs".
         * questionItem must be a SentenceQuestion.
         */
        private void updateAnswer()
        {
            if(questionItem == null)
                return;

            StringBuilder sentenceBuilder = new StringBuilder();
            for(int i = 0; i < answerRow.getMSCount(); i++) {
                sentenceBuilder.append(answerRow.getChip(i).getText());

                if(i < answerRow.getMSCount() - 1)
                    sentenceBuilder.append(" ");
            }

            String sentence = sentenceBuilder.toString();

            ((SentenceQuestion)questionItem).setUserAnswer(sentence);
        }

        /**
         * Clears both rows, then shuffles by inserting each word at a random index from 0 to the
         * current size. When nextInt is uniform, every ordering is equally likely. For the words
         * a, b, c: a goes to index 0, b to 0 or 1, and c to 0, 1 or 2. Every chip starts in the
         * bank.
         */
        private void populate(String[] sentence){

            answerRow.removeAllViews();
            bankRow.removeAllViews();

            ArrayList<String> temp = new ArrayList<>();

            for(String word: sentence) {
                temp.add(DatabaseHelper.random.nextInt(temp.size() + 1), word);
            }

            for(String word: temp)
            {
                WordChip chip = new WordChip(context);
                chip.setText(word);
                chip.setLocation(-1);
                chip.setElevation(margin /2.0f);

                chip.setOnClickListener(chipClickListener);

                bankRow.addChip(chip);
            }
        }

        /**
         * One shared listener for all chips, which routes each tap to onChipClicked.
         */
        private final View.OnClickListener chipClickListener = (v) -> onChipClicked(v);

        private WordArea(){
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            // Both rows get these 340 dp params, matching ChipFlowLayout's row width limit.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0,0,margin * 2);
            layoutParams.width = Dimens.dpToPx(context, 340);

            answerRow = new ChipFlowLayout(context);
            answerRow.setLayoutParams(layoutParams);
            answerRow.setMinimumHeight(Dimens.dpToPx(context, 80));
            answerRow.setBackgroundColor(ThemeColors.getBackColorLight());
            addView(answerRow);

            bankRow = new ChipFlowLayout(context);
            bankRow.setLayoutParams(layoutParams);
            bankRow.setMinimumHeight(Dimens.dpToPx(context, 80));
            bankRow.setBackgroundColor(ThemeColors.getBackColorLight());
            addView(bankRow);

            // 1 = right to left
            if("ar".equals(AdScaffold.getAdConfig().getPrimaryLanguage().getCode())) {
                answerRow.setDirection(1);
                bankRow.setDirection(1);
            }

        }
    }

    /**
     * Resets the answer row colour, loads the prompt and the hidden sentence, and rebuilds the
     * chips. questionItem must be a SentenceQuestion or the casts throw.
     */
    @Override
    protected void onBlink() {

        if(questionItem == null)
            return;

        sentenceView.setVisibility(View.GONE);
        wordArea.answerRow.setBackgroundColor(ThemeColors.getBackColorLight());

        promptView.setText(questionItem.getPrompt());
        sentenceView.setText(((SentenceQuestion)questionItem).getSentence());
        wordArea.populate(((SentenceQuestion)questionItem).getWords());
    }

    /**
     * Tints green at alpha 50 only for Correct. Wrong and Empty both tint red.
     */
    public void showResult(Question question) {

        if(question.getResult() == AnswerResult.Correct)
            wordArea.answerRow.setBackgroundColor(ThemeColors.withAlpha(50, ThemeColors.GREEN));
        else
            wordArea.answerRow.setBackgroundColor(ThemeColors.withAlpha(50, ThemeColors.RED));


        sentenceView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds nothing to the base behaviour. Chip taps are gated separately by the answered check in
     * onChipClicked.
     */
    @Override
    protected void setIsEnable(boolean enable) {
        super.setIsEnable(enable);
    }

    public WordOrderView(Context context, boolean hideListen)
    {
        super(context);

        margin = Dimens.dpToPx(context, 5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin * 2);
        layoutParams.width = Dimens.dpToPx(context, 340);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        promptView = new TextView(context);
        promptView.setTextSize(Prefs.getFontSize());
        promptView.setTextColor(ThemeColors.getFontColor());
        promptView.setTypeface(null, Typeface.NORMAL);
        promptView.setLayoutParams(layoutParams);
        promptView.setGravity(Gravity.CENTER_HORIZONTAL);

        if(hideListen)
            promptView.setVisibility(GONE);

        addView(promptView);

        sentenceView = new TextView(context);
        sentenceView.setTextSize(Prefs.getFontSize() - 1.0f);
        sentenceView.setTextColor(ThemeColors.getFontColor());
        sentenceView.setTypeface(null, Typeface.NORMAL);
        sentenceView.setLayoutParams(layoutParams);
        sentenceView.setGravity(Gravity.CENTER_HORIZONTAL);
        sentenceView.setVisibility(GONE);
        addView(sentenceView);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;

        wordArea = new WordArea();
        wordArea.setLayoutParams(layoutParams2);
        addView(wordArea);

        // With hideListen set, the prompt is hidden and a volume control is added to send listen
        // requests.
        if(hideListen) {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
            VolumeControlView volumeView = new VolumeControlView(context);
            volumeView.setLayoutParams(layoutParams1);
            volumeView.setOnListenRequested((forceRead) -> notifyListener(forceRead));
            addView(volumeView);
        }
    }
}
