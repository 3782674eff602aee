/*
 * Holds one fill-in-the-letters question. The constructor picks which letters of the word to hide.
 * fill rebuilds the word from the letters typed so far, and getResult compares the stored user
 * answer with the word to give Empty, Correct or Wrong. The hidden mask is fixed at construction
 * and read only by fill. missingCount tells the caller how many letters make a full answer and
 * also feeds setPenalty. Progress, penalty and the answered flag are plain state that the caller
 * sets and reads back.
 */
package app.filling;

import app.catalog.DatabaseHelper;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;

/**
 * Word with some of its letters hidden; the user types the hidden letters in order and the word
 * filled with them is the answer.
 */
public class WordQuestion implements Question {

    private final String correctAnswer;
    private final String prompt;
    private final int id;
    /**
     * true at the positions of the hidden letters; about half of the letters, at least one.
     */
    private final boolean[] hidden;
    private final int missingCount;
    private String userAnswer;
    private int progress;
    private int penalty = 0;
    private boolean answered = false;

    /**
     * correctAnswer is the word to fill, already lower-cased; prompt is its translation, shown as
     * the clue. id is the TrainingItem id, -1 for none.
     */
    public WordQuestion(String correctAnswer, String prompt, int id) {
        this.correctAnswer = correctAnswer;
        this.prompt = prompt;
        this.id = id;

        // hidden has one entry per char of the word, so its indexes line up with correctAnswer;
        // letters counts only the chars that are allowed to be hidden.
        hidden = new boolean[correctAnswer.length()];
        int letters = 0;
        for (int i = 0; i < hidden.length; i++) {
            if (Character.isLetter(correctAnswer.charAt(i))) letters++;
        }
        // Only letters are hidden, so spaces, hyphens and apostrophes stay visible.
        int count = letters == 0 ? 0 : Math.max(1, letters / 2);
        // Example: "house" has 5 letters, so count is 5 / 2 = 2. A one-letter word gives max(1, 0)
        // = 1. A word with no letters gets 0, so the loop below is never entered.
        int hiddenCount = 0;
        // Random positions are drawn until count distinct letter positions are marked. Draws that
        // land on a non-letter or an already hidden place are dropped. The loop can finish because
        // count is never more than the number of letters.
        while (hiddenCount < count) {
            int i = DatabaseHelper.random.nextInt(hidden.length);
            if (!hidden[i] && Character.isLetter(correctAnswer.charAt(i))) {
                hidden[i] = true;
                hiddenCount++;
            }
        }
        // Always equal to count once the loop ends; it is the number of letters a complete answer
        // must supply.
        missingCount = hiddenCount;
    }

    /**
     * The word with the typed letters put into the hidden places in order; places not typed yet
     * show '_'. For "house" with o and s hidden, "os" gives "house" and "o" gives "hou_e".
     */
    public String fill(String letters) {
        StringBuilder sb = new StringBuilder();
        // next moves through the typed letters only at hidden positions, so typed letters beyond
        // missingCount are ignored; a null letters argument throws on length().
        int next = 0;
        for (int i = 0; i < hidden.length; i++) {
            if (!hidden[i]) sb.append(correctAnswer.charAt(i));
            else if (next < letters.length()) sb.append(letters.charAt(next++));
            else sb.append('_');
        }
        return sb.toString();
    }

    public int getMissingCount() {
        return missingCount;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public String getCorrectAnswer() {
        return correctAnswer;
    }

    @Override
    public String getUserAnswer() {
        return userAnswer;
    }

    @Override
    public AnswerResult getResult() {
        // Nothing typed counts as Empty, not Wrong.
        if (userAnswer == null || userAnswer.isEmpty())
            return AnswerResult.Empty;
        // Uses equals, so case matters, and the user answer must be the whole filled word as fill
        // returns it, not just the typed letters.
        return userAnswer.equals(correctAnswer) ? AnswerResult.Correct : AnswerResult.Wrong;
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
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int getPenalty() {
        return penalty;
    }

    /**
     * The stored value is the number of hidden letters plus the argument, as Question2 adds its
     * choice count.
     */
    @Override
    public void setPenalty(int penalty) {
        // Example: with 2 hidden letters, setPenalty(3) stores 5. A second call replaces the value
        // rather than adding to it.
        this.penalty = missingCount + penalty;
    }
}
