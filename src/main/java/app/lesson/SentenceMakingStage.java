/*
 * Builds sentence-ordering questions from the sentences stored for each given word in both
 * languages and steps through them one at a time. Next advances through advanceQuestion, which
 * shows the next question and reports progress until the list runs out, then hands over to
 * finishStage.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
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

public class SentenceMakingStage extends PracticeStage {
    private final WordOrderView questionView;
    private final NavigationButtonsView resultPanel;

    public SentenceMakingStage(Activity activity, String[] wordSets, String[] wordBase) {
        super(activity, wordSets);
        // Stage id 8 is what onComplete reports for this stage.
        stageId = 8;
        stageName = Strings.get(context, "makeSent");

        // Question view (fixed to bottom, centered)
        RelativeLayout.LayoutParams lpQuestionView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpQuestionView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpQuestionView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        questionView = new WordOrderView(context, false);
        questionView.setLayoutParams(lpQuestionView);
        questionView.setOnQPActionListener(new QuestionView.QuestionActionListener() {
            public void onQuestionShown(Question question) {
                resultPanel.setNextVisibility(View.INVISIBLE);
                resultPanel.setVerifyVisibility(View.INVISIBLE);
            }
            // Reveals Next, scores the answer through recordAnswer, then shows the result in the
            // word-order view.
            public void onAnswerSubmitted(Question question) {
                resultPanel.setVerifyVisibility(View.INVISIBLE);
                resultPanel.setNextEnabled(true);
                resultPanel.setNextVisibility(View.VISIBLE);
                recordAnswer(question);
                questionView.showResult(question);
            }
            public void onAnswerChecked(Question question, boolean isTrue) {}
            public void onQuestionUnanswered(Question question) {
                resultPanel.setVerifyVisibility(View.VISIBLE);
            }
        });
        questionContainer.addView(questionView);

        // Result panel
        LayoutParams lpResultPanel = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpResultPanel.gravity = Gravity.CENTER_HORIZONTAL;
        resultPanel = new NavigationButtonsView(context, new NavigationButtonsView.NavigationListener() {
            @Override
            public void onVerify() {
                questionView.submitAnswer();
            }
            @Override
            public void onNext() {
                // Next stays disabled until onAnswerSubmitted enables it again for the following
                // question.
                resultPanel.setNextEnabled(false);
                advanceQuestion();
            }
        });
        resultPanel.setLayoutParams(lpResultPanel);
        controlsRow.addView(resultPanel);

        // Prepare questions
        Locale locale = new Locale(fromLanguage);
        for (String word : wordBase) {
            HashedPair sentenceFrom = DatabaseHelper.getSentence(context, fromLanguage, word);
            HashedPair sentenceTo = DatabaseHelper.getSentence(context, toLanguage, word);
            // A word missing a sentence in either language is skipped, so there can be fewer
            // questions than words, down to zero.
            if (sentenceFrom != null && sentenceTo != null) {
                // The target-language sentence is passed first and the source-language sentence
                // second.
                Question question = new SentenceQuestion(sentenceTo.getTail(), sentenceFrom.getTail(), locale);
                questions.add(question);
            }
        }

    }

    private void advanceQuestion() {

        // Pre-increment from -1: the first call shows index 0 and reports 1 of n; once the index
        // reaches n, the stage is finished instead.
        questionIndex++;
        if (questionIndex >= questions.size()) {
            finishStage();
        } else {
            questionView.setQuestionItem(questions.get(questionIndex));
            reportProgress(questionIndex + 1, questions.size());
        }
    }

    @Override
    public void start() {
        // With no questions the stage finishes at once, reporting a score of 0 and showing no
        // results.
        if (questions.size() > 0)
            advanceQuestion();
        else
            finishStage();
    }


}
