/*
 * Plain holder mirroring one trainingItems row, whose fields TrainingDbHelper fills from the
 * cursor and reads back when writing, plus an asked flag that lives only in memory.
 */
package com.bratenix.dictionarylibrary.training;

public class TrainingItem {

    private int id;
    /**
     * Starts false and is only set by markAsked, with no way to clear it; TrainingDbHelper neither
     * stores nor restores it, so items fresh from the database always report not asked.
     */
    private boolean asked = false;

    private int askingCount;
    private int correctCount;

    private String word1;
    private String word2;

    private String langCode1;
    private String langCode2;

    private boolean memorized;
    private boolean hasBookmark;

    public int getId() {
        return id;
    }

    public boolean isAsked() {
        return asked;
    }

    public String getLangCode1() {
        return langCode1;
    }

    public String getLangCode2() {
        return langCode2;
    }

    public int getAskingCount() {
        return askingCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public String getWord1() {
        return word1;
    }

    public String getWord2() {
        return word2;
    }

    public boolean hasBookmark() {
        return hasBookmark;
    }

    public boolean isMemorized() {
        return memorized;
    }

    public void setHasBookmark(boolean hasBookmark) {
        this.hasBookmark = hasBookmark;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void markAsked() {
        asked = true;
    }

    public void setMemorized(boolean memorized) {
        this.memorized = memorized;
    }

    public void setLangCode1(String langCode1) {
        this.langCode1 = langCode1;
    }

    public void setLangCode2(String langCode2) {
        this.langCode2 = langCode2;
    }

    public void setAskingCount(int askingCount) {
        this.askingCount = askingCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setWord1(String word1) {
        this.word1 = word1;
    }

    public void setWord2(String word2) {
        this.word2 = word2;
    }
}
