/*
 * Robolectric tests of the language and rating screens. The language screen shows only the
 * languages allowed by the loaded configuration, saves the chosen code and restarts modulos. The
 * rating flow goes from the question screen to either the store link or a feedback form that
 * rejects short text. The press helper clicks the first view found by its displayed text.
 */
package es.garvodex.lemur.screens;

import static es.garvodex.lemur.screens.Screens.next;
import static es.garvodex.lemur.screens.Screens.opened;
import static es.garvodex.lemur.screens.Screens.start;
import static es.garvodex.lemur.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.idiomas;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.principal.valorar;
import es.garvodex.lemur.principal.valorar_no;
import es.garvodex.lemur.principal.valorar_si;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Language and rating screens. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() {
        Screens.loadModulos();
    }

    /** Clicks the button that shows the given text. */
    private static void press(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view that matches; if no view shows the text, get(0) throws and the test
        // fails there.
        found.get(0).performClick();
    }

    @Test
    public void languagesOfTheConfigurationAndSavingRestarts() {
        Activity screen = start(idiomas.class);
        // The loaded configuration allows Galician and Catalan but not Valencian or Asturian.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gallego).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.catalan).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.valenciano).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.asturiano).getVisibility());

        screen.findViewById(R.id.gallego).performClick();
        assertEquals("gl", PreferenceManager.getDefaultSharedPreferences(screen).getString("idioma_seleccionado", null));
        // Saving restarts the launcher with CLEAR_TOP set, so the screens above it are closed.
        Intent restart = opened(screen, modulos.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The static flag is set before the next screen starts, so Asturian becomes visible and
        // can be chosen.
        modulos.at = "si";
        Activity asturian = start(idiomas.class);
        asturian.findViewById(R.id.asturiano).performClick();
        assertEquals("at", PreferenceManager.getDefaultSharedPreferences(asturian).getString("idioma_seleccionado", null));
        Activity closed = start(idiomas.class);
        press(closed, R.string.scr_cerrar);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void ratingYesOpensTheStore() {
        Activity question = start(valorar.class);
        // The question names the app, taken from the app_name string.
        assertTrue(text(question, R.id.pregunta).contains(question.getString(R.string.app_name)));
        question.findViewById(R.id.si).performClick();
        Activity store = start(valorar_si.class, opened(question, valorar_si.class));
        store.findViewById(R.id.si).performClick();
        // The yes path opens the store page for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=es.garvodex.lemur.informa", next(store).getDataString());
    }

    @Test
    public void ratingNoRefusesATextUnderTenCharacters() {
        Activity question = start(valorar.class);
        question.findViewById(R.id.no).performClick();
        Activity no = start(valorar_no.class, opened(question, valorar_no.class));

        ((EditText) no.findViewById(R.id.detalle)).setText("corto");
        no.findViewById(R.id.siguiente).performClick();
        assertEquals(no.getString(R.string.t57), ShadowToast.getTextOfLatestToast());
        // Besides the toast, no further screen is started.
        assertNull(next(no));
    }
}
