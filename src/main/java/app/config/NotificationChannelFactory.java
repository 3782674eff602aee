/*
 * Wraps the NotificationChannel constructor, a platform class from API level 26, in one static
 * call.
 */
package app.config;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
