/*
 * Keeps an in-memory list of word lists, read once from the wordLists preference and written back
 * in full after every add, rename, remove or load. Each list is one "id|name" line. The selected
 * list id and the known-words flag are not cached: every getter and setter reads or writes Prefs
 * directly. getInstance creates the single object lazily, without locking.
 */
package com.bratenix.dictionarylibrary.training;

import java.util.ArrayList;

import app.core.Prefs;

/**
 * The user's word lists and the practice choice (the selected list, known or unknown words), kept
 * in Prefs. List 0 holds the app's own training words. A TrainingDB row keeps its list id in
 * correctCount.
 */
public class WordListManager {
    private static WordListManager instance;

    private final ArrayList<WordList> lists = new ArrayList<>();

    public static WordListManager getInstance() {
        if (instance == null) {
            instance = new WordListManager();
        }
        return instance;
    }

    private WordListManager() {
        // Without a saved value, the default string yields one list: id 0, named Basic words.
        parseLists(Prefs.getString("wordLists", "0|Basic words"));
    }

    /**
     * One list a line, "id|name".
     */
    private void parseLists(String savedLists) {
        lists.clear();
        // Each line becomes one WordList, so the number of lines equals the number of lists.
        for (String line : savedLists.split("\n")) {
            lists.add(new WordList(line));
        }
    }

    private void saveLists() {
        Prefs.saveString("wordLists", getSavedLists());
    }

    /**
     * Returns the live list, not a copy. Changes made through it are written to Prefs only when a
     * later add, rename, remove or load calls saveLists.
     */
    public ArrayList<WordList> getLists() {
        return lists;
    }

    /**
     * The stored list, or list 0 when it is gone.
     */
    public WordList getSelectedList() {
        int selectedId = Prefs.getInt("selectedWordListId", 0);
        for (WordList list : lists) {
            if (list.getId() == selectedId) return list;
        }
        // Reached when the stored id matches no list, for example after that list was removed; the
        // first list in stored order is returned.
        return lists.get(0);
    }

    public void setSelectedList(WordList list) {
        Prefs.saveInt("selectedWordListId", list.getId());
    }

    public boolean isMemorizedTest() {
        return Prefs.getBoolean("isMemorizedTest", false);
    }

    public void setMemorizedTest(boolean memorizedTest) {
        Prefs.saveBoolean("isMemorizedTest", memorizedTest);
    }

    /**
     * The new list gets the next id after the highest one.
     */
    public WordList addList(String name) {
        // Starts at 0, so lists 0, 2 and 5 give a new id of 6, and list 0 alone gives 1. Removed
        // ids come back only when the highest one was removed.
        int lastId = 0;
        for (WordList list : lists) {
            lastId = Math.max(lastId, list.getId());
        }
        WordList list = new WordList((lastId + 1) + "|" + name);
        lists.add(list);
        saveLists();
        return list;
    }

    public void renameList(WordList list, String name) {
        // Changes the WordList object every holder shares, so a spinner showing it reads the new
        // name through toString.
        list.name = name;
        saveLists();
    }

    public void removeList(WordList list) {
        // Removal goes by object equality, which WordList does not override. The saved selection
        // is not cleared; getSelectedList falls back if it pointed at this list.
        lists.remove(list);
        saveLists();
    }

    public String getSavedLists() {
        // Puts '\n' only between lines, not after the last one, which is the format parseLists
        // reads back.
        StringBuilder savedLists = new StringBuilder();
        for (WordList list : lists) {
            if (savedLists.length() > 0) savedLists.append('\n');
            savedLists.append(list.getId()).append('|').append(list.getName());
        }
        return savedLists.toString();
    }

    public void loadLists(String savedLists) {
        // Replaces every list from an outside string, then stores the rebuilt form under
        // wordLists.
        parseLists(savedLists);
        saveLists();
    }

    public static class WordList {
        private final int id;
        private String name;

        /**
         * From "id|name".
         */
        public WordList(String line) {
            // Splits at the first '|', so "3|Verbs" gives id 3 and name "Verbs", and a name may
            // itself contain '|'.
            int separator = line.indexOf('|');
            this.id = Integer.parseInt(line.substring(0, separator));
            this.name = line.substring(separator + 1);
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
