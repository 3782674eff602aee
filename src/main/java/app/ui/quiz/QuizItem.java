/*
 * One spoken quiz question. It holds the prompt, its translation and an id, and grades recognized
 * speech against the prompt. The prompt and each answer are lowercased in the primary language's
 * locale, double spaces are replaced once, punctuation is trimmed and, for English, contractions
 * are expanded. An answer is correct if it equals or contains the expected text. The result is
 * cached once computed, and a correct answer replaces the stored user answer with the prompt.
 */
package app.ui.quiz;

import app.base.AdScaffold;
import app.core.TextUtils2;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;

import java.util.ArrayList;
import java.util.Locale;

public class QuizItem implements Question {
    private boolean answered = false;
    private String userAnswer;
    private final Locale locale;
    /**
     * Computed once. It is the expected text, and getCorrectAnswer returns it.
     */
    private final String normalizedPrompt;
    private AnswerResult result;
    private int score;
    private final int level;
    private final String prompt;
    private final String translation;
    private int waitSeconds = 0;

    public QuizItem(String prompt, String translation, int level) {
        this.prompt = prompt;
        this.translation = translation;
        this.level = level;
        Locale locale = AdScaffold.getAdConfig().getPrimaryLanguage().getLocale();
        this.locale = locale;
        // replace("  ", " ") makes one pass over non-overlapping pairs, so three spaces become
        // two: "a   b" gives "a  b".
        this.normalizedPrompt = app.core.TextUtils2.trimChars(prompt.replace("  ", " ").toLowerCase(locale), TextUtils2.PUNCTUATION_CHARS);
    }

    private String normalizeEnglish(String str) {
        if (!"en".equals(this.locale.getLanguage())) {
            return str;
        }
        return str.replace("n't", " not").replace("'s", " is").replace("'m", " am").replace("'ll", " will").replace("'d", " would").replace("'re", " are");
    }

    @Override
    public String getPrompt() {
        return this.prompt;
    }

    @Override
    public int getProgress() {
        return this.score;
    }

    public String getTranslation() {
        return this.translation;
    }

    @Override
    public String getUserAnswer() {
        return this.userAnswer;
    }

    @Override
    public boolean isAnswered() {
        return this.answered;
    }

    @Override
    public void markAnswered() {
        this.answered = true;
    }

    @Override
    public void setProgress(int score) {
        this.score = score;
    }

    @Override
    public void setPenalty(int seconds) {
        // The stored penalty is the given seconds plus 5, for example 10 gives 15.
        this.waitSeconds = seconds + 5;
    }

    @Override
    public int getId() {
        return this.level;
    }

    @Override
    public AnswerResult getResult() {
        // A null answer yields Empty without caching. Otherwise the first call grades the answer
        // and caches the result for later calls.
        String answer = this.userAnswer;
        if (answer == null) {
            return AnswerResult.Empty;
        }
        if (this.result == null) {
            checkAnswer(answer);
        }
        return this.result;
    }

    @Override
    public int getPenalty() {
        return this.waitSeconds;
    }

    @Override
    public String getCorrectAnswer() {
        return this.normalizedPrompt;
    }

    private boolean checkAnswer(String str) {
        String answer = app.core.TextUtils2.trimChars(normalizeEnglish(str.replace("  ", " ").toLowerCase(this.locale)), TextUtils2.PUNCTUATION_CHARS);
        String expected = normalizeEnglish(this.normalizedPrompt);
        // Containment also accepts extra words: expected "good morning" and answer "say good
        // morning" is Correct.
        if (expected.equals(answer) || answer.contains(expected)) {
            this.result = AnswerResult.Correct;
            this.userAnswer = this.prompt;
        } else {
            this.result = AnswerResult.Wrong;
        }
        if (this.result == AnswerResult.Correct) {
            return true;
        }
        return false;
    }

    /**
     * The first candidate is kept as the user answer. Candidates are graded in order until one is
     * correct, so result ends as Correct or as the last Wrong. An empty list leaves both the
     * answer and the result unchanged.
     */
    public void submitAnswers(ArrayList arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (i == 0) {
                this.userAnswer = (String) arrayList.get(i);
            }
            if (checkAnswer((String) arrayList.get(i))) {
                return;
            }
        }
    }
}
