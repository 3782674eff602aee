/*
 * Keeps answer statistics for reading, writing, listening and speaking in a lazily created
 * singleton. Each QuestionStats is read from Prefs on first access, with "0|0|0|0" as the default.
 * recordAnswer updates one of them in memory and marks the store modified, and save writes back
 * only the ones that have been loaded. serialize and load exchange all four as a single string
 * joined by '#'.
 */
package com.bratenix.dictionarylibrary.training;

import app.core.Prefs;
import app.core.TextUtils2;

public class QuestionStatsStore {
    private static QuestionStatsStore instance;
    /**
     * Set whenever recordAnswer or load changes the stats. It is static and never cleared here, so
     * clearing it is left to whatever reads it.
     */
    public static boolean statsChanged;
    private QuestionStats readingStats;
    private QuestionStats writingStats;
    private QuestionStats listeningStats;
    private QuestionStats speakingStats;
    /**
     * Gates save so that unchanged stats are not written again.
     */
    private boolean modified = false;

    private QuestionStatsStore() {
    }

    public static QuestionStatsStore getInstance() {
        if (instance == null) {
            instance = new QuestionStatsStore();
        }

        return instance;
    }

    /**
     * Types 1, 2 and 3 select writing, listening and speaking; any other value counts as reading.
     * Every answer adds one to total. A correct answer also extends the streak (4 becomes 5), and
     * a wrong one resets it to 0.
     */
    void recordAnswer(boolean correct, int questionType) {
        QuestionStats stats;
        switch (questionType) {
            case 1:
                stats = getWritingStats();
                break;

            case 2:
                stats = getListeningStats();
                break;

            case 3:
                stats = getSpeakingStats();
                break;

            default:
                stats = getReadingStats();
        }

        stats.setTotal(stats.getTotal() + 1);
        int streak = 0;
        if (correct) {
            stats.setCorrect(stats.getCorrect() + 1);
            streak = stats.getStreak() + 1;
        } else {
            stats.setWrong(stats.getWrong() + 1);
            streak = 0;
        }

        stats.setStreak(streak);
        statsChanged = true;

        modified = true;
    }

    /**
     * Loads all four stats if needed, so the result always has four '#'-separated parts in the
     * order that load expects.
     */
    public String serialize() {
        return getReadingStats().toString() + "#" +
                getWritingStats().toString() + "#" +
                getListeningStats().toString() + "#" +
                getSpeakingStats().toString();
    }

    public QuestionStats getListeningStats() {
        if (listeningStats == null) {
            listeningStats = new QuestionStats(Prefs.getString("totalListeningQuestionCount", "0|0|0|0"));
        }

        return listeningStats;
    }

    public QuestionStats getReadingStats() {
        if (readingStats == null) {
            readingStats = new QuestionStats(Prefs.getString("totalReadingQuestionCount", "0|0|0|0"));
        }

        return readingStats;
    }

    public QuestionStats getSpeakingStats() {
        if (speakingStats == null) {
            speakingStats = new QuestionStats(Prefs.getString("totalSpeakingQuestionCount", "0|0|0|0"));
        }

        return speakingStats;
    }

    public int getTotalAttempts() {
        return getReadingStats().getTotal()
                + getWritingStats().getTotal()
                + getListeningStats().getTotal()
                + getSpeakingStats().getTotal();
    }

    public int getTotalCorrect() {
        return getReadingStats().getCorrect()
                + getWritingStats().getCorrect()
                + getListeningStats().getCorrect()
                + getSpeakingStats().getCorrect();
    }

    public int getTotalWrong() {
        return getReadingStats().getWrong()
                + getWritingStats().getWrong()
                + getListeningStats().getWrong()
                + getSpeakingStats().getWrong();
    }

    public QuestionStats getWritingStats() {
        if (writingStats == null) {
            writingStats = new QuestionStats(Prefs.getString("totalWritingQuestionCount", "0|0|0|0"));
        }

        return writingStats;
    }

    /**
     * Stats that were never accessed stay null, and their Prefs values are left as they are.
     */
    public void save() {
        if (modified) {
            modified = false;
            if (readingStats != null) {
                Prefs.saveString("totalReadingQuestionCount", readingStats.toString());
            }
            if (writingStats != null) {
                Prefs.saveString("totalWritingQuestionCount", writingStats.toString());
            }
            if (listeningStats != null) {
                Prefs.saveString("totalListeningQuestionCount", listeningStats.toString());
            }
            if (speakingStats != null) {
                Prefs.saveString("totalSpeakingQuestionCount", speakingStats.toString());
            }
        }
    }

    /**
     * Input that does not split into exactly four parts is ignored. A valid input replaces all
     * four stats and is saved immediately.
     */
    public void load(String input) {
        String[] parts = TextUtils2.splitByChar(input, '#');
        if (parts.length == 4) {
            readingStats = new QuestionStats(parts[0]);
            writingStats = new QuestionStats(parts[1]);
            listeningStats = new QuestionStats(parts[2]);
            speakingStats = new QuestionStats(parts[3]);

            statsChanged = true;

            modified = true;
            save();
        }
    }
}
