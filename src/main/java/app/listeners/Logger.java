/*
 * Sends events and errors to the Android log under one fixed tag. Events go out at info level with
 * their parameters appended; errors go out at error level with the throwable's stack trace.
 */
package app.listeners;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's analytics events and caught errors, written to the Android log.
 */
public abstract class Logger {
    private static final String TAG = "AzEng";

    public static void logEvent(Context context, String event) {
        logEvent(context, event, null);
    }

    public static void logEvent(Context context, String event, Bundle params) {
        // When params is present, its toString is appended after a space.
        Log.i(TAG, params == null ? event : event + " " + params);
    }

    public static void logError(String where, Throwable error) {
        Log.e(TAG, where, error);
    }
}
