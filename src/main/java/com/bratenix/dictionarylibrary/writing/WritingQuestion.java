/*
 * A typed-answer question. It stores the prompt, the expected answer, the item id and the locale
 * used for lower-casing, and getResult compares the user's text with the answer after both pass
 * through normalize. QuestionFactory uses a single language code to decide which word of a
 * TrainingItem or lesson stage is the prompt and which is the answer. Progress and penalty are
 * plain fields the test views set after creation.
 */
package com.bratenix.dictionarylibrary.writing;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.Locale;

import app.core.TextUtils2;
import app.lesson.StageInfo;

/**
 * Question answered by typing a word; case, doubled spaces and punctuation at the ends are
 * ignored when the answer is checked.
 */
public class WritingQuestion implements Question {

    private final String prompt;
    private final String correctAnswer;
    private final int id;
    private final Locale locale;
    /**
     * Null until setUserAnswer runs; getResult treats null as Empty.
     */
    private String userAnswer;
    private int progress;
    /**
     * Stays 0 until setPenalty runs.
     */
    private int penalty = 0;
    private boolean answered = false;

    /**
     * Builds writing questions whose answers are in the language langCode.
     */
    public static class QuestionFactory {
        private final String langCode;

        public QuestionFactory(String langCode) {
            this.langCode = langCode;
        }

        /**
         * The lesson word is the answer and its translation the prompt; an empty word gives null.
         */
        public WritingQuestion createFromWord(StageInfo info, int itemId) {
            // A null or empty stage id leaves no word to write, so callers must handle a null
            // result.
            if (info.getStageId() == null || info.getStageId().isEmpty()) return null;
            return new WritingQuestion(info.getAltId(), info.getStageId(), itemId, new Locale(langCode));
        }

        /**
         * The item's word in langCode is the answer, its other word the prompt.
         */
        public WritingQuestion createFromItem(TrainingItem item) {
            // If the item's first language is langCode, word2 is the prompt and word1 the answer.
            // Any other code falls to the second branch, where word1 is the prompt and word2 the
            // answer.
            if (langCode.equals(item.getLangCode1()))
                return new WritingQuestion(item.getWord2(), item.getWord1(), item.getId(), new Locale(langCode));
            return new WritingQuestion(item.getWord1(), item.getWord2(), item.getId(), new Locale(langCode));
        }
    }

    public WritingQuestion(String prompt, String correctAnswer, int id, Locale locale) {
        this.prompt = prompt;
        this.correctAnswer = correctAnswer;
        this.id = id;
        this.locale = locale;
    }

    private String normalize(String str) {
        // Trims, turns each double space into one in a single pass (four spaces become two),
        // lower-cases by locale, then strips punctuation from both ends. " Hello  There " gives
        // "hello there".
        return TextUtils2.trimChars(str.trim().replace("  ", " ").toLowerCase(locale), TextUtils2.PUNCTUATION_CHARS);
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
        // Null or blank input returns Empty before normalize runs, so normalize never receives a
        // null answer.
        if (userAnswer == null || userAnswer.trim().isEmpty())
            return AnswerResult.Empty;
        // Both sides go through normalize, so a stored answer with capitals or doubled spaces
        // still matches the same typed word.
        return normalize(userAnswer).equals(normalize(correctAnswer)) ? AnswerResult.Correct : AnswerResult.Wrong;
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
     * The stored value is the length of the answer plus the argument, as Question2 adds its choice
     * count.
     */
    @Override
    public void setPenalty(int penalty) {
        // For a 5-letter answer, setPenalty(3) stores 8. Calling it again starts over from the
        // length rather than adding to the old value.
        this.penalty = correctAnswer.length() + penalty;
    }
}
