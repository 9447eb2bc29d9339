/*
 * Drives the launcher, the home activity and its navigation drawer under Robolectric, with no
 * device. Most tests go through openHome. It builds the launcher, polls until the launcher starts
 * a home activity, and then start builds whichever HomeActivity subclass that intent names and
 * waits for its first section. Drawer items are run through tap, which returns the activity the
 * item started, or null when the item only swapped the fragment in flContent. Tests that make the
 * configuration fail change the http.proxyPort system property, and they put it back in a finally
 * block so later tests are not affected. The modulos fields are static, so the launcher fills them
 * and the assertions read them afterwards.
 */
package es.garvodex.lemur.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.data.ModulosRepository;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.about;
import es.garvodex.lemur.principal.categorias;
import es.garvodex.lemur.principal.idiomas;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.principal.valorar;
import es.garvodex.lemur.ui.DummyFragment;
import es.garvodex.lemur.ui.HomeActivity;
import es.garvodex.lemur.ui.HomeActivityMoveContent;
import es.garvodex.lemur.ui.HomeActivityMoveContentBelowToolbar;
import es.garvodex.lemur.ui.HomeActivityOpaqueStatus;
import es.garvodex.lemur.ui.HomeActivityTranslucentStatusBar;
import es.garvodex.lemur.ui.agenda.EventosFragment;
import es.garvodex.lemur.ui.bandos.BandosDeCategoriaActivity;
import es.garvodex.lemur.ui.bandos.BandosFragment;
import es.garvodex.lemur.ui.bandos.CategoriasFragment;
import es.garvodex.lemur.ui.business.BandosDeComerciosFragment;
import es.garvodex.lemur.ui.business.ComerciosFragment;
import es.garvodex.lemur.ui.buzon.BuzonIntroFragment;
import es.garvodex.lemur.ui.informacion.InformacionFragment;
import es.garvodex.lemur.ui.search.SearchActivity;
import es.garvodex.lemur.ui.settings.GarvodexPreferencesActivity;
import es.garvodex.lemur.ui.telefonos.TelefonosFragment;
import es.garvodex.lemur.ui.web.WebActivity;
import es.garvodex.lemur.ui.web.WebFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the home and its drawer, against the stub town service. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one begins from whatever TestSupport.start() sets up.
        TestSupport.start();
    }

    /** Runs the launcher with the given extras and opens the home it starts; waits for page 1 of the notices. */
    private HomeActivity openHome(Intent launch) throws Exception {
        // setup() takes the launcher through create, start and resume. The home it opens is then
        // polled for, because it is not started at once.
        modulos launcher = Robolectric.buildActivity(modulos.class, launch).setup().get();
        // This one-element array lets the lambda below store the intent it polls. A lambda cannot
        // assign to a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so the
        // intent has to be kept here on the poll that finds it.
        TestSupport.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        // The launcher must start the MoveContent variant of the home and then finish itself.
        assertEquals(HomeActivityMoveContent.class.getName(), next[0].getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        return start(next[0]);
    }

    /**
     * Builds the activity class named by the intent's component rather than a fixed class, so the
     * variant intents from testItemsSwitchVariant open the matching subclass.
     */
    private HomeActivity start(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(HomeActivity.class), intent).setup().get();
        // No fragment sits in flContent until the home has chosen its first section, so content()
        // returns null until then.
        TestSupport.waitFor(() -> content(home) != null);
        // Only the notices section needs a further wait. There the wait lasts until the adapter
        // has at least one item, so page 1 has arrived; every other section returns as soon as its
        // fragment is in place.
        if (content(home) instanceof BandosFragment) {
            TestSupport.waitFor(() -> {
                RecyclerView list = home.findViewById(R.id.bandosRecyclerView);
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            });
        }
        return home;
    }

    private static Fragment content(HomeActivity home) {
        // Returns the fragment currently in the content frame, which is the section on screen.
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static Menu menu(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps a drawer item as the user does and returns the activity it started, if any. */
    private static Intent tap(HomeActivity home, int id) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The loop above empties the queue of earlier started activities, so whatever is read
        // after this tap belongs to this tap alone. performIdentifierAction runs the item as if it
        // had been chosen, with no flags.
        menu(home).performIdentifierAction(id, 0);
        // Idling the main looper runs any posted fragment transaction or activity start before the
        // queue is read. If nothing was started, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void launcherOpensHomeWithFirstPageOfNoticesAndTheEnabledItems() throws Exception {
        HomeActivity home = openHome(new Intent());

        assertTrue(content(home) instanceof BandosFragment);
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
        // The page indicator reads like "1 de N", so only its start is checked to prove that page
        // 1 is shown.
        assertTrue(((TextView) home.findViewById(R.id.paginade)).getText().toString().startsWith("1 de "));

        // The launcher copied the town's configuration; the drawer shows exactly the enabled modules.
        assertNotNull(modulos.municipio);
        Menu menu = menu(home);
        // Each item must be visible exactly when its flag equals "si". A null flag, or any other
        // value, is expected to hide the item, because "si".equals(null) is false.
        assertEquals("si".equals(modulos.buzon), menu.findItem(R.id.nav_comunica).isVisible());
        assertEquals("si".equals(modulos.idiomas), menu.findItem(R.id.nav_change_language).isVisible());
        assertEquals("si".equals(modulos.eventos), menu.findItem(R.id.nav_agenda).isVisible());
        assertEquals("si".equals(modulos.descubre), menu.findItem(R.id.nav_descubre).isVisible());
        assertEquals("si".equals(modulos.farmacia), menu.findItem(R.id.nav_farmacias).isVisible());
        assertEquals("si".equals(modulos.autobuses), menu.findItem(R.id.nav_transporte).isVisible());
        assertEquals("si".equals(modulos.comercios), menu.findItem(R.id.nav_informacion_comercial).isVisible());
        // The stub town enables the pharmacies and disables buses, assistant and canteen menu.
        assertTrue(menu.findItem(R.id.nav_farmacias).isVisible());
        assertFalse(menu.findItem(R.id.nav_transporte).isVisible());
        assertFalse(menu.findItem(R.id.nav_asistente).isVisible());
        assertFalse(menu.findItem(R.id.nav_menucomedor).isVisible());
        // This checks the title of the drawer's heading item.
        assertEquals("Actualidad", menu.findItem(R.id.informacion_municipios_title).getTitle().toString());
    }

    @Test
    public void notificationTipoWinsOverInitialSection() throws Exception {
        // Both extras are given, and the agenda named by "tipo" must be the section shown, not the
        // notices.
        HomeActivity home = openHome(new Intent().putExtra("tipo", "agenda").putExtra("initialSection", "bandos"));
        assertTrue(content(home) instanceof EventosFragment);
    }

    @Test
    public void eachDrawerItemOpensItsSectionOrScreen() throws Exception {
        HomeActivity home = openHome(new Intent());
        // Each pair is a drawer item and the fragment class it must place in flContent. The null
        // returned by tap proves that no activity was started for it.
        Object[][] sections = {
                {R.id.nav_sections, CategoriasFragment.class}, {R.id.nav_agenda, EventosFragment.class},
                {R.id.nav_telefonos, TelefonosFragment.class}, {R.id.nav_about, InformacionFragment.class},
                {R.id.nav_comercios_y_negocios, ComerciosFragment.class},
                {R.id.nav_comunicados_comerciales, BandosDeComerciosFragment.class},
                {R.id.nav_comunica, BuzonIntroFragment.class}, {R.id.nav_informacion_comercial, DummyFragment.class},
                {R.id.nav_bandos, BandosFragment.class}};
        for (Object[] s : sections) {
            assertNull(tap(home, (Integer) s[0]));
            assertEquals(s[1], content(home).getClass());
        }
        // Each of these items loads a page into a WebFragment. Only the start of each URL is
        // compared, so whatever follows the listed prefix is not checked.
        Object[][] webs = {
                {R.id.nav_farmacias, "http://www.portal-local.example/web_app/farmacia.php?cod_municipio=lemur&nombre_app="},
                {R.id.nav_asistente, "http://www.portal-local.example/asistente.php?cod_municipio=lemur"},
                {R.id.nav_transporte, "http://www.portal-local.example/web_app/transporte.php?cod_municipio=lemur&nombre_app="},
                {R.id.nav_menucomedor, "http://www.portal-local.example/web_app/menu_comedor.php?cod_municipio=lemur"}};
        for (Object[] w : webs) {
            tap(home, (Integer) w[0]);
            assertTrue(content(home) instanceof WebFragment);
            // The WebFragment's root view is the WebView, and its shadow records the last URL it
            // was asked to load.
            String url = shadowOf((WebView) content(home).getView()).getLastLoadedUrl();
            assertTrue(url, url.startsWith((String) w[1]));
        }
        // These items open separate activities, so the started intent's component class is
        // compared instead.
        Object[][] screens = {
                {R.id.nav_change_language, idiomas.class}, {R.id.nav_valora, valorar.class},
                {R.id.nav_about_garvodex, about.class}};
        for (Object[] s : screens) {
            assertEquals(((Class<?>) s[1]).getName(), tap(home, (Integer) s[0]).getComponent().getClassName());
        }
        Intent descubre = tap(home, R.id.nav_descubre);
        assertEquals(WebActivity.class.getName(), descubre.getComponent().getClassName());
        // The guide opens in a WebActivity, and its "url" extra must end with the town parameter
        // taken from modulos.municipio.
        assertTrue(descubre.getStringExtra("url").endsWith("&municipio=" + modulos.municipio));

        Intent share = tap(home, R.id.nav_comparta);
        // Sharing is wrapped in a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("www.portal-local.example/lemur"));

        // Settings: the section on screen (the last web page) is refreshed on return.
        WebView web = (WebView) content(home).getView();
        // The WebView was captured before this tap, so the reload count below belongs to the page
        // that was on screen when settings opened.
        Intent settings = tap(home, R.id.nav_settings);
        assertEquals(GarvodexPreferencesActivity.class.getName(), settings.getComponent().getClassName());
        // receiveResult hands RESULT_OK back to the home as if the settings screen had returned.
        // Exactly one reload of that page is then expected.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void searchFromTheDrawerHeaderOpensResults() throws Exception {
        HomeActivity home = openHome(new Intent());
        // The search box lives in the drawer's first header view, not in the activity layout.
        EditText search = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.search);
        search.setText("piscina");
        // The IME search action fires the editor listener the same way the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), results.getComponent().getClassName());
        Activity found = Robolectric.buildActivity(SearchActivity.class, results).setup().get();
        // The wait runs until rows are laid out, not merely until an adapter is set, because the
        // loop below reads the child views.
        TestSupport.waitFor(() -> {
            RecyclerView list = found.findViewById(R.id.bandosRecyclerView);
            return list != null && list.getChildCount() > 0;
        });
        RecyclerView list = found.findViewById(R.id.bandosRecyclerView);
        // Exactly two results are expected. Only the rows actually laid out are then checked, and
        // each must contain the query in its title or description, compared in lower case.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String shown = ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.descripcion)).getText();
            assertTrue(shown, shown.toLowerCase().contains("piscina"));
        }
    }

    @Test
    public void categoryOpensItsNotices() throws Exception {
        HomeActivity home = openHome(new Intent());
        tap(home, R.id.nav_sections);
        RecyclerView list = home.findViewById(R.id.categoriesRecyclerView);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        TextView first = list.getChildAt(0).findViewById(R.id.titulo_categoria);
        // The expected category is read from the title of the first row before the click, and the
        // intent's "category" extra must equal it.
        list.getChildAt(0).performClick();
        Intent notices = shadowOf(home).getNextStartedActivity();
        assertEquals(BandosDeCategoriaActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(first.getText().toString(), notices.getStringExtra("category"));
        // A second empty poll shows that the click started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // the older sections screen above the home opens a tapped section once; the home below leaves it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        categorias above = Robolectric.buildActivity(categorias.class).setup().get();
        RecyclerView sections = above.findViewById(R.id.categoriesRecyclerView);
        TestSupport.waitFor(() -> sections.getChildCount() > 0);
        sections.getChildAt(0).performClick();
        assertEquals(BandosDeCategoriaActivity.class.getName(), shadowOf(above).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(above).getNextStartedActivity());

        // and the other way round: a new home in front opens it once, the older screen below leaves it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(above);
        // A fresh launcher run produces a second home, which is placed in front of the paused
        // categories screen.
        HomeActivity front = openHome(new Intent());
        tap(front, R.id.nav_sections);
        RecyclerView frontSections = front.findViewById(R.id.categoriesRecyclerView);
        TestSupport.waitFor(() -> frontSections.getChildCount() > 0);
        frontSections.getChildAt(0).performClick();
        assertEquals(BandosDeCategoriaActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(front).getNextStartedActivity());
    }

    @Test
    public void nextEventFooterOpensTheAgenda() throws Exception {
        HomeActivity home = openHome(new Intent());
        // The next-event footer must switch the section to the agenda and set the toolbar title to
        // match. The looper is idled first so the fragment transaction has run.
        home.findViewById(R.id.footer_agenda_evento).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(home) instanceof EventosFragment);
        assertEquals(home.getString(R.string.nav_agenda), home.getSupportActionBar().getTitle());
    }

    @Test
    public void backClosesDrawerThenReturnsToNoticesThenAsksBeforeLeaving() throws Exception {
        HomeActivity home = openHome(new Intent());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        tap(home, R.id.nav_telefonos);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        home.onBackPressed();
        // Robolectric draws no frames: run the closing slide to its end by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll steps the drawer's scroller. After a second of idle time, this completes
        // the close.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer, and the phone numbers section stays on screen.
        assertEquals(TelefonosFragment.class, content(home).getClass());

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The second Back returns to the notices instead of leaving, and no confirmation dialog
        // has appeared yet.
        assertTrue(content(home) instanceof BandosFragment);
        assertNull(ShadowDialog.getLatestDialog());

        // an item that opens another screen leaves the notices in place: the first Back asks
        tap(home, R.id.nav_comparta);
        // Here the notices were still on screen, so Back shows the leave dialog. The activity must
        // not finish until its positive button is pressed.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void testItemsSwitchVariant() throws Exception {
        // Each pair is a test item and the HomeActivity subclass that item must restart the home
        // as.
        Object[][] variants = {
                {R.id.nav_test_opaque_status, HomeActivityOpaqueStatus.class},
                {R.id.nav_test_move_content_below_toolbar, HomeActivityMoveContentBelowToolbar.class},
                {R.id.nav_test_translucent_status, HomeActivityTranslucentStatusBar.class},
                {R.id.nav_test_move_content, HomeActivityMoveContent.class}};
        HomeActivity home = openHome(new Intent());
        // Each tap must finish the current home and start the variant. The next pass taps in the
        // new home, so the switch is run from every variant in turn.
        for (Object[] v : variants) {
            Intent next = tap(home, (Integer) v[0]);
            assertEquals(((Class<?>) v[1]).getName(), next.getComponent().getClassName());
            assertTrue(home.isFinishing());
            home = start(next);
            assertTrue(content(home) instanceof BandosFragment);
        }
    }

    @Test
    public void homeWhoseConfigurationFailedSurvivesBackAndSettingsAndALaterOneLoadsIt() throws Exception {
        Field subject = ModulosRepository.class.getDeclaredField("modulosConfigurationBehaviorSubject");
        subject.setAccessible(true);
        // Clearing this static field leaves the home no configuration it could reuse, so it has to
        // request one. That request then fails under the changed proxy port.
        subject.set(null, null);
        // The port is saved so the finally block can restore it even when the wait fails.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");
        HomeActivity home;
        try {
            // The home is built directly instead of through the launcher, so the launcher has not
            // filled modulos beforehand.
            home = Robolectric.buildActivity(HomeActivityMoveContent.class).setup().get();
            // String.valueOf turns a missing toast into "null", which does not match, so the wait
            // keeps polling until the error toast appears.
            TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Ha habido un error"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Going to settings and back, and then pressing Back, must run without error on a home
        // with no configuration, and Back must still ask before leaving.
        shadowOf(home).receiveResult(tap(home, R.id.nav_settings), Activity.RESULT_OK, null);
        home.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With the proxy port restored, a later launcher run must load the configuration and reach
        // the notices.
        assertTrue(content(openHome(new Intent())) instanceof BandosFragment);
    }

    @Test
    public void launcherSaysSoWhenTheConfigurationCannotBeLoaded() throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");
        try {
            modulos launcher = Robolectric.buildActivity(modulos.class).setup().get();
            // The launcher's error message is the first child of its content view.
            TextView message = (TextView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
            // On failure the launcher shows the error text, starts no activity and stays open.
            TestSupport.waitFor(() -> message.getText().toString().startsWith(launcher.getString(R.string.modulos_error)));
            assertNull(shadowOf(launcher).getNextStartedActivity());
            assertFalse(launcher.isFinishing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
