/*
 * Holds one phrase row as plain mutable fields with getters and setters. Nothing is checked: any
 * value, null text included, is stored as given, and hidden is the one public field that list code
 * sets directly.
 */
package app.phrase.edit;

/**
 * One row of PhrasesDB's phrasesItems: a phrase (sentence1, in langCode1) and its translation
 * (sentence2, in langCode2), its category and the user's marks.
 */
public class PhraseItem {

    /**
     * Set on a card that left the shown list (deleted, or no longer matching the filter).
     */
    public boolean hidden;

    /**
     * The row's id, 0 until set.
     */
    private int id;
    /**
     * The texts and language codes stay null until their setters run.
     */
    private String sentence1;
    private String sentence2;
    private String langCode1;
    private String langCode2;
    /**
     * A category a phrase can be put in, so not the -1 "all" entry that CategorySpinner offers
     * only for filtering.
     */
    private int categoryId;
    /**
     * The three user marks; each is false until a setter changes it, since boolean fields start
     * false.
     */
    private boolean hasBookmark;
    private boolean byUser;
    private boolean known;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSentence1() {
        return sentence1;
    }

    public void setSentence1(String sentence1) {
        this.sentence1 = sentence1;
    }

    public String getSentence2() {
        return sentence2;
    }

    public void setSentence2(String sentence2) {
        this.sentence2 = sentence2;
    }

    public String getLangCode1() {
        return langCode1;
    }

    public void setLangCode1(String langCode1) {
        this.langCode1 = langCode1;
    }

    public String getLangCode2() {
        return langCode2;
    }

    public void setLangCode2(String langCode2) {
        this.langCode2 = langCode2;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean hasBookmark() {
        return hasBookmark;
    }

    public void setHasBookmark(boolean hasBookmark) {
        this.hasBookmark = hasBookmark;
    }

    public boolean isByUser() {
        return byUser;
    }

    public void setByUser(boolean byUser) {
        this.byUser = byUser;
    }

    public boolean isKnown() {
        return known;
    }

    public void setKnown(boolean known) {
        this.known = known;
    }
}
