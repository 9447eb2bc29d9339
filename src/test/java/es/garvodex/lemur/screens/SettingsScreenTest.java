/*
 * Checks that switching notifications off in the settings screen disables the vibration and sound
 * options. setUp loads the configuration, starts the settings activity and keeps the preference
 * fragment found in fragmentContainer, and the test looks preferences up by key.
 */
package es.garvodex.lemur.screens;

import static es.garvodex.lemur.screens.Screens.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.settings.GarvodexPreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen's notification switches (its section and shop lists: data/SettingsFiltersTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private PreferenceFragmentCompat settings;

    @Before
    public void setUp() {
        Screens.loadModulos();
        AppCompatActivity activity = start(GarvodexPreferencesActivity.class);
        // The cast assumes fragmentContainer holds a PreferenceFragmentCompat.
        settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private Preference pref(String key) {
        // An unknown key returns null, so a renamed preference fails the test with a
        // NullPointerException.
        return settings.findPreference(key);
    }

    @Test
    public void notificationsOffDisablesVibrationAndSound() {
        // Vibration starts out enabled, so the click below must be switching notifications off.
        assertTrue(pref("enableVibration").isEnabled());
        // A click toggles the switch, just as a tap in the screen would.
        pref("enableNotifications").performClick();
        assertFalse(pref("enableVibration").isEnabled());
        assertFalse(pref("enableSound").isEnabled());
    }
}
