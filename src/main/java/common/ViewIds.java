/*
 * Each static field copies the generated R.id value of the same name, so widget code can refer to
 * the layout's views through this class. The fields are plain ints, not final.
 */
package common;

import app.config.R;

/**
 * Views of the home-screen widget layout that WordAppWidget fills, styles and binds.
 */
public abstract class ViewIds {
    public static int widgetBackground = R.id.widgetBackground;
    public static int widgetMainArea = R.id.widgetMainArea;
    public static int widgetWordText = R.id.widgetWordText;
    public static int widgetMeaningsText = R.id.widgetMeaningsText;
    public static int widgetSentenceText = R.id.widgetSentenceText;
    public static int widgetWordPageButton = R.id.widgetWordPageButton;
    public static int widgetSentencePageButton = R.id.widgetSentencePageButton;
    public static int widgetFirstMenuButton = R.id.widgetFirstMenuButton;
    public static int widgetSecondMenuButton = R.id.widgetSecondMenuButton;
    public static int widgetThirdMenuButton = R.id.widgetThirdMenuButton;
}
