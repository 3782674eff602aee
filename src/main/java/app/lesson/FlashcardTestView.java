/*
 * Runs a flip-card stage that walks the inherited wordSets array directly instead of building a
 * question list. showNextWord loads and parses one training line per step, skips lines that are
 * missing or unparseable, and hands the entry to the inner WordCard. WordCard plays a slide-out
 * animation, refreshes its labels when the slide-out ends or is cancelled, then slides back in.
 * Each refresh calls updateFavoriteIcon, which looks up the stored training item, sets the heart
 * icon, caches the item in the button's tag for toggleFavorite, and schedules a pronunciation
 * check half a second later. Tapping the example block cycles through the entry's example
 * sentences.
 */
package app.lesson;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.catalog.DatabaseHelper;
import app.catalog.HashedPair;
import app.config.AdConfig;
import app.core.Animations;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.CircleIconButton;
import app.icons.Icon;
import app.listeners.DictionaryLookup;

import com.bratenix.dictionarylibrary.controls.VolumeControlView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

/**
 * Practice stage — flip flashcard (umumiy bilish).
 *
 * Markaziy kartada fromLanguage so'zi va (varsa) fonetik, ostki qismda
 * tarjimasi turadi. Pastda amallar: “❤ Yoqtirganlar”ga qo'shish,
 * talaffuzni eshitish va keyingi so'z.
 */
public class FlashcardTestView extends PracticeStage {

    /**
     * The single card shown in the question container; its stageInfo field holds the current
     * entry, which the favorite and listen handlers read.
     */
    private final WordCard   wordCard;
    /**
     * Heart button whose tag holds the TrainingItem found for the current card, or null if none
     * was found; toggleFavorite reuses that item instead of querying again.
     */
    private final CircleIconButton favoriteButton;

    public FlashcardTestView(Activity activity, String[] propositions) {
        super(activity, propositions);

        stageId   = 0;
        stageName = "Flashcard";

        // ── Markaziy flip-karta: fromLanguage so'zi + tarjimasi ─────────
        RelativeLayout.LayoutParams cardParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(padding, padding, padding, padding * 2);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        wordCard = new WordCard();
        wordCard.setLayoutParams(cardParams);
        questionContainer.addView(wordCard);

        // ── Pastki "❤ Yoqtirganlar" tugmasi ─────────────────────────────
        LinearLayout.LayoutParams favParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        favParams.gravity = Gravity.CENTER_VERTICAL;
        favParams.setMargins(padding, padding, padding * 2, padding);

        favoriteButton = new CircleIconButton(context);
        favoriteButton.setSymbol(Icon.HeartEmpty);
        favoriteButton.setSize(Dimens.dpToPx(context, 65));
        favoriteButton.setLayoutParams(favParams);
        favoriteButton.setFontColor(ThemeColors.getFontColor());
        favoriteButton.setBackColor(ThemeColors.getBackColorLight());
        favoriteButton.setElevation(smallPadding);
        // The three controls are added to controlsRow in this order: favorite, listen, next.
        favoriteButton.setOnClickListener(this::toggleFavorite);
        controlsRow.addView(favoriteButton);

        // ── Eshitish tugmasi ────────────────────────────────────────────
        LinearLayout.LayoutParams listenParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        listenParams.gravity = Gravity.CENTER_VERTICAL;
        VolumeControlView listenView = new VolumeControlView(context);
        listenView.setLayoutParams(listenParams);
        // The listen control reports an on/off state, which onListenChanged passes to
        // checkPronunciation along with the card's word.
        listenView.setOnListenRequested(this::onListenChanged);
        controlsRow.addView(listenView);

        // ── "Keyingisi" tugmasi ─────────────────────────────────────────
        LinearLayout.LayoutParams nextParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        nextParams.gravity = Gravity.CENTER_VERTICAL;
        nextParams.setMargins(padding, padding, padding * 2, padding);

        CircleIconButton nextBtn = new CircleIconButton(context);
        nextBtn.setSymbol(Icon.ArrowRight);
        nextBtn.setSize(Dimens.dpToPx(context, 65));
        nextBtn.setLayoutParams(nextParams);
        nextBtn.setFontColor(ThemeColors.getFontColor());
        nextBtn.setBackColor(ThemeColors.getBackColorLight());
        nextBtn.setElevation(smallPadding);
        nextBtn.setOnClickListener(this::onNextClicked);
        controlsRow.addView(nextBtn);
    }

