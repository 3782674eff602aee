/*
 * Keeps the list of reminder times in a lazily created singleton backed by one preference string.
 * Each item is encoded as hour|minute|days|enabled-flag and every item is followed by '#'; a
 * stored "#" means an empty list, while no stored value yields one default item at 19:35. addItem
 * and removeItem save immediately; changes made through the list from getItems or an item's
 * setters persist only when save is called.
 */
package app.settings;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.Prefs;
import app.core.TextUtils2;

public class NotificationSettings {

    private static NotificationSettings instance;
    private final ArrayList items = new ArrayList<NotificationItem>();

    public static NotificationSettings getInstance() {

        if(instance == null)
            instance = new NotificationSettings();

        return instance;

    }

    private NotificationSettings() {

        String notificationsString = Prefs.getString("notificationItemsList", "");

        if(notificationsString.isEmpty()) {
            // This default item is not written to preferences until a later save.
            items.add(new NotificationItem(19,35,0, true));
        }
        else if(!"#".equals(notificationsString)) {

            ArrayList<String> parts = new ArrayList<>(Arrays.asList(TextUtils2.splitByChar(notificationsString, '#')));

            for(String string:parts) {
                if(string == null)
                    continue;

                if(string.isEmpty())
                    continue;

                // parseItem returns null for an entry without exactly four parts, and that null is
                // added to the list; save skips null entries.
                items.add(parseItem(string));
            }

        }

    }

    /**
     * Expects exactly four '|' parts, otherwise returns null. Non-numeric parts throw
     * NumberFormatException, and enabled is true only when the fourth part parses to 1.
     */
    private NotificationItem parseItem(String line) {

        if(line.isEmpty()) return null;

        String[] parts = TextUtils2.splitByChar(line, '|');

        if(parts.length != 4) return null;

        NotificationItem item = new NotificationItem(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]) == 1);
        return item;

    }

    public void addItem(NotificationItem item) {
        items.add(item);
        save();
    }

    public void removeItem(NotificationItem item) {
        // NotificationItem does not override equals, so only the same object instance is removed.
        items.remove(item);
        save();
    }

    public ArrayList getItems() {
        return items;
    }

    public NotificationItem createDefaultItem() {
        return new NotificationItem(19,37,0, true);
    }

    /**
     * Example: items 7:30 with days 0 enabled and 21:05 with days 3 disabled save as
     * "7|30|0|1#21|5|3|0#"; an empty list, or one holding only nulls, saves "#".
     */
    public void save() {

        //Protection of nullification
        if(items == null)
            return;

        //Save and exit. No records.
        if(items.size() == 0) {
            Prefs.saveString("notificationItemsList", "#");
            return;
        }

        StringBuilder sb = new StringBuilder();

        for(NotificationItem notificationItem: (ArrayList<NotificationItem>)items) {
            if(notificationItem != null) {
                sb.append(notificationItem.toString());
                sb.append("#");
            }
        }

        Prefs.saveString("notificationItemsList", sb.length() == 0? "#":sb.toString());

    }

    public static class NotificationItem {

        private int hour;
        private int minute;
        private boolean enabled;
        private int days;

        private NotificationItem(int hour, int minute, int days, boolean enabled) {

            this.hour = hour;
            this.minute = minute;
            this.days = days;
            this.enabled = enabled;

        }

        public int getHour() { return hour; }
        public int getDays() { return days; }
        public int getMinute() { return minute; }
        public boolean isEnabled() { return enabled; }

        public void setHour(int hour) { this.hour = hour; }
        public void setDays(int days) { this.days = days; }
        public void setMinute(int minute) { this.minute = minute; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();
            sb.append(hour);
            sb.append("|").append(minute);
            sb.append("|").append(days);
            sb.append("|").append(enabled?1:0);

            return sb.toString();

        }

    }

}
