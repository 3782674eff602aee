/*
 * Callback a game board uses to report each answer with its question and, separately, the end of
 * the round.
 */
package app.listeners;

import com.bratenix.dictionarylibrary.test.Question;

/**
 * Events of a game board: each answer given, and the end of the round.
 */
public interface GridListener {
    void onAnswer(boolean correct, Question question);

    void onComplete();
}