    /**
     * Does nothing until a card has an entry. It prefers the item cached in the tag by
     * updateFavoriteIcon and falls back to a fresh database lookup when the tag holds no
     * TrainingItem. With no stored item, the icon and the data stay unchanged.
     */
    private void toggleFavorite(View view) {
        if (wordCard.stageInfo == null) return;

        TrainingItem item;
        if (favoriteButton.getTag() != null && favoriteButton.getTag() instanceof TrainingItem) {
            item = (TrainingItem) favoriteButton.getTag();
        } else {
            item = TrainingDbHelper.getInstance(context)
                                   .getItemByWords(wordCard.stageInfo.getSourceLabel(),
                                                   wordCard.stageInfo.getSentenceTag());
        }

        if (item != null) {
            // Flips the memorized flag and mirrors it in the heart, which is filled when
            // memorized. It then writes the changed item back through TrainingDbHelper so the new
            // state is stored, not just shown.
            item.setMemorized(!item.isMemorized());
            favoriteButton.setSymbol(item.isMemorized() ? Icon.Heart : Icon.HeartEmpty);
            TrainingDbHelper.getInstance(context).updateItem(item);
        }
    }

    /**
     * Ignored until a card has an entry; otherwise passes the card's word and the control's
     * current state to the inherited checkPronunciation.
     */
    private void onListenChanged(boolean on) {
        if (wordCard.stageInfo == null) return;
        checkPronunciation(wordCard.stageInfo.getStageId(), on);
    }

    private void onNextClicked(View view) {
        this.showNextWord();
    }

    /** Kartadagi yangi so'z uchun talaffuzni tekshiradi. */
    private void speakWord(StageInfo stageInfo) {
        // Always passes false, unlike onListenChanged, which forwards the listen control's state.
        checkPronunciation(stageInfo.getStageId(), false);
    }

    /**
     * Steps through wordSets and skips bad entries by calling itself: a null line or a null parse
     * moves straight to the next index, so each consecutive bad entry adds one nested call.
     * Progress counts skipped entries too; reaching index 4 of 10 reports 5 of 10 even if earlier
     * entries were skipped.
     */
    private void showNextWord() {
        // questionIndex is incremented before use, so it must start below zero for the first call
        // from start to show propositions[0].
        questionIndex++;
        // The end check runs before any read, so the skipping recursion stops once the index
        // passes the last word set.
        if (questionIndex >= wordSets.length) {
            this.finishStage();
            return;
        }

        // Each word set is read on its own, one line per step, rather than all at once as in the
        // question-based stages.
        String line = DatabaseHelper.getTrainingItemLine(context, wordSets[questionIndex]);
        if (line == null) {
            showNextWord();
            return;
        }
        StageInfo entry = wordFilter.parse(line, fromLanguage);
        if (entry == null) {
            showNextWord();
            return;
        }
        // setEntry only starts the animation; the labels, favorite icon and examples change when
        // the slide-out ends.
        wordCard.setEntry(entry);
        reportProgress(questionIndex + 1, wordSets.length);
    }

    /**
     * Called from refreshContent for every card. A null entry schedules no pronunciation, leaves
     * the heart empty and clears the tag to null.
     */
    private void updateFavoriteIcon(StageInfo stageInfo) {
        TrainingItem item = null;
        if (stageInfo != null) {
            // Yangi karta uchun talaffuz kichik kechikish bilan tekshiriladi.
            FlashcardTestView self = this;
            // The posted task keeps the entry captured at this moment, so the check runs for this
            // word even if another card is shown within the 500 ms delay.
            new Handler(Looper.getMainLooper()).postDelayed(() -> self.speakWord(stageInfo), 500);

            item = TrainingDbHelper.getInstance(context)
                                   .getItemByWords(stageInfo.getSourceLabel(),
                                                   stageInfo.getSentenceTag());
        }
        favoriteButton.setSymbol(item != null && item.isMemorized()
                                        ? Icon.Heart
                                        : Icon.HeartEmpty);
        // Caching the item, or null, lets toggleFavorite skip its own lookup while this card is
        // shown.
        favoriteButton.setTag(item);
    }

    @Override
    public void start() {
        // Unlike the question-based stages, there is no empty check here; showNextWord finishes
        // the stage itself when wordSets holds no entries.
        showNextWord();
    }

