/*
 * Runs one lesson as up to twelve practice stages, with a progress wheel shown between them. The
 * constructor loads or creates the LessonState for the static currentLesson, charges its coin cost
 * on first start, and reads the stage data from the lesson file. loadNextStage turns the saved
 * state number into a concrete stage, skipping stages the target language cannot support. When a
 * stage completes, stageListener moves the state forward, awards coins, saves the row and returns
 * to the wheel. currentStage, lessonState and the static flags are shared across these paths.
 */
package app.lesson;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.AdScaffold;
import app.core.CoinBalance;
import app.core.Dimens;
import app.core.Prefs;
import app.core.Strings;
import app.core.TextUtils2;
import app.core.ThemeColors;
import app.dialog.MessageDialog;
import app.icons.Icon;
import app.icons.IconLabelButton;
import app.icons.IconTextView;
import app.listeners.LessonFileReader;
import app.listeners.Logger;
import app.listeners.TtsHelper;
import app.popup.StarRating;
import app.images.ImageRes;
import app.widgets.ArcView;
import app.widgets.BubbleView;

public class LessonView extends AdScaffold {

    /**
     * Must be set before a LessonView is built; it is both the lessonID used for the database
     * lookup and the index given to the lesson file reader.
     */
    public static int currentLesson;
    /**
     * Set to true when a lesson is first charged and after every completed stage; nothing here
     * resets it.
     */
    public static boolean lessonStarted = false;

    /**
     * Ders ilerlemesini çark üzerinde gösteren ara aşama
     */
    private class NextStage extends PracticeStage {
        private final LessonWheel wheel;

        /**
         * stageId -1 marks a screen with no questions: showCurrentStage hides the skip button for
         * it and onSkipClicked ignores it.
         */
        public NextStage(Activity context, String[] lessonStageNames) {
            super(context, lessonStageNames);

            this.stageId = -1;

            RelativeLayout.LayoutParams lpWheel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpWheel.width = lpWheel.height = Dimens.dpToPx(this.context, 300);
            lpWheel.addRule(RelativeLayout.CENTER_IN_PARENT);

            wheel = new LessonWheel(this.context);
            wheel.setLayoutParams(lpWheel);
            this.questionContainer.addView(wheel);

            // bizi sıradaki soruya götürüyoruz
            int gap = Dimens.dpToPx(this.context, 5);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            buttonParams.setMargins(gap, gap * 4, gap, gap * 2);

            IconLabelButton nextButton = new IconLabelButton(this.context, true);
            nextButton.setSymbol(Icon.ArrowRight);
            nextButton.setText(Strings.get(this.context, "next"));
            nextButton.setDisabledForeground(ThemeColors.WHITE);
            nextButton.setClipToPadding(false);
            nextButton.setElevation(gap);
            nextButton.setLayoutParams(buttonParams);
            // Builds and shows the stage for the current state number, which onComplete or the
            // constructor has already updated.
            nextButton.setOnClickListener(this::onNextClicked);
            this.controlsRow.addView(nextButton);
        }

        private void onNextClicked(View sender) {
            LessonView.this.loadNextStage();
        }

        @Override
        public boolean confirmLeave() {
            // The result is what LessonView.onBackPressed returns while this screen is current.
            return true;
        }
    }

    /**
     * Tüm aşamalar bittiğinde gösterilen tebrik aşaması
     */
    private static class CongratsStage extends PracticeStage {
        public CongratsStage(Activity context) {
            // A single empty stage name with stageId -1 and score 0, shown once the state passes
            // the last stage.
            super(context, new String[] {""});
            this.stageId = -1;
            this.score = 0;

            RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpText.addRule(RelativeLayout.CENTER_IN_PARENT);

            TextView txtView = new TextView(this.context);
            txtView.setTextColor(ThemeColors.getFontColor());
            txtView.setTextSize(23);
            txtView.setLayoutParams(lpText);
            txtView.setText(Strings.get(this.context, "congratu") + "\n" + Strings.get(this.context, "lessonCompMes"));
            this.questionContainer.addView(txtView);

            int gap = Dimens.dpToPx(this.context, 5);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Both buttons share this one params object, so they get the same gravity and margins.
            buttonParams.setMargins(gap, gap * 4, gap, gap * 2);

            IconLabelButton leaveButton = new IconLabelButton(this.context, true);
            leaveButton.setSymbol(Icon.LogOut);
            leaveButton.setText(Strings.get(this.context, "leave"));
            leaveButton.setDisabledForeground(ThemeColors.WHITE);
            leaveButton.setClipToPadding(false);
            leaveButton.setElevation(gap);
            leaveButton.setLayoutParams(buttonParams);
            leaveButton.setOnClickListener(this::onLeaveClicked);

            IconLabelButton testAgainButton = new IconLabelButton(this.context);
            testAgainButton.setSymbol(Icon.Refresh);
            testAgainButton.setText(Strings.get(this.context, "refresh"));
            testAgainButton.setDisabledForeground(ThemeColors.WHITE);
            testAgainButton.setClipToPadding(false);
            testAgainButton.setElevation(gap);
            testAgainButton.setLayoutParams(buttonParams);
            testAgainButton.setOnClickListener(this::onRefreshClicked);

            // Refresh is added before leave, so it comes first in the row.
            this.controlsRow.addView(testAgainButton);
            this.controlsRow.addView(leaveButton);
        }

