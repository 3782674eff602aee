/*
 * Runs one round of a word-search game: it builds a score bar with a timer and progress counter, a
 * letter grid and a paid hint button, then loads training words in a background task and hands
 * them to the grid. The grid reports each selection through a listener; correct finds raise the
 * score, update progress and are recorded, wrong ones count as mistakes. When every placed word is
 * found, the timer stops and the end-of-round logic turns found words into coins, saves a result
 * and offers a restart or the word list. startGame must run after all views exist, and it resets
 * the per-round counters.
 */
package app.game;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.ThemeColors;
import app.dialog.AnimatedMessage;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.icons.IconTextView;
import app.listeners.FeedbackSound;
import app.listeners.GridListener;
import app.listeners.ScoreUtils;
import app.popup.CountView;
import app.popup.ScoreBar;
import app.popup.ScoreView;
import app.popup.StarRating;
import app.popup.StarsDialog;
import timer.TimerView;
import app.util.BackgroundTask;
import util.ClockUtil;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.ResultStore;
import com.bratenix.dictionarylibrary.test.ResultsView;
import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.training.RecordDatabase;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

public class GameScreen extends AdScaffold {
    private final ScoreView scoreView;
    private final TimerView timerView;

    /**
     * Wrong selections in this round; reset by startGame and passed to the bonus formula and the
     * saved result.
     */
    private int mistakes = 0;
    /**
     * Hints still available this round; the hint button is disabled once it reaches 0, and
     * startGame restores it to 5.
     */
    private int hintsLeft = 5;

	private final TextView hintCounter;
	private final CountView progressBar;
	private final IconTextView hintButton;

    private final WordGridView gridView;
	private final FeedbackSound feedbackSound;
	
    private final TrainingDbHelper trainer = TrainingDbHelper.getInstance(appContext);
	/**
	 * Questions found this round that have a real id; endGame sums their penalty (5 each) into
	 * coins, and the results view lists them.
	 */
	private final ArrayList foundWords = new ArrayList();
	
	public GameScreen(Activity activity) {
		super(activity, true, false, false);

		{
            ScoreBar scoreBar = new ScoreBar(appContext);
            timerView = scoreBar.getTimerView();
            scoreView = scoreBar.getScoreView();

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 10 dp left margin separates the progress counter from the timer and score views
			// that the score bar already holds.
			layoutParams.setMargins(Dimens.dpToPx(appContext, 10), 0, 0, 0);
			progressBar = new CountView(appContext);
			progressBar.setLayoutParams(layoutParams);
			scoreBar.addView(progressBar);

			getContentArea().addView(scoreBar);
		}

        feedbackSound = new FeedbackSound(appContext);
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            gridView = new WordGridView(appContext);
            gridView.setLayoutParams(layoutParams);
            gridView.setListener(new GridListener() {
                @Override
                public void onComplete() {
                    // The timer stops before endGame so that both elapsed-time reads there see the
                    // same final value.
                    timerView.stop();
                    endGame();
                }

                @Override
                public void onAnswer(boolean isCorrect, Question question) {
                    if (!isCorrect) {
                        mistakes++;
                    } else {
                        // getFoundWords returns the grid's list of placed words not yet found, so
                        // the counter shows remaining words against the total, e.g. 3 of 8 after
                        // five finds.
                        progressBar.setCountAndTotal(gridView.getFoundWords().size(), gridView.getWordCount());
                    }

                    // The score depends on how many words remain after this answer and on
                    // correctness, so later finds are scored with a smaller remaining count.
                    scoreView.addScore(ScoreUtils.calculateAnswerScore(gridView.getWordCount() - gridView.getFoundWords().size(), isCorrect));

                    // An id of -1 marks the placeholder that the grid builds for a word missing
                    // from its list, so only real training words are recorded and rewarded.
                    if (question.getId() != -1 && isCorrect) {
                        question.setPenalty(5);//5 points for each word
                        foundWords.add(question);
                        RecordDatabase.getInstance(appContext).handleAnswer(appContext, question, true, getMainArea());
                    }

                    feedbackSound.play(isCorrect);
                }
            });
            getMainArea().addView(gridView);
        }

