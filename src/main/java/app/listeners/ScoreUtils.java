package app.listeners;

import app.core.Prefs;

public abstract class ScoreUtils {

    private static int cachedLifeTimeScore = -1;

    public static void addLifeTimeScore(int lifeTimeScore){
        // Reads through the cache so the stored total is loaded before adding.
        Prefs.saveInt("mUserLifeTimeScoreKey", cachedLifeTimeScore = getLifeTimeScore()+lifeTimeScore);
    }

    /**
     * Calculates score for a card based on elapsed time, successes and waits
     * @param unit divisor applied to elapsedTime
     * @return score
     */
    public static int calculateScore(int unit, int successes, int waits, int elapsedTime) {
        // The bonus is capped between -5 and 5. Example: skill 5, unit 1000, 12000 ms gives
        // 35-25-12 = -2, so each success scores 8.
        int blockCount = elapsedTime / unit;
        int elapsedTimeBonus = Math.max(-5, 35 - (Prefs.getUserLevel() * 5) - blockCount);
        elapsedTimeBonus = Math.min(elapsedTimeBonus, 5);

        int score = (successes * (10 + elapsedTimeBonus))
                + (waits * -10);

        return score;
    }

    /**
     * Calculates bonus for a card based on elapsed time, successes and waits; never negative
     * @param unit divisor applied to elapsedTime
     * @return bonus
     */
    public static int calculateBonus(int unit, int successes, int waits, int elapsedTime) {
        int blockCount = elapsedTime / unit;
        int elapsedTimeBonus = Math.max(-5, 35 - (Prefs.getUserLevel() * 5) - blockCount);
        elapsedTimeBonus = Math.min(elapsedTimeBonus, 5);

        // Uses the same clamped bonus as calculateScore; negative results become 0.
        int score = (successes - waits) * elapsedTimeBonus;

        return Math.max(score,0);
    }

    public static int calculateAnswerScore(int elapsedTime, boolean success) {
        // A success earns 10 plus one point per 5 time units; a failure is always -10.
        return (success)? (10 + (elapsedTime / 5)) : -10;
    }

    public static int getLifeTimeScore() {
        // -1 marks "not loaded", so a stored total of -1 is reread each call.
        if(cachedLifeTimeScore == -1)
            cachedLifeTimeScore = Prefs.getInt("mUserLifeTimeScoreKey", 0);
        return cachedLifeTimeScore;
    }

}
