/*
 * Holds a word-ordering question. The constructor splits the sentence on spaces, strips
 * punctuation from each token, lowercases it with the given locale, and joins the words with
 * single spaces to form the expected answer. The word array feeds the chip bank, and getResult
 * compares the user's assembled string with that answer exactly.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import com.bratenix.dictionarylibrary.test.AnswerResult;
import com.bratenix.dictionarylibrary.test.Question;

import java.util.ArrayList;
import java.util.Locale;

import app.core.TextUtils2;

public class SentenceQuestion implements Question {

    private final String prompt;

    private final String sentence;

    private final String[] words;

    private final String correctAnswer;

    private String userAnswer;

    private int position;

    private final int maxSize;

    private boolean answered = false;

    private int hintLevel = 0;

    @Override
    public void setPenalty(int hintLevel) {
        this.hintLevel = hintLevel;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }

    @Override
    public int getProgress() {
        return position;
    }

    @Override
    public AnswerResult getResult() {

        // A null or empty answer is reported as Empty, not Wrong.
        if(userAnswer == null || userAnswer.isEmpty())
            return AnswerResult.Empty;

        // This is an exact, case-sensitive match. Answers built from the chip words joined by
        // single spaces take the same form as correctAnswer.
        return userAnswer.equals(correctAnswer) ? AnswerResult.Correct : AnswerResult.Wrong;
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public int getPenalty() { return hintLevel; }

    @Override
    public String getCorrectAnswer() { return correctAnswer; }

    @Override
    public String getUserAnswer() { return userAnswer; }

    @Override
    public void setProgress(int position) {
        this.position = position;
    }

    @Override
    public void markAnswered() {
        this.answered = true;
    }

    @Override
    public int getId() {
        // Returns maxSize, which the constructor always sets to -1.
        return maxSize;
    }

    public String getSentence() {
        return sentence;
    }



    /**
     * Package-private. Returns the lowercased, punctuation-trimmed words that WordOrderView turns
     * into chips.
     */
    String[] getWords(){
        return this.words;
    }

    public void setUserAnswer(String answer)
    {
        this.userAnswer = answer;
    }

    public SentenceQuestion(String prompt, String sentence, Locale locale)
    {
        this.prompt = prompt;
        this.sentence = sentence;

        String[] init_words = TextUtils2.splitByChar(sentence,' ');

        ArrayList<String> sentence_words = new ArrayList<>();

        for(String str: init_words)
        {
            String trimmedWord = TextUtils2.trimChars(str, TextUtils2.PUNCTUATION_CHARS);

            // Tokens that trimming leaves empty, such as a token made only of punctuation, are
            // dropped and never become chips.
            if(trimmedWord.length() > 0)
                sentence_words.add(trimmedWord.toLowerCase(locale));
        }

        this.words = sentence_words.toArray(new String[0]);

        StringBuilder answerBuilder = new StringBuilder();

        // Example: the words she and runs give "she runs", with single spaces and no trailing
        // space.
        for(int wi = 0; wi < this.words.length; wi++)
        {
            answerBuilder.append(this.words[wi]);

            if(wi < this.words.length - 1)
                answerBuilder.append(" ");
        }

        this.correctAnswer = answerBuilder.toString();

        maxSize = -1;
    }
}
