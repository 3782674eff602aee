/*
 * Three-valued outcome of checking an answer, returned by Question.getResult.
 */
package com.bratenix.dictionarylibrary.test;

/**
 * State of an answered question; Empty when no answer was given.
 */
public enum AnswerResult {
    Correct, Wrong, Empty
}
