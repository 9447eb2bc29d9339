/*
 * Checks, under Robolectric, that the section and shop choices made on the settings screen decide
 * which rows the notices screens show and what AppSettings reports, and that the language reads
 * Spanish until one is picked. Each test first runs the launcher in setUp so the static module
 * flags are loaded. It then opens the settings screen, ticks entries through tick, and reads the
 * rows back through shownSections. openSettings has to run before tick, because tick reads the
 * settings field that openSettings sets.
 */
package es.garvodex.lemur.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.bandos_comercios;
import es.garvodex.lemur.principal.idiomas;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.ui.bandos.BandosDeCategoriaActivity;
import es.garvodex.lemur.ui.settings.GarvodexPreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The settings' section and shop choices decide what the notices lists show. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFiltersTest {

    /**
     * Set by openSettings and read by tick. Each test reopens the screen before ticking, so it
     * works on a fresh fragment.
     */
    private PreferenceFragmentCompat settings;

    @Before
    public void setUp() {
        TestSupport.start();
        // The launcher loads the town's modules into the static flags the screens read.
        modulos launcher = Robolectric.buildActivity(modulos.class).setup().get();
        // The launcher starting its next screen is the sign that its load has finished, so no test
        // opens a screen before the flags are in place.
        TestSupport.waitFor(() -> shadowOf(launcher).getNextStartedActivity() != null);
    }

    private void openSettings() {
        AppCompatActivity activity = Robolectric.setupActivity(GarvodexPreferencesActivity.class);
        // The preferences live in the fragment placed in fragmentContainer, and the cast expects
        // it to be a PreferenceFragmentCompat.
        settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Waits for the list to fill from the service, switches its filter on if asked and ticks the given entries as the dialog does. */
    private List<String> tick(String filterKey, boolean filterOn, String listKey, String... ticked) {
        MultiSelectListPreference list = (MultiSelectListPreference) settings.findPreference(listKey);
        // The entries arrive from the service asynchronously; ticking before they arrive would
        // leave the list empty.
        TestSupport.waitFor(() -> list.getEntries() != null && list.getEntries().length > 0);
        TwoStatePreference filter = (TwoStatePreference) settings.findPreference(filterKey);
        // performClick toggles the switch only when its state differs from the wanted one, so
        // repeated calls with the same flag leave it as it is.
        if (filter.isChecked() != filterOn) {
            filter.performClick();
        }
        Set<String> values = new HashSet<>(Arrays.asList(ticked));
        // The change listener runs first and the values are stored only if it accepts them, as the
        // dialog does; a refusal leaves the stored ticks unchanged.
        if (list.callChangeListener(values)) {
            list.setValues(values);
        }
        // Collects every entry label in list order, ticked or not, so the caller can check the
        // full list the service sent.
        List<String> all = new ArrayList<>();
        for (CharSequence entry : list.getEntries()) {
            all.add(entry.toString());
        }
        return all;
    }

    /** The section (or shop name) of each row of page 1 of a notices screen. */
    private Set<String> shownSections(AppCompatActivity activity, int listId) {
        RecyclerView rows = activity.findViewById(listId);
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = rows.getAdapter();
        Set<String> sections = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound directly through the adapter instead of being laid
            // out, so every position is read, even one that would be off screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Labels that repeat collapse in the set, so the result tells which sections appear,
            // not how many rows each has.
            sections.add(((TextView) holder.itemView.findViewById(R.id.username)).getText().toString());
        }
        return sections;
    }

    private AppCompatActivity openNotices() {
        return Robolectric.setupActivity(BandosDeCategoriaActivity.class);
    }

    @Test
    public void tickedSectionsFilterTheNoticesOnlyWhileTheFilterIsOn() {
        openSettings();
        List<String> all = tick("filterByCategories", false, "categoriesListDialog", "Cultura");
        // The four sections the stub offers, in the order the settings list shows them.
        assertEquals(Arrays.asList("Cultura", "Deportes", "Fiestas", "Medio Ambiente"), all);

        // Filter off: the untickeds are stored as excluded but every section still shows.
        Set<String> shown = shownSections(openNotices(), R.id.bandosRecyclerView);
        assertTrue(shown.contains("Deportes") && shown.contains("Medio Ambiente"));

        openSettings();
        // With the filter on, ticking Cultura and Fiestas leaves the two unticked sections,
        // Deportes and Medio Ambiente, as the stored exclusions.
        tick("filterByCategories", true, "categoriesListDialog", "Cultura", "Fiestas");
        assertEquals(new HashSet<>(Arrays.asList("Deportes", "Medio Ambiente")),
                new HashSet<>(AppSettings.getExcludedCategories().blockingGet()));
        assertEquals(new HashSet<>(Arrays.asList("Cultura", "Fiestas")), shownSections(openNotices(), R.id.bandosRecyclerView));
        // isChosen follows the exclusions, so the unticked Deportes reads false.
        assertFalse(AppSettings.isChosen("Deportes").blockingGet());

        // The filter off again lifts the exclusions.
        openSettings();
        tick("filterByCategories", false, "categoriesListDialog", "Cultura", "Fiestas");
        // The exclusions empty even though Cultura and Fiestas stay ticked, and Deportes counts as
        // chosen again.
        assertEquals(Collections.emptyList(), AppSettings.getExcludedCategories().blockingGet());
        assertTrue(AppSettings.isChosen("Deportes").blockingGet());
    }

    @Test
    public void tickedShopsFilterTheShopNotices() {
        openSettings();
        tick("filterBusiness", true, "businessListDialog", "Librería La Pluma");

        // The shop notices screen takes its page number in the pag extra; page 1 is the one
        // shownSections reads.
        AppCompatActivity notices = Robolectric.buildActivity(bandos_comercios.class, new Intent().putExtra("pag", 1)).setup().get();
        assertEquals(Collections.singleton("Librería La Pluma"), shownSections(notices, R.id.bandosDeComerciosRecyclerView));
        // isBusinessChosen takes a shop code rather than the displayed name ticked above; the
        // ticked shop is expected to have the code libreria.
        assertTrue(AppSettings.isBusinessChosen("libreria").blockingGet());
        assertFalse(AppSettings.isBusinessChosen("panaderia").blockingGet());
    }

    @Test
    public void languageIsSpanishUntilOneIsChosen() {
        // With nothing chosen the stored language reads es; tapping the gallego button on the
        // language screen stores gl.
        assertEquals("es", AppSettings.getIdioma().blockingGet());
        Robolectric.setupActivity(idiomas.class).findViewById(R.id.gallego).performClick();
        assertEquals("gl", AppSettings.getIdioma().blockingGet());
    }
}
