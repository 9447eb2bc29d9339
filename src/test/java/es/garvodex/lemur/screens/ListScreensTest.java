/*
 * Robolectric tests of the list screens: the agenda, including its empty state for another town,
 * sections, shops with their details and notices, phones, the Descubre web page and the
 * information text. Each test starts from the configuration loaded in setUp, opens a screen
 * through Screens and checks its rows or the intent a click starts. The empty-agenda case swaps
 * the application context passed to Injector for one whose town code differs, so the service
 * returns no events.
 */
package es.garvodex.lemur.screens;

import static es.garvodex.lemur.screens.Screens.next;
import static es.garvodex.lemur.screens.Screens.opened;
import static es.garvodex.lemur.screens.Screens.row;
import static es.garvodex.lemur.screens.Screens.start;
import static es.garvodex.lemur.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.categorias;
import es.garvodex.lemur.principal.comercios;
import es.garvodex.lemur.principal.descubre;
import es.garvodex.lemur.principal.telefonos;
import es.garvodex.lemur.ui.agenda.EventosFragment;
import es.garvodex.lemur.ui.bandos.BandosDeCategoriaActivity;
import es.garvodex.lemur.ui.business.BandosDeComercioActivity;
import es.garvodex.lemur.ui.business.BusinessActivity;
import es.garvodex.lemur.ui.informacion.InformacionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Agenda, sections, shops, phones and information, each as its screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void setUp() {
        Screens.loadModulos();
    }

    @Test
    public void agendaListsEventsOrSaysThereAreNone() {
        Activity agenda = Screens.host(EventosFragment::newInstance);
        // Waits for four events before reading the first one.
        View first = row(agenda, R.id.agendaRecyclerView, 4, 0);
        assertEquals("Concierto de la banda municipal", text(first, R.id.mititulo));
        assertEquals("Junio", text(first, R.id.falta));
        // With events present, the empty-list message stays hidden.
        assertEquals(View.GONE, agenda.findViewById(R.id.emptyListView).getVisibility());

        // a town the service has no events for
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // Only cod_municipio is overridden; every other string resolves as usual, so the request
        // differs only in the town it asks for.
        Resources otherTown = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.cod_municipio ? "villavacia" : super.getString(id);
            }
        };
        // The wrapper returns itself as the application context, so code that takes the
        // application context from the injector still sees the overridden resources.
        Injector.init(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return otherTown;
            }
        });
        // A new host is built after the re-init, so the fragment picks up the other town.
        Activity empty = Screens.host(EventosFragment::newInstance);
        View message = empty.findViewById(R.id.emptyListView);
        // The empty message appears only after the request completes, which is why the test polls
        // for it.
        TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.t21), text(message, R.id.emptyListView));
    }

    @Test
    public void sectionsListAndOpenOne() {
        Activity list = start(categorias.class);
        // Waits for four sections and takes the second one.
        View row = row(list, R.id.categoriesRecyclerView, 4, 1);
        String name = text(row, R.id.titulo_categoria);
        row.performClick();
        // The opened section list receives the tapped row's title as its category.
        assertEquals(name, opened(list, BandosDeCategoriaActivity.class).getStringExtra("category"));
    }

    @Test
    public void shopsListInfoAndNotices() {
        Activity list = start(comercios.class);
        View row = row(list, R.id.comerciosRecyclerView, 3, 0);
        assertEquals("Panadería El Trigal", text(row, R.id.titulo_categoria));

        // The info button inside the row opens the shop's details, while a tap on the row itself
        // opens its notices.
        row.findViewById(R.id.verInformacionComercio).performClick();
        BusinessActivity shop = start(BusinessActivity.class, opened(list, BusinessActivity.class));
        assertEquals("Panadería El Trigal", shop.getSupportActionBar().getTitle().toString());
        String details = text(shop, R.id.businessView);
        for (String detail : new String[]{"Calle Mayor 12", "924000111", "eltrigal@example.com", "L-S 7:30-14:00"}) {
            // Passing the whole text as the message shows what was rendered when a detail is
            // missing.
            assertTrue(details, details.contains(detail));
        }

        row(list, R.id.comerciosRecyclerView, 3, 2).performClick();
        Intent notices = opened(list, BandosDeComercioActivity.class);
        // The shop travels as a serialized Business, and its code identifies the third row.
        assertEquals("libreria", ((Business) notices.getSerializableExtra("comercio")).getCodigo_comercio());
        Activity shopNotices = start(BandosDeComercioActivity.class, notices);
        assertEquals("Prensa de verano", text(row(shopNotices, R.id.bandosDeComerciosRecyclerView, 5, 0), R.id.title));
    }

    @Test
    public void phonesListAndDial() {
        Activity list = start(telefonos.class);
        View row = row(list, R.id.telefonosRecyclerView, 5, 0);
        assertEquals("Ayuntamiento", text(row, R.id.descripcion));
        assertEquals("924000100", text(row, R.id.title));
        row.performClick();
        // Tapping a phone row starts a dial intent carrying the row's number.
        Intent dial = next(list);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:924000100", dial.getDataString());
    }

    @Test
    public void descubreShowsTheBackArrowOnAPageThatIsNotItsMenu() {
        Activity screen = start(descubre.class);
        // Robolectric gives a loaded page its address as its title, which lacks "Descubre "
        WebView web = screen.findViewById(R.id.webView);
        // onPageFinished is called by hand with the current address; since that title lacks
        // "Descubre ", the back arrow is shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        ImageView arrow = screen.findViewById(R.id.miimagen);
        assertEquals(R.drawable.atras_blanca, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // a phone link dials; any other link opens in the page
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the app handled the link itself by starting the dialer, which next then
        // returns.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:924000100"));
        assertEquals("tel:924000100", next(screen).getDataString());
        // False lets the WebView load an ordinary link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.towninfo.example/descubre/monumento.php?id=1"));
    }

    @Test
    public void informationText() {
        Activity info = Screens.host(InformacionFragment::newInstance);
        // The information text arrives asynchronously, so the test waits until its opening words
        // are shown.
        TestSupport.waitFor(() -> text(info, R.id.informacion).startsWith("Lemur es un municipio"));
        assertEquals("www.towninfo.example/lemur", text(info, R.id.url_garvodex));
    }
}
