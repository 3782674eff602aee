/*
 * Holds one true/false card as three mutable fields. match is false until set, and nothing checks
 * that it agrees with the translation.
 */
package app.quiz2;

/**
 * A true/false card: a word and a translation, which is its own (match) or another word's.
 */
class QuizItem {
    private String word;
    private String translation;
    private boolean match;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}
