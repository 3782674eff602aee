/*
 * Wraps a Locale array into an Android LocaleList for callers.
 */
package app.catalog;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleUtils {
    public static LocaleList create(Locale[] locales){
        return new LocaleList(locales);
    }
}
