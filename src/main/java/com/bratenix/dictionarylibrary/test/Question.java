/*
 * Contract every question kind keeps for the test views: prompt, expected and given answer text, a
 * checked result, an answered flag with no unset method, and the skill and score values set after
 * creation.
 */
package com.bratenix.dictionarylibrary.test;

/**
 * One question of a test, a game or a lesson stage.
 * getId is the TrainingItem id (-1 for none), getProgress the skill type stored in the
 * records (0 reading, 1 writing, 2 listening, 3 speaking) and getPenalty the score the
 * question adds to coins.
 */
public interface Question {
    String getPrompt();

    String getCorrectAnswer();

    String getUserAnswer();

    AnswerResult getResult();

    boolean isAnswered();

    void markAnswered();

    int getId();

    int getProgress();

    void setProgress(int progress);

    int getPenalty();

    void setPenalty(int penalty);
}
