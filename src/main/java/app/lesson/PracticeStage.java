/*
 * Builds the shared screen frame and bookkeeping for a practice stage and reports its lifecycle to
 * a StageActionListener. The constructor lays out a weighted question container, a centered
 * controls row and an invisible spacer, and reads both language codes from the ad config.
 * Subclasses fill questions, pass each submitted answer to recordAnswer, report position through
 * reportProgress and call finishStage after the last question. finishStage totals the results and
 * adds a lifetime score. It shows the word list, behind a delayed interstitial for non-premium
 * users, and then notifies the listener. checkPronunciation, confirmLeave and applyLayoutMode are
 * shared helpers for subclasses and the host.
 */
package app.lesson;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.base.AdScaffold;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.dialog.LoadingOverlay;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.listeners.FeedbackSound;
import app.listeners.ScoreUtils;
import app.listeners.TtsHelper;

import com.bratenix.dictionarylibrary.controls.TtsErrorDialog;
import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.ResultsView;

import java.util.ArrayList;

/**
 * Base view for one practice stage: the question area fills the space, then a controls row, then
 * an invisible spacer. Subclasses fill questions, set stageId and stageName, and drive the flow
 * from start().
 */
public abstract class PracticeStage extends LinearLayout {
    /**
     * Optional; every notification below is skipped while it is null, and confirmLeave then
     * returns true at once.
     */
    private StageActionListener stageListener;
    /**
     * Stage score passed to onComplete; recordAnswer adds 10 for each Correct answer, e.g. 7
     * correct answers give 70.
     */
    protected int score = 0;
    /**
     * Both start at -1: subclasses overwrite stageId, and advanceQuestion pre-increments
     * questionIndex so the first question shown is index 0.
     */
    protected int stageId = -1, questionIndex = -1;
    protected String stageName;
    protected final int padding, smallPadding;
    protected final ArrayList<Question> questions;
    protected final String[] wordSets;
    protected final StageInfo.StageInfoParser wordFilter;
    protected final String fromLanguage, toLanguage;
    protected final Activity activity;
    protected final Context context;
    protected final RelativeLayout questionContainer;
    protected final LinearLayout controlsRow;
    protected final FeedbackSound feedbackSound;
    /**
     * Static, so it is shared by all stage instances: once one TTS error dialog has been shown,
     * later failures in any stage show none.
     */
    private static boolean errorShown = false;

    public interface StageActionListener {
        void onProgress(int current, int total);
        void onComplete(int stageId, int score);
        void onExit();
    }

    public PracticeStage(Activity activity, String[] wordSets) {
        // The view and every child below are built with the application context, while the
        // activity is kept separately for ads, results and dialogs.
        super(activity.getApplicationContext());
        this.activity = activity;
        context = activity.getApplicationContext();
        padding = Dimens.dpToPx(context, 5);
        smallPadding = Dimens.dpToPx(context, 3);

        RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(lpContainer);
        questions = new ArrayList<>();
        this.wordSets = wordSets;
        wordFilter = new StageInfo.StageInfoParser();

        fromLanguage = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();
        toLanguage = AdScaffold.getAdConfig().getSelectedLanguage().getCode();

        // === Question area (takes the remaining space) ===
        LayoutParams lpQuestionContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 lets the question area take whatever height the controls row and spacer leave,
        // with a bottom margin of twice the padding.
        lpQuestionContainer.weight = 1;
        lpQuestionContainer.setMargins(0, 0, 0, padding * 2);

        questionContainer = new RelativeLayout(context);
        questionContainer.setLayoutParams(lpQuestionContainer);
        addView(questionContainer);

        // === Controls row ===
        LayoutParams lpControlsRow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpControlsRow.gravity = Gravity.CENTER_HORIZONTAL;
        controlsRow = new LinearLayout(context);
        controlsRow.setOrientation(LinearLayout.HORIZONTAL);
        controlsRow.setLayoutParams(lpControlsRow);
        addView(controlsRow);

        // === Spacer view to balance the layout ===
        LayoutParams lpSpacer = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Fixed 20 by 40 dp; invisible rather than gone, so it still reserves that space after the
        // controls row.
        lpSpacer.width = Dimens.dpToPx(context, 20);
        lpSpacer.height = Dimens.dpToPx(context, 40);
        View spacerNavBut = new View(context);
        spacerNavBut.setVisibility(View.INVISIBLE);
        spacerNavBut.setLayoutParams(lpSpacer);
        addView(spacerNavBut);

        feedbackSound = new FeedbackSound(context);
    }

    public final void setOnStageActionListener(StageActionListener listener) {
        this.stageListener = listener;
    }

    /**
     * Callback of the interstitial: it always dismisses the loading overlay, and shows the word
     * list only when the ad step reported true.
     */
    private void showResultDialog(LoadingOverlay loadingMaterialDialog, ResultsView resultsView, View root, boolean result) {
        loadingMaterialDialog.dismiss();
        if (result)
            resultsView.showWordList(root, questions);
    }

    private void showAdThenResult(LoadingOverlay loadingMaterialDialog, ResultsView resultsView, View root) {
        AdScaffold.showInterstitial(activity, (result) -> showResultDialog(loadingMaterialDialog, resultsView, root, result));
    }

