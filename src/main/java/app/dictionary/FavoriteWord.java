/*
 * Carries one saved word between the history and favourites stores and the list that shows them.
 * fromItem builds one from a catalogue item, the stores fill id and the other fields from their
 * rows, and deleted tells the list that a removal took effect.
 */
package app.dictionary;

import app.catalog.CatalogItem;

/**
 * A saved word: the word in its from-language and its meaning in the to-language. sourceId -1
 * marks a row of FavoritesDb, any other value a row of HistoryDb.
 */
public class FavoriteWord {
    /**
     * The row id in its store, used by update and remove to find the row.
     */
    private int id;
    private int sourceId;
    /**
     * The language fields hold language codes, not names.
     */
    private String word, meaning, fromLanguage, toLanguage;
    /**
     * Set once the row has been removed from its store.
     */
    public boolean deleted;

    /**
     * The label with its short translation, in the item's direction.
     */
    public static FavoriteWord fromItem(CatalogItem item) {
        // id and sourceId stay 0, so a new word counts as a history row until sourceId is changed.
        FavoriteWord fav = new FavoriteWord();
        fav.setWord(item.getLabel());
        fav.setMeaning(item.getExtra());
        fav.setFromLanguage(item.getSource().getCode());
        fav.setToLanguage(item.getAltSource().getCode());
        return fav;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }
}
