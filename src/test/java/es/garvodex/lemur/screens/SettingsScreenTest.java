package es.garvodex.lemur.screens;

import static es.garvodex.lemur.screens.Screens.row;
import static es.garvodex.lemur.screens.Screens.start;
import static es.garvodex.lemur.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.bandos_comercios;
import es.garvodex.lemur.ui.bandos.BandosDeCategoriaActivity;
import es.garvodex.lemur.ui.settings.GarvodexPreferencesActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: notification switches, and the section and shop filters the lists obey. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private PreferenceFragmentCompat settings;

    @Before
    public void setUp() {
        Screens.loadModulos();
        AppCompatActivity activity = start(GarvodexPreferencesActivity.class);
        settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private static void tick(MultiSelectListPreference list, String... names) {
        Set<String> values = new HashSet<>(Arrays.asList(names));
        if (list.callChangeListener(values)) {
            list.setValues(values);
        }
    }

    @Test
    public void notificationsOffDisablesVibrationAndSound() {
        assertTrue(pref("enableVibration").isEnabled());
        pref("enableNotifications").performClick();
        assertFalse(pref("enableVibration").isEnabled());
        assertFalse(pref("enableSound").isEnabled());
    }

    @Test
    public void tickedSectionsFilterTheNotices() {
        MultiSelectListPreference sections = (MultiSelectListPreference) pref("categoriesListDialog");
        TestSupport.waitFor(() -> sections.getEntries() != null);
        assertEquals(new HashSet<>(Arrays.asList("Cultura", "Deportes", "Medio Ambiente", "Fiestas")),
                new HashSet<>(Arrays.asList(sections.getEntryValues())));
        assertFalse(sections.isEnabled());
        pref("filterByCategories").performClick();
        assertTrue(sections.isEnabled());
        tick(sections, "Deportes");

        Activity list = start(BandosDeCategoriaActivity.class);
        RecyclerView rows = list.findViewById(R.id.bandosRecyclerView);
        row(list, R.id.bandosRecyclerView, 1, 0);
        assertEquals("1 de 1", text(list, R.id.paginade));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            assertEquals("Deportes", text(row(list, R.id.bandosRecyclerView, 1, i), R.id.username));
        }
    }

    @Test
    public void tickedShopsFilterTheShopNotices() {
        MultiSelectListPreference shops = (MultiSelectListPreference) pref("businessListDialog");
        TestSupport.waitFor(() -> shops.getEntries() != null);
        assertEquals(3, shops.getEntries().length);
        pref("filterBusiness").performClick();
        tick(shops, "Ferretería Lemur");

        Activity list = start(bandos_comercios.class);
        RecyclerView rows = list.findViewById(R.id.bandosDeComerciosRecyclerView);
        row(list, R.id.bandosDeComerciosRecyclerView, 1, 0);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Ferretería Lemur", text(row(list, R.id.bandosDeComerciosRecyclerView, 3, 2), R.id.username));
    }
}
