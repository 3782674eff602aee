/*
 * Holds the drawable ids of the two language flags used by AdConfig.
 */
package app.config;

public abstract class FlagIds {
    public static int azerbaijaniFlag = R.drawable.flag_az;
    public static int englishFlag = R.drawable.flag_en;
}