        {
            hintButton = createButton(Icon.Lightbulb);
            hintButton.setOnClickListener(new View.OnClickListener() {
                private void rewardCoins(int cost) {
                    CoinBalance.addCoins(cost);
                    AnimatedMessage
                            .showWithOptions(getMainArea(),
                                    Strings.get(appContext, "congratu") + Strings.get(appContext, "rewardedMessa"),
                                    Icon.Like, 3500, 1);
                }

                @Override
                public void onClick(View v) {
                    // Hints are refused when no grid has been built yet (list still null) or when
                    // no unfound words remain.
                    if (gridView.getFoundWords() == null || gridView.getFoundWords().size() == 0)
                        return;

                    // A hint costs 12 coins; with fewer in the balance, the stars dialog is shown
                    // and the amount it reports is credited through rewardCoins, with no hint
                    // given.
                    int cost = 12;
                    if (cost > CoinBalance.getBalance()) {
                        new StarsDialog(GameScreen.this.activity, cost, amount -> rewardCoins(amount)).show(getRootLayout());
                        return;
                    }

                    hintsLeft--;
                    hintCounter.setText(String.valueOf(hintsLeft));
                    // Shows one randomly chosen word that is still hidden; with 3 remaining, the
                    // index is 0, 1 or 2.
                    MessageDialog.showMessage(getRootLayout(), (String) gridView.getFoundWords().get(DatabaseHelper.random.nextInt(gridView.getFoundWords().size())), "");
                    // After the fifth hint, hintsLeft is 0 and the button is disabled until
                    // startGame re-enables it.
                    hintButton.setEnabled(hintsLeft > 0);
                    CoinBalance.spendCoins(cost);

                    StarRating.showRatingPopup(getMainArea());
                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            hintCounter = new TextView(appContext);
            // Sets the counter's size in pixels to one third of the 45 dp conversion.
            hintCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(appContext, 45) / 3.0f);
            hintCounter.setTextColor(ThemeColors.LIGHT_GREY);
            hintCounter.setText(String.valueOf(hintsLeft));
            hintCounter.setLayoutParams(layoutParams);
            addToContent(hintCounter);
        }

        // Called last because startGame writes to hintButton and hintCounter, which are assigned
        // only in the block above.
        startGame();
	}

	private void loadWords() {
		// Asks for up to 24 items, limited by the selected list, the memorized-test flag and the
		// maximum ask count from preferences.
		int questionCount = 24;

        ArrayList items = trainer.getRandomItemsAskingBelow(questionCount, WordListManager.getInstance().getSelectedList().getId(),
                WordListManager.getInstance().isMemorizedTest(), Prefs.getMaxAskCount());

        gridView.loadWords(items, AdScaffold.getAdConfig().getPrimaryLanguage().getCode());
	}
	
	private Object loadWordsTask() {
        // The grid rebuilds its views, so loading is posted to the UI thread; the task returns
        // null, which is what onWordsLoaded receives.
        activity.runOnUiThread(() -> loadWords());
        return null;
    }
	
	private void onWordsLoaded(Object items) {
		timerView.start();
        scoreView.setScore(0);

        // The grid's list stays null until its first build, so progress is set only when it
        // exists.
        if (gridView.getFoundWords() != null)
		    progressBar.setCountAndTotal(gridView.getFoundWords().size(), gridView.getWordCount());
	}
	
	private void onLeaveChoice(MessageDialog.Result result) {
		if (result == MessageDialog.Result.OK)
			activity.finish();
	}
	
	/**
	 * Choice 1 starts a new round; any other choice closes the activity.
	 */
	private void onRetryChoice(int which) {
		if (which == 1) {
            startGame();
        } else {
            activity.finish();
        }
	}
	
	/**
	 * Choice 1 restarts; otherwise the found words are listed, and that view's own choice goes
	 * through onRetryChoice.
	 */
	private void onResultChoice(int which) {
		if (which == 1) {
			startGame();
		} else {
			// Show words
			ResultsView resultsView = new ResultsView(activity);
            resultsView.setActionListener(which2 -> onRetryChoice(which2));
			resultsView.showWordList(getMainArea(), foundWords);
		}

	}

	/**
	 * Clears all per-round state before loading, so a restart from the result dialog begins from
	 * zero mistakes, 5 hints and no found words.
	 */
	private void startGame() {
		mistakes = 0;
		hintsLeft = 5;
        hintButton.setEnabled(true);
        hintCounter.setText(String.valueOf(hintsLeft));
		foundWords.clear();

        new BackgroundTask().execute(() -> loadWordsTask(), answer -> onWordsLoaded(answer));
	}
	
	
	private void endGame() {
		int points = 0;

		// Each recorded word carries a penalty of 5, so six found words give 30 points, paid out
		// as coins below.
		for (Question item : (ArrayList<Question>)foundWords)
			points += item.getPenalty();

		int wordCount = gridView.getWordCount();
		// The bonus receives the word count both as total and as answered, together with mistakes
		// and the elapsed seconds.
		scoreView.addScore(ScoreUtils.calculateBonus(wordCount, wordCount, mistakes, (int)timerView.getElapsedTime().toSeconds()));
			
		TestResult result = new TestResult(11, wordCount, wordCount, mistakes, scoreView.getScore(), (int)timerView.getElapsedTime().toSeconds(), (int) ClockUtil.now().toSeconds());

		String appendix = "";
        // The best stored score under key 11 is read before saving this result, so the high-score
        // message compares only against earlier rounds.
        int prevMaxScore = (int) ResultStore.getInstance(appContext).getBestPoint(11);

        if (scoreView.getScore() > prevMaxScore) {
            appendix = "\n\n\t\t" + Strings.get(appContext, "congratu") + "\n\t\t" +
                    Strings.get(appContext, "highScore");
        }

        // Rounds in memorized-test mode add no lifetime score and no coins, and show no rating
        // popup.
        if (!WordListManager.getInstance().isMemorizedTest()) {
            ScoreUtils.addLifeTimeScore(scoreView.getScore());
            CoinBalance.addCoins(points);

            StarRating.showRatingPopup(getRootLayout());
        }

		ResultStore.getInstance(appContext).saveResult(result);
		// The dialog shows the result summary plus any high-score text; the chosen option goes to
		// onResultChoice.
		TestResult.showResultDialog(activity, result.formatSummary(appContext) + appendix, getMainArea(), which -> onResultChoice(which));
	}
	
	@Override
	public boolean onBackPressed() {
		// While words remain, leaving needs confirmation; returning false keeps the screen, and
		// only OK in the dialog finishes the activity.
		if (gridView.isFinished() == false) {
			MessageDialog dialog = new MessageDialog(appContext);
			dialog.setTitle(Strings.get(appContext, "testNotOverYet"));
			dialog.setMessage(Strings.get(appContext, "wantToLeave"));
			dialog.setOkText(Strings.get(appContext, "leave"));
			dialog.setOkIcon(Icon.LogOut);
			dialog.setCancelText(Strings.get(appContext, "stay"));
			dialog.setListener(which -> onLeaveChoice(which));
			dialog.show(getMainArea());
			return false;
		}
		
		return super.onBackPressed();
	}
	
	
	@Override
	public void onShow() {		
		// Releases the feedback sound player before the base class handles onShow.
		feedbackSound.release();
	    super.onShow();
	}

    @Override
    protected void onLayoutSizeChanged(int width, int height) {
        // The grid receives the new layout width, not a height.
        gridView.setCellSize(width);
    }
}
