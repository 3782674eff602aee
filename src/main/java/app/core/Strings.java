/*
 * Looks up UI strings by resource name at run time, so callers can pass keys held in data.
 */
package app.core;

import android.content.Context;

/**
 * UI text by key, read from the string resources (res/values/strings.xml). An unknown key gives the
 * key itself.
 */
public abstract class Strings {

    public static String get(Context context, String key) {
        // getIdentifier gives 0 when no string resource has that name.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
