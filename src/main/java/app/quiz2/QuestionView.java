/*
 * Runs one timed yes/no vocabulary round: a ProgressGauge on top, a WordCard that pairs a word
 * with its own translation or a wrong one, and check/cancel buttons below. A button press disables
 * both buttons and hands the answer to the card. The card's onAnswered callback moves the gauge
 * and counters, notifies the GridListener and loads the next question. onQuestionChanged
 * re-enables the buttons once that question is bound. A TickTimer drains the gauge while the round
 * runs, and when it reaches zero pauseTest ends the round and reports onComplete. The shared
 * paused flag makes all these callbacks inert between rounds; reset starts a new one.
 */
package app.quiz2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.core.Dimens;
import app.core.Prefs;
import app.core.ThemeColors;
import app.icons.CircleIconButton;
import app.icons.Icon;
import app.listeners.GridListener;
import app.listeners.WordEntry;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.timer.TickTimer;

class QuestionView extends LinearLayout {
    /**
     * Runs every 500 ms, the interval set on attach. It removes one gauge point every threshold
     * ticks: at threshold 5 that is a point per 2.5 s, at the floor of 2 a point per second. A
     * tick arriving while paused stops the timer instead, which is how the timer halts after
     * pauseTest.
     */
    private final TickTimer.TickListener tickListener = new TickTimer.TickListener() {
        @Override
        public void onTick(long time) {
            if (paused)
                timer.stop();
            else {
                ++tickCount;

                // the gauge drains faster as more questions have been asked
                if (tickCount % threshold == 0)
                    progressGauge.add(-1);
            }
        }
    };
    private final TrainingDbHelper dataStore;
    private final ProgressGauge progressGauge;
    private final WordCard card;
    private final CircleIconButton yesButton;
    private final CircleIconButton noButton;

    private GridListener listener;
    private int correctCount;
    private int wrongCount;
    private TickTimer timer;
    /**
     * True until reset and again once the gauge empties; while true, answers, ticks and
     * nextQuestion do nothing.
     */
    private boolean paused = true;
    /**
     * threshold is the number of ticks per drained point, lowered by nextQuestion as questionCount
     * grows.
     */
    private int tickCount, questionCount, threshold = 5;

    public QuestionView(Context context) {
        super(context);
        int margin = Dimens.dpToPx(context, 10);

        dataStore = TrainingDbHelper.getInstance(context);

        LayoutParams lp;

        setOrientation(VERTICAL);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin / 2, margin / 2, margin / 2, 0);
        progressGauge = new ProgressGauge(context);
        progressGauge.setLayoutParams(lp);
        // The gauge calls this on every refresh at 0; pauseTest's paused check lets only the first
        // call end the round.
        progressGauge.setEmptyListener(() -> pauseTest());
        addView(progressGauge);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.weight = 1;

        RelativeLayout group = new RelativeLayout(context);
        group.setLayoutParams(lp);
        addView(group);


        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(margin, margin, margin, margin);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        card = new WordCard(context);
        card.setLayoutParams(rlp);

