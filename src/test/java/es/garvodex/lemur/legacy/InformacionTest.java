/*
 * Tests the older information screen and several screens it leads to. setUp fills the static
 * modulos fields the way the launcher would, because these screens read them directly. One test
 * turns two modules off and checks which entries are hidden, plus the service text that is loaded.
 * The other taps every entry in the sliding menu in a set order. It then follows the last intent
 * into the notices, and checks a section tap and a guide page title.
 */
package es.garvodex.lemur.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.bandos;
import es.garvodex.lemur.principal.categorias;
import es.garvodex.lemur.principal.descubre;
import es.garvodex.lemur.principal.informacion;
import es.garvodex.lemur.principal.modulos;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformacionTest {

    @Before
    public void setUp() {
        TestSupport.start();
        // as the launcher leaves them for the served town
        modulos.IDIOMA = null;
        modulos.idiomas = "no";
        // The town name set here reappears in labels such as "Descubre Lemur" further down.
        modulos.municipio = "Lemur";
        modulos.menu_app_encabezado1 = "Información municipal";
        modulos.menu_app_encabezado2 = "Mi ayuntamiento";
        modulos.menu_app_encabezado3 = "Servicios";
        // These chained assignments set every listed flag to the same value.
        modulos.eventos = modulos.buzon = modulos.buzon_btn = modulos.descubre = "si";
        modulos.farmacia = modulos.autobuses = modulos.comercios = "si";
        modulos.aviso_eventos = modulos.social_btn = "no";
    }

    @Test
    public void showsTheServiceTextAndHidesTheEntriesTheConfigurationDisables() {
        // With pharmacies and commerce turned off, their four entries must be GONE, while the
        // entries for the modules left on stay VISIBLE.
        modulos.farmacia = "no";
        modulos.comercios = "no";
        informacion activity = Robolectric.buildActivity(informacion.class).setup().get();
        TextView text = activity.findViewById(R.id.informacion);
        // The text arrives after setup returns, so the wait runs until it is not empty.
        TestSupport.waitFor(() -> text.getText().length() > 0);

        assertEquals("Lemur es un municipio de 4.200 habitantes a orillas del río. El ayuntamiento atiende en la Plaza "
                + "Mayor 1, de lunes a viernes de 9:00 a 14:00. Esta aplicación reúne los bandos, la agenda, los "
                + "teléfonos y los comercios del municipio.", text.getText().toString());
        assertEquals("www.municipal-app.example/lemur", ((TextView) activity.findViewById(R.id.url_garvodex)).getText().toString());
        assertEquals("Descubre Lemur", ((TextView) activity.findViewById(R.id.descubre_text)).getText().toString());
        assertEquals("Mi ayuntamiento", ((TextView) activity.findViewById(R.id.mi_ayuntamiento_text)).getText().toString());
        for (int id : new int[] {R.id.farmacia, R.id.informacion_comercios, R.id.todos_comercios, R.id.comercios}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[] {R.id.agenda, R.id.buzon, R.id.descubre, R.id.transporte}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void itsMenuOpensEachScreenAndTheScreensShowTheirData() {
        informacion activity = Robolectric.buildActivity(informacion.class).setup().get();
        View menu = activity.getSlidingMenu().getMenu();
        // The menu is opened by tapping the control labelled with legacy_menu anywhere in the
        // window's view tree.
        Menus.tap(activity.getWindow().getDecorView(), activity.getString(R.string.legacy_menu));
        assertEquals(View.VISIBLE, menu.getVisibility());

        // A LinkedHashMap keeps the taps in insertion order. The notices come last because that
        // entry finishes this screen, and its intent is the one still held in started after the
        // loop.
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(activity.getString(R.string.legacy_secciones), "categorias");
        entries.put(activity.getString(R.string.legacy_agenda), "eventos2_notificacion");
        entries.put(activity.getString(R.string.legacy_telefonos), "telefonos");
        entries.put("Descubre Lemur", "descubre");
        entries.put(activity.getString(R.string.legacy_farmacias), "farmacia");
        entries.put(activity.getString(R.string.legacy_transporte), "transporte");
        entries.put(activity.getString(R.string.legacy_buzon), "buzon_intro");
        entries.put(activity.getString(R.string.legacy_comercios), "comercios");
        entries.put(activity.getString(R.string.legacy_informacion), "informacion");
        entries.put(activity.getString(R.string.legacy_ajustes), "GarvodexPreferencesActivity");
        entries.put(activity.getString(R.string.legacy_idioma), "idiomas");
        entries.put(activity.getString(R.string.legacy_valorar), "valorar");
        entries.put(activity.getString(R.string.legacy_compartir), Intent.ACTION_CHOOSER);
        entries.put(activity.getString(R.string.legacy_acerca), "about");
        entries.put(activity.getString(R.string.legacy_condiciones), "condiciones_servicio");
        entries.put(activity.getString(R.string.legacy_comunicados_comerciales), "bandos_comercios");
        entries.put(activity.getString(R.string.legacy_bandos), "bandos");
        Intent started = null;
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            Menus.tap(menu, entry.getKey());
            started = shadowOf(activity).getNextStartedActivity();
            // The menu label is the assertion message, so a failure names the entry that went to
            // the wrong screen.
            assertEquals(entry.getKey(), entry.getValue(), Menus.target(started));
        }
        // the notices of every section replace this screen
        assertTrue(activity.isFinishing());
        // The notices intent carries the app name as the section and page 1.
        assertEquals(activity.getString(R.string.app_name), started.getStringExtra("seccion"));
        assertEquals(1, started.getIntExtra("pag", 0));

        bandos todos = Robolectric.buildActivity(bandos.class, started).setup().get();
        RecyclerView notices = todos.findViewById(R.id.bandosRecyclerView);
        TestSupport.waitFor(() -> notices.getAdapter() != null);
        // the first page of 10, from several sections (none holds 10)
        assertEquals(10, notices.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.app_name), todos.getSupportActionBar().getTitle());

        // a tapped section opens its notices, as in the home
        categorias secciones = Robolectric.buildActivity(categorias.class).setup().get();
        RecyclerView sections = secciones.findViewById(R.id.categoriesRecyclerView);
        TestSupport.waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 0);
        // The holder for position 0 is created and bound by hand, so its click can be tested
        // without a layout pass.
        RecyclerView.ViewHolder row = sections.getAdapter().createViewHolder(sections, 0);
        sections.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        Intent section = shadowOf(secciones).getNextStartedActivity();
        assertEquals("BandosDeCategoriaActivity", Menus.target(section));
        // The first section is expected to be "Cultura", and its name is passed as the "category"
        // extra.
        assertEquals("Cultura", section.getStringExtra("category"));

        // a page of the town guide that is not its menu: the host shows the page's title
        descubre guia = Robolectric.buildActivity(descubre.class).setup().get();
        WebView web = guia.findViewById(R.id.webView);
        // This makes the shadow report successful loads to the WebView client, so the client's
        // callbacks run for the page loaded next.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("http://www.towninfo.example/descubre/monumento.php?id=1");
        // The wait runs until the page title is shown as the action bar title. contentEquals
        // compares the String title with the CharSequence the toolbar holds.
        TestSupport.waitFor(() -> web.getTitle().contentEquals(guia.getSupportActionBar().getTitle()));
    }
}
