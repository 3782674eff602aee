/*
 * Holds one game word as a Question whose result is set from outside rather than computed. The
 * game stores the typed answer and its AnswerResult, and the entry only reports them back. The
 * progress methods carry the skill type, and the penalty methods keep a running total of points.
 */
package app.listeners;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;

/**
 * One word pair of a game: the prompt, its answer, the TrainingItem id (-1 for none) and the skill
 * type recorded for it. The game sets the answer and its result itself.
 */
public class WordEntry implements Question {
    private final String prompt;
    private final String answer;
    private final int id;
    private int type;
    private int points;
    private String userAnswer;
    /**
     * Starts as Empty, so a word not yet played reports no answer rather than a wrong one.
     */
    private AnswerResult result = AnswerResult.Empty;
    private boolean answered = false;

    public WordEntry(String prompt, String answer, int id, int type) {
        this.prompt = prompt;
        this.answer = answer;
        this.id = id;
        this.type = type;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public String getCorrectAnswer() {
        return answer;
    }

    @Override
    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    @Override
    public AnswerResult getResult() {
        return result;
    }

    public void setAnswerResult(AnswerResult result) {
        this.result = result;
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public void markAnswered() {
        answered = true;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getProgress() {
        // getProgress and setProgress read and write the skill type given to the constructor.
        return type;
    }

    @Override
    public void setProgress(int type) {
        this.type = type;
    }

    @Override
    public int getPenalty() {
        return points;
    }

    /**
     * Adds to the points: the game's points for the word and the bonus RecordDatabase gives when
     * the word becomes learned.
     */
    @Override
    public void setPenalty(int points) {
        // Example: setPenalty(3) followed by setPenalty(2) makes getPenalty return 5.
        this.points += points;
    }
}