        private void onLeaveClicked(View sender) {
            this.requestExit();
        }

        private void onRefreshClicked(View sender) {
            this.finishStage();
        }

        @Override
        public boolean confirmLeave() {
            return true;
        }
    }

    /**
     * A ring of twelve stage icons around an ArcView whose sweep shows how many stages are done.
     * Child 0 is the arc and children 1 to 12 are the icons, and highlightIcon depends on that
     * order.
     */
    private static class LessonWheel extends RelativeLayout {
        private final ArcView arc;

        public LessonWheel(Context context) {
            super(context);

            int gap = Dimens.dpToPx(context, 5);

            ImageView imgView;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(gap, gap, gap, gap);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            arc = new ArcView(context);
            arc.setStartAngle(270);
            arc.setFillColor(ThemeColors.withAlpha(35, ThemeColors.getThemeColor()));
            arc.setStrokeWidth(gap);
            arc.setStrokeColor(ThemeColors.getThemeColor());
            arc.setShadowWidth(gap);
            arc.setShadowColor(ThemeColors.withAlpha(35, ThemeColors.getFontColor()));
            arc.setLayoutParams(lp);
            this.addView(arc);


            RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpButton.width = lpButton.height = Dimens.dpToPx(context, 33);
            lpButton.addRule(RelativeLayout.CENTER_IN_PARENT);

            // her aşama için bir simge
            int[] icons = new int[12];
            icons[0] = ImageRes.flashcardIcon;
            icons[1] = ImageRes.testIcon;
            icons[2] = ImageRes.fillWordIcon;
            icons[3] = ImageRes.spellingIcon;
            icons[4] = ImageRes.writingIcon;
            icons[5] = ImageRes.readingIcon;
            icons[6] = ImageRes.gapFillIcon;
            icons[7] = icons[8] = ImageRes.sentenceIcon;
            icons[9] = icons[4];
            icons[10] = icons[11] = ImageRes.speechIcon;

            float angle, r;
            for(int i = 0; i < 12; i++) {
                imgView  = new ImageView(context);
                imgView.setLayoutParams(lpButton);
                imgView.setImageResource(icons[i]);
                // 30 degrees per slot with a 15-degree offset puts each icon in the middle of its
                // sector. Translation x = r·sin and y = −r·cos put angle 0 at the top and run
                // clockwise, since screen y grows downward; for example i = 0 gives 15°, about x =
                // 0.26r and y = −0.97r with r = 110dp.
                angle = 30 * i + 15;
                r = Dimens.dpToPx(context, 110);
                double thetaRad = java.lang.Math.toRadians(angle);
                float cosX = r * (float) java.lang.Math.cos(thetaRad);
                float sinY = r * (float) java.lang.Math.sin(thetaRad);
                imgView.setTranslationX(sinY);
                imgView.setTranslationY(-cosX);

                this.addView(imgView);
            }

        }

        /**
         * The sweep is the completed fraction of the circle, for example stageID 3 gives 90°.
         * Child stageID + 1 is the icon of the stage about to run and gets the theme color; for
         * stageID 12 no child matches, so none is highlighted.
         */
        public void highlightIcon(int stageID) {
            float angle = 360 * stageID / 12f;
            arc.setSweepAngle(angle);

            for(int i = 1; i < this.getChildCount(); i++) {
                if(this.getChildAt(i) instanceof ImageView) {
                    ((ImageView)this.getChildAt(i)).setColorFilter(i == stageID + 1 ? ThemeColors.getThemeColor() : ThemeColors.getFontColor());
                }
            }
        }
    }

