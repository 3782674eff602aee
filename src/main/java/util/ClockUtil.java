/*
 * Wraps a count of whole seconds and formats it by replacing the mm and ss tokens of a pattern.
 */
package util;

/**
 * A time in whole seconds: an elapsed time (TimerView, test results), or the wall clock from now().
 */
public class ClockUtil {
    private final long seconds;

    private ClockUtil(long seconds) {
        this.seconds = seconds;
    }

    public static ClockUtil now() {
        return new ClockUtil(System.currentTimeMillis() / 1000);
    }

    public static ClockUtil of(long seconds) {
        return new ClockUtil(seconds);
    }

    public long toSeconds() {
        return seconds;
    }

    /**
     * Fills "mm" with the whole minutes and "ss" with the seconds left over, two digits each:
     * 125 seconds as "mm:ss" gives "02:05".
     */
    public String format(String pattern) {
        // Minutes are not wrapped into hours: 3725 seconds gives "62:05", and minute values of 100
        // or more keep all their digits.
        return pattern.replace("mm", twoDigits(seconds / 60)).replace("ss", twoDigits(seconds % 60));
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    @Override
    public String toString() {
        return format("mm:ss");
    }
}
