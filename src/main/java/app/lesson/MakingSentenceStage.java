/*
 * Runs the listen-and-build-a-sentence step of a lesson as stage number 7. The constructor loads
 * each sentence id in both languages, keeps only those found in both, and turns them into
 * SentenceQuestion items. start and nextQuestion step through that list in a WordOrderView and
 * report progress. The question view's callbacks switch the verify and next buttons, record
 * answers and pass sentences to checkPronunciation, while the navigation buttons call back into
 * submitAnswer and nextQuestion.
 */
package app.lesson;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.catalog.DatabaseHelper;
import app.catalog.HashedPair;
import app.core.Strings;
import com.bratenix.dictionarylibrary.makingsentence.SentenceQuestion;
import com.bratenix.dictionarylibrary.makingsentence.WordOrderView;
import com.bratenix.dictionarylibrary.test.NavigationButtonsView;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.Locale;

/**
 * Dinleyerek cümle kurma aşaması
 */
public class MakingSentenceStage extends PracticeStage {

    private final WordOrderView sentenceMaker;
    private final NavigationButtonsView quizView;

    public MakingSentenceStage(Activity context, String[] lessonStageNames, String[] sourceStageNames) {
        super(context, lessonStageNames);

        // Matches state 7 in LessonView's stage switch and slot 7 on the progress wheel.
        this.stageId = 7;

        this.stageName = Strings.get(this.context, "listenMakeSent");

        RelativeLayout.LayoutParams lp;

        // sorgumuz göstereceğiz.
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.sentenceMaker = new WordOrderView(this.context, true);
        this.sentenceMaker.setLayoutParams(lp);
        this.sentenceMaker.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            @Override
            public void onQuestionShown(Question questionModel) {
                quizView.setNextVisibility(View.INVISIBLE);
                quizView.setVerifyVisibility(View.INVISIBLE);

                if(questionModel != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            checkAfterDelay(questionModel);
                    }, 750);
                }
            }

            private void checkAfterDelay(Question questionModel) {
                SentenceQuestion model = (SentenceQuestion)questionModel;
                String word = model.getSentence();

                checkPronunciation(word, false);
            }

            @Override
            public void onAnswerSubmitted(Question questionModel) {
                // Verify is hidden and next shown and enabled, so the user can move on only after
                // an answer has been recorded and its result displayed.
                quizView.setVerifyVisibility(View.INVISIBLE);
                quizView.setNextEnabled(true);
                quizView.setNextVisibility(View.VISIBLE);

                recordAnswer(questionModel);
                sentenceMaker.showResult(questionModel);
            }

            @Override
            public void onAnswerChecked(Question questionModel, boolean result) {
                // Forwards the check result with the sentence; a null question is ignored here,
                // unlike in onAnswerSubmitted.
                if(questionModel != null) {
                    SentenceQuestion model = (SentenceQuestion)questionModel;
                    String word = model.getSentence();

                    checkPronunciation(word, result);
                }
            }

            @Override
            public void onQuestionUnanswered(Question questionModel) {
                // This is the only place verify is shown, so it appears only once the view reports
                // the question as unanswered.
                quizView.setVerifyVisibility(View.VISIBLE);
            }
        });
        this.questionContainer.addView(this.sentenceMaker);


        LinearLayout.LayoutParams lpNav = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpNav.gravity = Gravity.CENTER_HORIZONTAL;
        this.quizView = new NavigationButtonsView(this.context, new NavigationButtonsView.NavigationListener() {
            @Override
            public void onVerify() {
                sentenceMaker.submitAnswer();
            }

            @Override
            public void onNext() {
                // Next is disabled first, so a second tap cannot skip a question;
                // onAnswerSubmitted enables it again.
                quizView.setNextEnabled(false);
                nextQuestion();
            }
        });
        this.quizView.setLayoutParams(lpNav);
        this.controlsRow.addView(this.quizView);

        // we create our question list:
        Locale currentLocale = new Locale(this.fromLanguage);

        // Each entry is a sentence id looked up in both languages. The target-language text goes
        // first into the question, with the source text second, and ids missing in either language
        // are dropped, so the list can be shorter than the input.
        for(String sentenceId : sourceStageNames) {
            // ilk cümleyi yükleyin
            HashedPair hashedPair1 = DatabaseHelper.getSentence(this.context, this.fromLanguage, sentenceId);
            // ilke karşılık gelen cümleyi yükleyiniz
            HashedPair hashedPair2 = DatabaseHelper.getSentence(this.context, this.toLanguage, sentenceId);

            if(!(hashedPair1 == null || hashedPair2 == null)) {
                this.questions.add(new SentenceQuestion(hashedPair2.getTail(), hashedPair1.getTail(), currentLocale));
            }
        }

    }

    /**
     * The index is increased before the bounds check, so passing the last question finishes the
     * stage. Progress is 1-based, so index 0 of 5 reports (1, 5).
     */
    private void nextQuestion() {
        this.questionIndex++;
        if(this.questionIndex >= this.questions.size()) {
            this.finishStage();
        }
        else {
            this.sentenceMaker.setQuestionItem(this.questions.get(this.questionIndex));

            this.reportProgress(this.questionIndex + 1, this.questions.size());
        }
    }

    /**
     * With no usable sentences the stage finishes at once instead of showing an empty question.
     */
    @Override
    public void start() {
        if(this.questions.size() > 0) {
            this.nextQuestion();
        }
        else {
            this.finishStage();
        }
    }
}