    /**
     * A thin bar whose width is the fraction progress/total of its parent's width.
     */
    private static class ProgressArc extends BubbleView {
        int progress = 0;
        int total = 1;

        public ProgressArc(Context context) {
            super(context);
            this.setColor(ThemeColors.WHITE);
        }

        /**
         * Clamps first: max below 1 becomes 1, a negative value becomes 0, and total is raised to
         * value if value is larger. For example (3, 10) on a 1000px parent gives 300px, and (5, 0)
         * gives total 5 and a full-width bar. It does nothing until the bar is attached and has
         * layout params.
         */
        public void setProgress(int value, int max) {
            this.progress = value;
            this.total = max;
            if(this.total < 1) {
                this.total = 1;
            }
            if(this.progress < 0) {
                this.progress = 0;
            }
            if(this.total < this.progress) {
                this.total = this.progress;
            }
            if(this.getParent() == null || this.getLayoutParams() == null) {
                return;
            }

            float ratio = 1f * progress / total;
            ViewGroup p = (ViewGroup)this.getParent();
            int w = (int)(p.getWidth() * ratio);

            this.getLayoutParams().width = w;
            this.setLayoutParams(this.getLayoutParams());
        }
    }

    private LessonState lessonState;
    /**
     * The stage now in the main area: the wheel, a question stage or the congratulations screen.
     * It stays null if the lesson file could not be read.
     */
    private PracticeStage currentStage;

    @Override
    public void onShow() {
        if(this.currentStage != null) {
            this.currentStage.onPause();
        }

        super.onShow();
    }

    private final TextView stageNameText;
    private final NextStage welcomeStage;
    private final IconTextView nextButton;
    private final ProgressArc progressArc;

    /**
     * One listener shared by every stage; showCurrentStage attaches it to each stage as it is
     * shown.
     */
    private final PracticeStage.StageActionListener stageListener = new PracticeStage.StageActionListener() {
        @Override
        public void onExit() {
            LessonView.this.activity.finish();
        }

        // The new state is score + 1 whatever it was before, for example score 4 gives state 5.
        // Coins and the rating popup come only while the lesson is not yet finished, but the row
        // is saved on every completion.
        @Override
        public void onComplete(int score, int earned) {
            lessonStarted = true;
            LessonView.this.lessonState.setState(score + 1);

            if(!LessonView.this.lessonState.isFinished()) {
                CoinBalance.addCoins(earned);
                // Reaching state 12 means all twelve stages are done; the finished flag is set
                // here (or in loadNextStage when the last stages are skipped) and blocks further
                // coin rewards.
                if(LessonView.this.lessonState.getState() == 12) {
                    LessonView.this.lessonState.setFinished(true);
                    Logger.logEvent(appContext, "LS_finished");
                }
                StarRating.showRatingPopup(LessonView.this.getRootLayout());
            }

            LessonDb.getInstance(LessonView.this.appContext).updateLesson(LessonView.this.lessonState);

            // Fewer than twelve stages done returns to the wheel at the new position; otherwise
            // loadNextStage reaches its default branch and shows the congratulations screen.
            if(LessonView.this.lessonState.getState() < 12) {
                LessonView.this.currentStage = LessonView.this.welcomeStage;
                LessonView.this.welcomeStage.wheel.highlightIcon(LessonView.this.lessonState.getState());
                LessonView.this.showCurrentStage();
            } else {
                LessonView.this.loadNextStage();
            }
        }

        @Override
        public void onProgress(int value, int max) {
            LessonView.this.progressArc.setProgress(value, max);
        }
    };

    public LessonView(Activity context) {
        super(context, true, false, false);

        RelativeLayout.LayoutParams lp;

        // Etap adı için metin
        lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // width
                ViewGroup.LayoutParams.WRAP_CONTENT  // height
        );
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.stageNameText = new TextView(this.appContext);
        this.stageNameText.setTextSize(19);
        this.stageNameText.setTextColor(ThemeColors.WHITE);
        this.stageNameText.setLayoutParams(lp);
        final RelativeLayout toolbar = getContentArea();
        toolbar.addView(this.stageNameText);

