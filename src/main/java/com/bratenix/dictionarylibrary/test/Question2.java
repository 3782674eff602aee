/*
 * Holds one multiple-choice question: the prompt, the correct answer, the other choices and a
 * random slot for the correct answer among them. Its result is worked out on each call from the
 * stored user answer, and its penalty adds to the coin total in BaseTestView.
 */
package com.bratenix.dictionarylibrary.test;

import app.catalog.DatabaseHelper;

public class Question2 implements Question{

    private final String prompt;
    private final String correctAnswer;
    private final String[] choices;
    private final int timeLimit;
    private final int correctIndex;
    private String hint;
    private String userAnswer;
    private int progress;
    private boolean answered = false;
    private int penalty = 0;

    @Override
    public void setPenalty(int penalty)
    {
        // The penalty always includes the choice count; for example, 3 choices and a passed 2 give
        // 5.
        this.penalty = choices.length + penalty;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public AnswerResult getResult()
    {
        // A null or empty answer counts as unanswered; otherwise the exact, case-sensitive match
        // decides Correct or Wrong.
        if(userAnswer == null || userAnswer.isEmpty())
            return AnswerResult.Empty;
        else if(userAnswer.equals(correctAnswer))
            return AnswerResult.Correct;
        else
            return AnswerResult.Wrong;
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public int getPenalty() {
        return penalty;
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
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void markAnswered() {
        this.answered = true;
    }

    @Override
    public int getId() {
        return timeLimit;
    }

    int getCorrectIndex() {
        return correctIndex;
    }

    public String getHint() {
        return hint;
    }

    String[] getChoices() {
        return choices;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setUserAnswer(String ua) {
        this.userAnswer = ua;
    }

    public Question2(String prompt, String correctAnswer, String[] choices, int timeLimit)
    {
        this.prompt = prompt;
        this.correctAnswer = correctAnswer;
        // The slot ranges from 0 to choices.length inclusive; for example, 3 choices give 0 to 3,
        // one slot for each position in a combined list of four.
        this.correctIndex = DatabaseHelper.random.nextInt(choices.length + 1);
        this.choices = choices;
        this.timeLimit = timeLimit;
    }

}