    /**
     * Bitta flip-karta. Tashqi ko'rinishi:
     *  - yuqori: fromLanguage so'zi (katta) + ostida talaffuz
     *    (faqat til qo'llab-quvvatlansa);
     *  - o'rta: misol gaplar (bosilsa, keyingi misolga o'tadi);
     *  - pastki: tarjima.
     */
    private class WordCard extends LinearLayout {
        /**
         * Entry currently drawn; it is null before the first setEntry, and then refreshContent
         * blanks every label.
         */
        private StageInfo stageInfo;
        /**
         * Index into the entry's example ids; -1 means none has been shown yet, so the next
         * showNextExample call moves to 0.
         */
        private int       sentenceIndex   = -1;
        private final TextView headerLabel;
        private final TextView footerText;
        private final TextView sentenceLabel;
        private final TextView translationLabel;
        /**
         * Not final because it is created only when DictionaryLookup supports fromLanguage;
         * otherwise it stays null, and every use checks for that.
         */
        private TextView phoneticLabel;

        public WordCard() {
            super(FlashcardTestView.this.context);

            int pad = padding * 3;

            // ── Font sozlamasiga bog'langan asosiy so'z ─────────────────
            LinearLayout.LayoutParams headerParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.gravity = Gravity.CENTER_HORIZONTAL;
            headerParams.setMargins(0, pad, 0, 0);
            headerLabel = new TextView(context);
            headerLabel.setTextColor(ThemeColors.getThemeColor());
            headerLabel.setTextSize(Prefs.getFontSize() + 6);
            headerLabel.setLayoutParams(headerParams);

            // ── Yordamchi matn (misol gap -> tarjima) ──────────────────
            LinearLayout.LayoutParams hintParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
            hintParams.gravity = Gravity.CENTER_HORIZONTAL;
            hintParams.setMargins(pad, padding, pad, padding);
            footerText = new TextView(context);
            footerText.setTextColor(ThemeColors.getFontColor());
            footerText.setTextSize(Prefs.getFontSize() - 2);
            footerText.setLayoutParams(hintParams);

            sentenceLabel = new TextView(context);
            sentenceLabel.setTextColor(ThemeColors.withAlpha(220, ThemeColors.getFontColor()));
            sentenceLabel.setTextSize(Prefs.getFontSize() - 3);
            sentenceLabel.setLayoutParams(hintParams);

            // ── Misol gaplar bloki (bosilsa, keyingi misol) ─────────────
            RelativeLayout.LayoutParams tailParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tailParams.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout tailView = new LinearLayout(context);
            tailView.setOrientation(LinearLayout.VERTICAL);
            tailView.setLayoutParams(tailParams);
            // The click listener sits on this middle block alone, so tapping the word or the
            // translation does not change the example.
            tailView.setClickable(true);
            tailView.addView(footerText);
            tailView.addView(sentenceLabel);
            tailView.setOnClickListener(this::onCardClicked);

            LinearLayout.LayoutParams bodyParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                  ViewGroup.LayoutParams.MATCH_PARENT);
            // Weight 1 lets the example block take the card's remaining height between the header
            // rows and the translation, which keeps the translation at the bottom.
            bodyParams.weight = 1;
            RelativeLayout bodyContainer = new RelativeLayout(context);
            bodyContainer.setLayoutParams(bodyParams);
            bodyContainer.addView(tailView);

            // ── Tarjima (kartaning pastki qismi) ────────────────────────
            LinearLayout.LayoutParams footParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
            footParams.gravity = Gravity.CENTER_HORIZONTAL;
            footParams.setMargins(0, 0, 0, pad);
            translationLabel = new TextView(context);
            translationLabel.setTextColor(ThemeColors.withAlpha(225, ThemeColors.getThemeColor()));
            translationLabel.setTextSize(Prefs.getFontSize() + 4);
            translationLabel.setLayoutParams(footParams);

            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setCornerRadius(padding);
            cardBg.setColor(ThemeColors.getBackColorLight());

            this.setOrientation(LinearLayout.VERTICAL);
            this.setBackground(cardBg);
            // The minimum size, 300 by 240 dp converted to pixels, keeps the card from shrinking
            // around short words or empty examples.
            this.setMinimumWidth(Dimens.dpToPx(context, 300));
            this.setMinimumHeight(Dimens.dpToPx(context, 240));
            this.setElevation(padding);
            this.setClipToPadding(false);

