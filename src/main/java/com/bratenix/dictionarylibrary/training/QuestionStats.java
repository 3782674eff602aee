/*
 * Holds four answer counters for one skill and converts them to and from a pipe-separated string.
 * toString writes fields in the same order the string constructor reads them, so a value survives
 * a save and reload.
 */
package com.bratenix.dictionarylibrary.training;

import app.core.TextUtils2;

/**
 * Answer counts of one question type: asked, correct, wrong and the current streak of correct
 * answers, stored as "total|correct|wrong|streak".
 */
public class QuestionStats {
    private int total;
    private int correct;
    private int wrong;
    private int streak;

    /**
     * All counts start at zero, the state used for a skill with no record.
     */
    public QuestionStats() {
    }

    /**
     * Parts are read in order total, correct, wrong, streak; "5|3|2|1" gives total 5, correct 3,
     * wrong 2, streak 1. A part that is not a number throws NumberFormatException from
     * Integer.parseInt.
     */
    public QuestionStats(String counts) {
        String[] parts = TextUtils2.splitByChar(counts, '|');
        total = Integer.parseInt(parts[0]);
        correct = Integer.parseInt(parts[1]);
        wrong = Integer.parseInt(parts[2]);
        streak = Integer.parseInt(parts[3]);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public int getStreak() {
        return streak;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    @Override
    public String toString() {
        return total + "|" + correct + "|" + wrong + "|" + streak;
    }
}
