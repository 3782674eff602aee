/*
 * Stores one finished test's counts, points, time and level, and formats them for the summary
 * dialog. The static helpers show that dialog. Unless reverse questions are active, a loading
 * overlay shows for one second, then an interstitial is requested, and the dialog appears only if
 * the interstitial callback reports it was shown. The choice made in the dialog reaches a
 * ResultCallback as an index. Test titles are built once and cached in a static array whose
 * positions are the test type numbers.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.base.AdScaffold;
import app.core.Prefs;
import app.core.Strings;
import app.dialog.LoadingOverlay;
import app.dialog.MessageDialog;
import app.icons.Icon;
import util.ClockUtil;

// holds everything about a finished test. this record gets saved in
// ResultStore and shown in history and results screens.
public class TestResult {
    private int type;
    private int questionCount;
    private int rightCount;
    private int wrongCount;
    private int level;
    private int points;
    private int time;

    /**
     * Filled on the first call; later calls ignore their Context, so the titles keep the strings
     * resolved then.
     */
    private static String[] testTitles;

    /**
     * Lets a record be built empty and filled through the setters.
     */
    public TestResult()
    {
    }

    private static void finishDialog(LoadingOverlay loading, MessageDialog dialog, View container, boolean adShown)
    {
        // The overlay is removed whether or not the ad was shown; the dialog appears only when
        // adShown is true.
        loading.dismiss();
        if (adShown) {
            dialog.show(container);
        }
    }

    private static void reportChoice(ResultCallback callback, MessageDialog.Result result)
    {
        // cancel (refresh) reports 1, anything else 0
        callback.onResult(result == MessageDialog.Result.CANCEL ? 1 : 0);
    }

    private static void showDelayedDialog(Activity activity, LoadingOverlay loading, MessageDialog dialog, View container)
    {
        AdScaffold.showInterstitial(activity, shown -> finishDialog(loading, dialog, container, shown));
    }

    public static void showResultDialog(Activity activity, String msg, View container, ResultCallback callback)
    {
        Context appContext = activity.getApplicationContext();
        MessageDialog messageDialog = new MessageDialog(appContext);
        // Not dismissible, so the dialog stays until one of its two buttons is pressed.
        messageDialog.setDismissible(false);
        messageDialog.setCancelIcon(Icon.Refresh);
        messageDialog.setCancelText(Strings.get(appContext, "refresh"));
        messageDialog.setOkIcon(Icon.ListBullet);
        messageDialog.setOkText(Strings.get(appContext, "testRes"));
        messageDialog.setTitle(Strings.get(appContext, "testRes"));
        messageDialog.setMessage(msg);
        messageDialog.setListener(result -> reportChoice(callback, result));

        // With reverse questions active, the dialog shows at once and skips the overlay and the
        // interstitial.
        if (Prefs.isReverseQuestionActive()) {
            messageDialog.show(container);
        } else {
            LoadingOverlay loader = new LoadingOverlay(appContext);
            loader.show(container);
            Handler handler = new Handler(Looper.getMainLooper());
            // The one-second delay runs on the main looper, so the interstitial and dialog calls
            // happen on the UI thread.
            handler.postDelayed(() -> showDelayedDialog(activity, loader, messageDialog, container), 1000);
        }
    }

    /**
     * The argument order differs from the field order: level is the last argument.
     */
    public TestResult(int type, int questionCount, int rightCount, int wrongCount, int points, int time, int level) {
        this.type = type;
        this.questionCount = questionCount;
        this.rightCount = rightCount;
        this.wrongCount = wrongCount;
        this.points = points;
        this.time = time;
        this.level = level;
    }

    public static String[] getTestTitles(Context c)
    {
        if (testTitles == null)
        {
            // Order matters because the index is the test type; for example, 4 selects listTest,
            // used by the spoken choice test.
            testTitles = new String[]{
                    Strings.get(c, "title_activity_test"),
                    Strings.get(c, "title_activity_dual_game"),
                    Strings.get(c, "title_activity_writing_test"),
                    Strings.get(c, "tof"),
                    Strings.get(c, "listTest"),
                    Strings.get(c, "listWri"),
                    Strings.get(c, "matcGame"),
                    Strings.get(c, "fallGame"),
                    Strings.get(c, "wordFilling"),
                    Strings.get(c, "gapFil"),
                    Strings.get(c, "speTest"),
                    Strings.get(c, "findWord")
            };
        }

        return testTitles;
    }

    public interface ResultCallback {
        void onResult(int index);
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getLevel() {
        return level;
    }

    public int getPoints() {
        return points;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getType() {
        return type;
    }

    public int getTime() {
        return time;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public String formatSummary(Context c)
    {
        // Each line pairs a localized label with its value, separated by tabs; the time in seconds
        // is formatted through ClockUtil.
        return Strings.get(c, "quesCount") + " :" + " \t" + questionCount + "\n" +
                Strings.get(c, "rightAns") + " :" + " \t" + rightCount + "\n" +
                Strings.get(c, "wronAns") + " :" + " \t" + wrongCount + "\n" +
                Strings.get(c, "time") + " :" + " \t\t" + ClockUtil.of(time) + "\n" +
                Strings.get(c, "point") + " :" + " \t\t" + points + "";
    }
}