            this.addView(headerLabel);
            // ── Talaffuz qatori: faqat fromLanguage qo'llab-quvvatlansa ──
            if (DictionaryLookup.isAvailable(fromLanguage)) {
                LinearLayout.LayoutParams pronParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                      LinearLayout.LayoutParams.WRAP_CONTENT);
                pronParams.gravity = Gravity.CENTER_HORIZONTAL;
                phoneticLabel = new TextView(context);
                phoneticLabel.setTextColor(ThemeColors.withAlpha(180, ThemeColors.getFontColor()));
                phoneticLabel.setTextSize(Prefs.getFontSize() - 1);
                phoneticLabel.setLayoutParams(pronParams);
                this.addView(phoneticLabel);
            }
            // Children stack top to bottom: header, optional phonetic row, example block,
            // translation.
            this.addView(bodyContainer);
            this.addView(translationLabel);
        }

        /**
         * Cycles through the entry's example ids and blanks both lines when there are none. Each
         * id is looked up in both languages, and a missing sentence leaves its line empty.
         */
        private void showNextExample() {
            if (stageInfo == null || stageInfo.getExtraValues() == null
                    || stageInfo.getExtraValues().length == 0) {
                footerText.setText("");
                sentenceLabel.setText("");
                return;
            }

            sentenceIndex++;
            // Running past the last id resets to -1 and calls again to show example 0. With 3 ids,
            // successive taps show 0, 1, 2, 0. The empty check above guarantees that this second
            // call stops.
            if (sentenceIndex >= stageInfo.getExtraValues().length) {
                sentenceIndex = -1;
                showNextExample();
                return;
            }

            HashedPair sentBase = DatabaseHelper.getSentence(context, fromLanguage,
                                                             stageInfo.getExtraValues()[sentenceIndex]);
            HashedPair sentDest = DatabaseHelper.getSentence(context, toLanguage,
                                                             stageInfo.getExtraValues()[sentenceIndex]);

            footerText.setText(sentBase != null ? sentBase.getTail() : "");
            sentenceLabel.setText(sentDest != null ? sentDest.getTail() : "");
        }

        private void onCardClicked(View view) {
            this.showNextExample();
        }

        /**
         * Content is swapped in both onAnimationEnd and onAnimationCancel, so a cancelled
         * slide-out still leaves the card showing the new entry and sliding back in.
         */
        private void startFlipAnimation() {
            AnimatorSet flipOut = Animations.createSlideOutAnimator(this, 1);
            flipOut.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    refreshContent();
                    Animations.createSlideInAnimator(WordCard.this, 1).start();
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    refreshContent();
                    Animations.createSlideInAnimator(WordCard.this, 1).start();
                }
                @Override public void onAnimationRepeat(Animator animation) {}
            });
            flipOut.start();
        }

        /**
         * Blanks the labels for a null entry. Otherwise it fills the header from getStageId() and
         * the translation from getAltId(), then updates the phonetic row, favorite icon and first
         * example.
         */
        private void refreshContent() {
            if (stageInfo == null) {
                headerLabel.setText("");
                translationLabel.setText("");
                if (phoneticLabel != null) phoneticLabel.setText("");
            } else {
                // When either language name equals "de", the article from getDeArticle goes in
                // front of the German side. If getStageName() is "de", the header gets the
                // article; if only getAltName() is, the translation gets it. A null article adds
                // nothing.
                boolean isGermanWord = "de".equals(stageInfo.getStageName())
                                    || "de".equals(stageInfo.getAltName());

                if (!isGermanWord) {
                    headerLabel.setText(stageInfo.getStageId());
                    translationLabel.setText(stageInfo.getAltId());
                } else if (!"de".equals(stageInfo.getStageName())) {
                    String prefix = DatabaseHelper.getDeArticle(context, stageInfo.getAltId());
                    headerLabel.setText(stageInfo.getStageId());
                    translationLabel.setText((prefix != null ? prefix : "") + stageInfo.getAltId());
                } else {
                    String prefix = DatabaseHelper.getDeArticle(context, stageInfo.getStageId());
                    headerLabel.setText((prefix != null ? prefix : "") + stageInfo.getStageId());
                    translationLabel.setText(stageInfo.getAltId());
                }

                // ── Talaffuz (agar mavjud bo'lsa) ──────────────────────
                if (phoneticLabel != null) {
                    // The phonetic text is fetched for getStageId() with the primary language from
                    // AdConfig; a null result blanks the row.
                    String phonetic = DictionaryLookup.lookup(context, stageInfo.getStageId(),
                            AdConfig.getInstance(context).getPrimaryLanguage());
                    phoneticLabel.setText(phonetic != null ? phonetic : "");
                }
            }

            // Runs for null entries too, so the favorite icon resets with the labels.
            // showNextExample then starts at example 0, because setEntry reset sentenceIndex.
            updateFavoriteIcon(stageInfo);
            showNextExample();
        }

        /**
         * Resets the example index before animating, so the new entry's examples start at the
         * first one instead of continuing from the previous card's position.
         */
        public void setEntry(StageInfo info) {
            stageInfo = info;
            sentenceIndex = -1;
            startFlipAnimation();
        }
    }
}