    protected final void finishStage() {
        // With no questions the results and score steps are skipped, but the listener is still
        // notified below.
        if (questions.size() > 0) {

            // Results
            View root = null;
            // The word list on the ad path is shown on the parent view; without a parent the ad
            // path is not taken.
            if (getParent() != null && getParent() instanceof View) {
                root = (View)getParent();
            }
            ResultsView resultsView = new ResultsView(activity, true);

            // Non-premium users with a parent see a loading overlay, then one second later the
            // interstitial, and the word list only after it; otherwise the list appears at once on
            // this stage.
            if (!Prefs.isPremiumUnlocked() && root != null) {
                final LoadingOverlay loadingMaterialDialog = new LoadingOverlay(context);
                loadingMaterialDialog.show(PracticeStage.this);

                final View finalRoot = root;
                new Handler(Looper.getMainLooper()).postDelayed(()->showAdThenResult(loadingMaterialDialog, resultsView, finalRoot),1000);
            } else
                resultsView.showWordList(PracticeStage.this, questions);


            //Score
            int correct = 0, wrong = 0;
            // Only Correct and Wrong results are counted; any other result lands in neither tally.
            for (Question question : questions) {
                AnswerResult result = question.getResult();
                if (result == AnswerResult.Correct)
                    correct++;
                else if (result == AnswerResult.Wrong)
                    wrong++;
            }
            // The fourth argument is fifteen per question, e.g. 10 questions give 150. This result
            // goes only to the lifetime total, while onComplete receives the running score field.
            int scoreFinal = ScoreUtils.calculateScore(questions.size(), correct, wrong, questions.size() * 15);
            ScoreUtils.addLifeTimeScore(scoreFinal);
        }

        if (stageListener != null) {
            stageListener.onComplete(stageId, score);
            // Progress is reset to 0 of 0 after the completion report.
            stageListener.onProgress(0, 0);
        }
    }

    protected final void requestExit() {
        if (stageListener != null)
            stageListener.onExit();
    }

    public int getStageID() {
        return stageId;
    }

    public String getStageName() {
        return stageName;
    }

    protected final void checkPronunciation(String word, boolean isCorrect) {
        // A correct answer is spoken at a fixed slow rate of 0.4; otherwise the user's saved
        // speech rate is used.
        TtsHelper.TtsResult ttsResult = TtsHelper.speakAtRate(word, fromLanguage, isCorrect ? 0.4f : Prefs.getSpeechRate());
        if (ttsResult.getStatus() != TtsHelper.TtsStatus.SUCCESS)
        {
            // NOT_OPENED only re-initialises the engine for the source language, with no dialog;
            // any other failure shows the dialog unless errorShown is already set.
            if (ttsResult.getStatus() == TtsHelper.TtsStatus.NOT_OPENED) {
                TtsHelper.init(context, fromLanguage);
            } else if (!errorShown) {
                errorShown = true;
                TtsErrorDialog.show(this, activity, ttsResult);
            }
        }
    }

    /**
     * Returns true when no listener is set, so the caller may leave directly. Otherwise it shows a
     * leave-or-stay dialog and returns false, and the listener's onExit runs only if the user
     * picks OK.
     */
    public boolean confirmLeave() {
        if (stageListener != null) {
            MessageDialog messageDialog = new MessageDialog(context);
            messageDialog.setTitle(Strings.get(context, "wantToLeave"));
            messageDialog.setOkText(Strings.get(context, "leave"));
            messageDialog.setOkIcon(Icon.LogOut);
            messageDialog.setCancelText(Strings.get(context, "stay"));
            messageDialog.setListener((result) -> onLeaveConfirmed(result));
            messageDialog.show(PracticeStage.this);
            return false;
        }
        return true;
    }

    private void onLeaveConfirmed(MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK)
            stageListener.onExit();
    }

    public void onPause() {
        feedbackSound.release();
    }

    protected final void reportProgress(int current, int total) {
        if (stageListener != null)
            stageListener.onProgress(current, total);
    }

    protected final void recordAnswer(Question question) {
        AnswerResult result = question.getResult();
        // The feedback sound plays for every recorded answer, correct or not, before the score is
        // updated.
        feedbackSound.play(result == AnswerResult.Correct);
        if (result == AnswerResult.Correct) {
            score += 10;
        }
    }

    /**
     * Orientation 0 places the question area and controls side by side, with the controls stacked
     * vertically and centered vertically. Any other value restores the stacked default with a
     * horizontal, horizontally centered row.
     */
    public final void applyLayoutMode(int orientation) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (orientation == 0) {
            lp.gravity = Gravity.CENTER_VERTICAL;
            controlsRow.setOrientation(LinearLayout.VERTICAL);
            setOrientation(LinearLayout.HORIZONTAL);
        } else {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            controlsRow.setOrientation(LinearLayout.HORIZONTAL);
            setOrientation(LinearLayout.VERTICAL);
        }
        controlsRow.setLayoutParams(lp);
        // Setting the root's own layout params again makes it lay out anew after the orientation
        // change.
        setLayoutParams(getLayoutParams());
    }

    /**
     * Empty by default; each subclass overrides it to show the first question, or to finish at
     * once when there are none.
     */
    public void start() {

    }



}