        card.setListener(new WordCard.AnswerListener() {
            @Override
            public void onQuestionChanged(QuizItem question) {
                // Buttons are re-enabled only while a round runs, so the null question shown by
                // pauseTest leaves them disabled.
                if (!paused) {
                    yesButton.setEnabled(question != null);
                    noButton.setEnabled(question != null);
                }
            }

            @Override
            public void onAnswered(boolean correct, WordEntry result) {
                if (paused)
                    return;

                // The listener hears of the answer before the gauge moves. A wrong answer that
                // empties the gauge runs pauseTest and onComplete inside add, before wrongCount is
                // incremented; nextQuestion then returns at once.
                if (listener != null)
                    listener.onAnswer(correct, result);

                if (correct) {
                    // Correct answers refill 2 points, wrong ones cost 8.
                    progressGauge.add(2);
                    ++correctCount;
                } else {
                    progressGauge.add(-8);
                    ++wrongCount;
                }
                nextQuestion();
            }
        });
        group.addView(card);


        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin * 2, margin * 2);
        yesButton = new CircleIconButton(context);
        yesButton.setBackColor(ThemeColors.GREEN);
        yesButton.setFontColor(ThemeColors.WHITE);
        yesButton.setSymbol(Icon.Check);
        yesButton.setEnabled(false);
        yesButton.setLayoutParams(lp);
        yesButton.setSize(margin * 8);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before submitting so a second tap cannot answer the
                // same question; onQuestionChanged turns them back on.
                yesButton.setEnabled(false);
                noButton.setEnabled(false);

                card.submitAnswer(true);
            }
        });

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin * 2, margin, margin, margin * 2);
        noButton = new CircleIconButton(context);
        noButton.setBackColor(ThemeColors.RED);
        noButton.setFontColor(ThemeColors.WHITE);
        noButton.setSymbol(Icon.Cancel);
        noButton.setEnabled(false);
        noButton.setLayoutParams(lp);
        noButton.setSize(margin * 8);
        noButton.setOnClickListener(view -> onCancelClick(view));

        yesButton.setElevation(margin);
        yesButton.setClipToPadding(false);

        noButton.setElevation(margin);
        noButton.setClipToPadding(false);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout buttonGroup = new LinearLayout(context);
        buttonGroup.setOrientation(HORIZONTAL);
        buttonGroup.setLayoutParams(lp);

        buttonGroup.addView(yesButton);
        buttonGroup.addView(noButton);

        addView(buttonGroup);
        // The timer is created on the first attach and stopped on detach. Reattaching resumes it
        // only while a round runs. When reset has run before the first attach, timer was still
        // null there, and this start begins the draining.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View arg0) {
                if (timer == null) {
                    timer = new TickTimer();
                    timer.setInterval(500);
                    timer.setListener(tickListener);
                }

                if (!paused)
                    timer.start();
            }

            @Override
            public void onViewDetachedFromWindow(View arg0) {
                if (timer != null)
                    timer.stop();
            }
        });
    }

    /**
     * The early return makes repeated onEmpty calls end the round only once. Showing a null
     * question clears the card, and onComplete lets the owner read the final counters.
     */
    private void pauseTest() {
        if (paused)
            return;

        paused = true;
        card.showQuestion(null, null);

        if (listener != null)
            listener.onComplete();
    }

    private void onCancelClick(View view) {
        yesButton.setEnabled(false);
        noButton.setEnabled(false);

        card.submitAnswer(false);
    }

    private void nextQuestion() {
        if (paused)
            return;

        // Asks for two items: the first is the question word and the second supplies a wrong
        // translation. With fewer than two items nothing new is shown; the draining gauge then
        // ends the test.
        ArrayList<TrainingItem> result = dataStore.getRandomItemsAskingBelow(2, WordListManager.getInstance().getSelectedList().getId(), WordListManager.getInstance().isMemorizedTest(), Prefs.getMaxAskCount());
        if (result.size() < 2)
            return;

        QuizItem question = new QuizItem();

        // Orientation comes from item 0: when the primary language code equals its langCode1,
        // word1 is the asked word and word2 its translation; otherwise the two swap.
        String answer = AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(result.get(0).getLangCode1()) ? result.get(0).getWord1() : result.get(0).getWord2(),
                translation = AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(result.get(0).getLangCode1()) ? result.get(0).getWord2() : result.get(0).getWord1();

        question.setWord(answer);

        // randomly pair the word with its own translation or with the second item's one
        if (DatabaseHelper.random.nextInt() % 2 != 0) {
            // nextInt can be negative, so an odd value leaves 1 or -1; both are nonzero and choose
            // the wrong pairing, half the time. The second item's word is picked with item 0's
            // orientation.
            question.setTranslation(AdScaffold.getAdConfig().getPrimaryLanguage().getCode().equals(result.get(0).getLangCode1()) ? result.get(1).getWord2() : result.get(1).getWord1());
            question.setMatch(false);
        } else {
            question.setTranslation(translation);
            question.setMatch(true);
        }

        // The entry keeps item 0's id and its true translation even when the card shows the wrong
        // one.
        card.showQuestion(question, new WordEntry(answer, translation, result.get(0).getId(), 0));

        // Integer division lowers threshold by one every four questions: counts 1–3 give 5, 4–7
        // give 4, 8–11 give 3, and from 12 on the floor of 2 applies.
        threshold = 5 - (++questionCount / 4);
        if (threshold < 2)
            threshold = 2;
    }

    public int getCorrect() {
        return correctCount;
    }

    /**
     * Returns questionCount, which counts questions shown by nextQuestion rather than answers
     * given.
     */
    public int getAnswered() {
        return questionCount;
    }

    public int getWrong() {
        return wrongCount;
    }

    public boolean isPaused() {
        return paused;
    }

    public void reset() {
        // paused must be cleared first, because nextQuestion returns at once while paused;
        // setValue(100) cannot hit zero, so it does not re-pause.
        paused = false;
        progressGauge.setValue(100);
        nextQuestion();
        // These are zeroed after nextQuestion has already incremented questionCount and set
        // threshold, so the first question leaves questionCount at 0 and threshold at 5.
        tickCount = questionCount = correctCount = wrongCount = 0;
        threshold = 5;
        // timer is null until the first attach, where the attach listener starts it instead.
        if (timer != null)
            timer.start();
    }

    public void setListener(GridListener listener) {
        this.listener = listener;
    }

}