        // sonraki aşama için buton
        this.nextButton = super.createButton(Icon.Forward);
        this.nextButton.setVisibility(View.INVISIBLE);
        this.nextButton.setOnClickListener(this::onSkipClicked);

        //var olan dersi kontrol edin
        this.lessonState = LessonDb.getInstance(this.appContext).findLesson(LessonView.currentLesson);

        // Yok yeni bir tane oluşturun
        if(this.lessonState == null) {
            LessonState.LessonStateFactory lsFactory =  new LessonState.LessonStateFactory(this.appContext);
            this.lessonState = lsFactory.createLesson(LessonView.currentLesson);
            // Marking the new object started here means the charging block below runs only for a
            // stored row whose started flag is still 0.
            this.lessonState.setStarted(true);
        }

        // daha önce başlatılmadıysa
        if(!this.lessonState.isStarted()) {
            this.lessonState.setStarted(true);
            // Records the premium setting at the moment the lesson is started, then saves it
            // before coins are spent.
            this.lessonState.setExtInt(Prefs.isPremiumUnlocked());

            LessonDb.getInstance(this.appContext).updateLesson(this.lessonState);

            CoinBalance.spendCoins(this.lessonState.getNeededCoins());
            LessonView.lessonStarted = true;
            Logger.logEvent(this.appContext, "LS_started");
        }

        this.welcomeStage = new NextStage(this.activity, new String[]{""});

        RelativeLayout.LayoutParams lpProgressArc = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpProgressArc.height = Dimens.dpToPx(this.appContext, 3);
        lpProgressArc.width = 0;
        lpProgressArc.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpProgressArc.setMargins(0, Dimens.dpToPx(this.appContext, 42), 0, 0);
        this.progressArc = new ProgressArc(this.appContext);
        this.progressArc.setLayoutParams(lpProgressArc);
        this.contentView.addView(this.progressArc);
        // When the reader gives null, the error dialog is shown and construction stops with
        // currentStage still null, so back presses fall through to the base class.
        String line = LessonFileReader.getInstance().readLesson(this.appContext, LessonView.currentLesson);

        if(line == null) {
            MessageDialog.showMessage(getMainArea(), "Error!", "Lesson could not read from the file!");
            return;
        }

