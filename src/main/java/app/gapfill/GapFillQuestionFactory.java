/*
 * Turns one stored sentence into a multiple-choice question. create loads the sentence and
 * collects its words of three or more letters together with their start offsets. It blanks one of
 * them at random, draws wrong choices from random training items and attaches the translated
 * sentence as a hint. Nothing is kept between calls; each call reads the database again.
 */
package app.gapfill;

import android.content.Context;

import com.bratenix.dictionarylibrary.test.Question2;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

import app.catalog.DatabaseHelper;
import app.catalog.HashedPair;
import app.core.TextUtils2;

/**
 * Builds gap-filling questions: one word of a sentence becomes "_____", the word is the answer,
 * words of the training list are the wrong choices and the translated sentence is the hint.
 */
public class GapFillQuestionFactory {
    private final Context context;
    private final String fromLanguage, toLanguage;
    private final int choiceCount;

    /**
     * Sentences are read in fromLanguage and their translations in toLanguage; choiceCount is the
     * number of wrong choices per question.
     */
    public GapFillQuestionFactory(Context context, String fromLanguage, String toLanguage, int choiceCount) {
        this.context = context;
        this.fromLanguage = fromLanguage;
        this.toLanguage = toLanguage;
        this.choiceCount = choiceCount;
    }

    /**
     * Returns null when the sentence is missing or has no word of three or more letters.
     */
    public Question2 create(String sentenceId) {
        HashedPair sentence = DatabaseHelper.getSentence(context, fromLanguage, sentenceId);
        if (sentence == null) return null;
        String text = sentence.getTail();

        // Words are the sentence split on spaces with punctuation trimmed from their ends; starts
        // keeps where each word begins in the sentence.
        ArrayList<String> words = new ArrayList<>();
        ArrayList<Integer> starts = new ArrayList<>();
        // offset is where the current token starts in text; adding the token length plus one steps
        // over the single separating space. Example: in "Hi, the cat." the token "Hi," is skipped
        // (trimmed to 2 letters), "the" starts at 4 and "cat." starts at 8.
        int offset = 0;
        for (String token : TextUtils2.splitByChar(text, ' ')) {
            String word = TextUtils2.trimChars(token, TextUtils2.PUNCTUATION_CHARS);
            if (word.length() >= 3) {
                words.add(word);
                // indexOf finds the trimmed word inside its token, so leading punctuation such as
                // a quote mark shifts the start right by its length.
                starts.add(offset + token.indexOf(word));
            }
            offset += token.length() + 1;
        }
        if (words.isEmpty()) return null;

        int pick = DatabaseHelper.random.nextInt(words.size());
        String answer = words.get(pick);
        // Example: text "the cat sat" with pick "cat" at index 4 gives the prompt "the _____ sat".
        int index = starts.get(pick);
        // QuestionView2 puts the answer back in place of the blank.
        String prompt = text.substring(0, index) + "_____" + text.substring(index + answer.length());

        ArrayList<String> choices = new ArrayList<>();
        // Twice choiceCount items are fetched, so that items equal to the answer or repeated can
        // be dropped and enough may still remain; if too few are left, choices stays shorter than
        // choiceCount.
        for (TrainingItem item : TrainingDbHelper.getInstance(context).getRandomItems(choiceCount * 2)) {
            // The side of the item in fromLanguage is taken, so the wrong choices are in the same
            // language as the blanked word.
            String word = fromLanguage.equals(item.getLangCode1()) ? item.getWord1() : item.getWord2();
            if (choices.size() < choiceCount && !word.equalsIgnoreCase(answer) && !choices.contains(word))
                choices.add(word);
        }

        // toArray into an array of length choiceCount leaves null in any slot not filled when
        // fewer choices were found; -1 means the question has no training item.
        Question2 question = new Question2(prompt, answer, choices.toArray(new String[choiceCount]), -1);
        HashedPair translation = DatabaseHelper.getSentence(context, toLanguage, sentenceId);
        // If the translation is missing, the question simply has no hint.
        if (translation != null) question.setHint(translation.getTail());
        return question;
    }
}
