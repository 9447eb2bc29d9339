/*
 * Mutable set of three notification switches, built by AppSettings from the preferences. The
 * fields are public and are not checked.
 */
package es.garvodex.lemur.data.model;

public class NotificationSettings {
    public boolean notificationsEnabled;
    public boolean sound;
    public boolean vibrate;

    public NotificationSettings(boolean notificationsEnabled, boolean sound, boolean vibrate) {
        this.notificationsEnabled = notificationsEnabled;
        this.sound = sound;
        this.vibrate = vibrate;
    }
}
