/*
 * Exposes the widget's layout resource id through a static field.
 */
package common;

import app.config.R;

/**
 * Layout of the home-screen widget, for WordAppWidget's RemoteViews.
 */
public abstract class Layouts {
    public static int wordAppWidget = R.layout.word_app_widget;
}