        // The line must have at least three '|' fields: field 1 holds comma-separated stage names
        // and field 2 the extra strings, for example "x|a,b|s1,s2". With fewer fields the indexing
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = TextUtils2.splitByChar(line, '|');
        this.lessonState.setStageNames(TextUtils2.splitByChar(parts[1], ','));
        this.lessonState.setExtStrings(TextUtils2.splitByChar(parts[2], ','));
        // A lesson that is only partly done reopens on the wheel at its saved state; a state of 12
        // or more goes straight to loadNextStage.
        if(this.lessonState.getState() < 12) {
            this.currentStage = this.welcomeStage;
            this.welcomeStage.wheel.highlightIcon(this.lessonState.getState());
            this.showCurrentStage();
        }
        else {
            this.loadNextStage();
        }
    }

    /**
     * Only OK finishes the current stage early; any other result leaves it running.
     */
    private void onSkipConfirmed(MessageDialog.Result result) {
        if(result == MessageDialog.Result.OK) {
            this.currentStage.finishStage();
        }
    }

    private void onSkipClicked(View sender) {
        // Ignored when no stage exists yet or when the wheel or congratulations screen (stageId
        // -1) is showing.
        if(this.currentStage == null || this.currentStage.getStageID() == -1) {
            return;
        }

        MessageDialog msgbox = new MessageDialog(this.appContext);
        msgbox.setMessage(Strings.get(this.appContext, "skipLesson"));
        msgbox.setOkIcon(Icon.Forward);
        msgbox.setOkText(Strings.get(this.appContext, "skip"));
        msgbox.setListener(this::onSkipConfirmed);
        msgbox.show(this.getRootLayout());
    }

    /**
     * Swaps the main area to currentStage. The layout mode is applied here only when orientation
     * is 0; other sizes reach the stage through onLayoutSizeChanged.
     */
    private void showCurrentStage() {
        getMainArea().removeAllViews();

        this.currentStage.setOnStageActionListener(this.stageListener);
        if (this.orientation == 0) {
            this.currentStage.applyLayoutMode(this.orientation);
        }

        getMainArea().addView(this.currentStage);
        // start runs after the stage is attached to the main area.
        this.currentStage.start();

        this.stageNameText.setText(this.currentStage.getStageName());
        // The skip button is hidden on the wheel and the congratulations screen, which matches the
        // check in onSkipClicked.
        this.nextButton.setVisibility(currentStage.getStageID() == -1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Ders durumuna göre sıradaki etabı oluşturup gösterir.
     */
    private void loadNextStage() {
        // The stage choice depends on the primary language code from the ad configuration.
        String toLang = LessonView.getAdConfig().getPrimaryLanguage().getCode();

        // TTS olmadığı dillerde, onları devre dışı bırakabilir ve tekrar komşu etaplara taşıyabiliriz
        while(!TtsHelper.isSupportedLanguage(toLang) &&
                (this.lessonState.getState() == 3 || this.lessonState.getState() == 5 ||
                        this.lessonState.getState() == 10 ||
                        this.lessonState.getState() == 7 || this.lessonState.getState()  == 11)) {
            // Moves forward one state at a time past each listening or speech stage in a run, for
            // example 10 becomes 11 and then 12, which lands on the congratulations branch. These
            // skips change only the object in memory; the database gets them at the next save.
            this.lessonState.setState(this.lessonState.getState() + 1);
        }

        // Çince ve Japonca için bizde karakter yazımı yok
        if((this.lessonState.getState() == 6 || this.lessonState.getState() == 8 || this.lessonState.getState() == 7) &&
                ("zh".equals(toLang) || "ja".equals(toLang))) {
            // States 6, 7 and 8 all jump to 10, passing over 9 as well.
            this.lessonState.setState(10);
        }

        // State numbers match the wheel's icon slots and each stage's stageId. States 6 to 9 and
        // 11 also receive the extra strings from the lesson file.
        switch (this.lessonState.getState()) {
            case 0:
                this.currentStage = new FlashcardTestView(this.activity, this.lessonState.getStageNames());
                break;
            case 1:
                this.currentStage = new TestStage(this.activity, this.lessonState.getStageNames());
                break;
            case 2:
                this.currentStage = new FillWordTestView(this.activity, this.lessonState.getStageNames());
                break;
            case 3:
                this.currentStage = new SpellingTestView(this.activity, this.lessonState.getStageNames());
                break;
            case 4:
                this.currentStage = new WritingTestView(this.activity, this.lessonState.getStageNames());
                break;
            case 5:
                this.currentStage = new ReadingTestView(this.activity, this.lessonState.getStageNames());
                break;
            case 6:
                this.currentStage = new GapFillTestView(this.activity, this.lessonState.getStageNames(), this.lessonState.getExtStrings());
                break;
            case 7:
                this.currentStage = new MakingSentenceStage(this.activity, this.lessonState.getStageNames(), this.lessonState.getExtStrings());
                break;
            case 8:
                this.currentStage = new SentenceMakingStage(this.activity, this.lessonState.getStageNames(), this.lessonState.getExtStrings());
                break;
            case 9:
                this.currentStage = new WriteSentenceTestView(this.activity, this.lessonState.getStageNames(), this.lessonState.getExtStrings());
                break;
            case 10:
                this.currentStage = new SpeechTestStage(this.activity, this.lessonState.getStageNames());
                break;
            case 11:
                this.currentStage = new SpeakSentenceStage(this.activity, this.lessonState.getStageNames(), this.lessonState.getExtStrings());
                break;
            default:
                // Any state outside 0 to 11 counts as finished; the flag is set and saved only
                // once, so showing the screen again does not write again.
                if(!this.lessonState.isFinished()) {
                    this.lessonState.setFinished(true);
                    LessonDb.getInstance(this.appContext).updateLesson(this.lessonState);
                }
                this.currentStage = new CongratsStage(this.activity);
        }
        this.showCurrentStage();
    }

    @Override
    public boolean onBackPressed() {
        // Any current stage, including the wheel, decides on back; the base behavior applies only
        // when no stage exists.
        if(this.currentStage != null) {
            return this.currentStage.confirmLeave();
        }

        return super.onBackPressed();
    }

    @Override
    protected void onLayoutSizeChanged(int size, int dpSize) {
        if(this.currentStage != null) {
            this.currentStage.applyLayoutMode(size);
        }

        // Size 0 hides contentView, which holds the progress bar, and the stage is told the same
        // size before that.
        this.contentView.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
    }

}
