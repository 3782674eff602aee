/*
 * Receives the time chosen in a notification row's picker, writes the hour and minute into that
 * row's item, saves all notification settings, raises notificationChanged and rewrites the row's
 * HH:mm label.
 */
package app.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final SettingsPage.NotificationItemView itemView;

    TimeSetListener(SettingsPage.NotificationItemView itemView){
        this.itemView = itemView;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        itemView.item.setHour(hourOfDay);
        itemView.item.setMinute(minute);
        NotificationSettings.getInstance().save();
        SettingsPage.notificationChanged = true;

        itemView.btnTime.setText(String.format("%02d", itemView.item.getHour()) + ":" + String.format("%02d", itemView.item.getMinute()));
    }
}
