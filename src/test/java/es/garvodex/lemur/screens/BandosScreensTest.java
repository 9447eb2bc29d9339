/*
 * Robolectric tests of the notice screens, driven against the town configuration that setUp loads.
 * They check the category list's paging, its pull-to-refresh and a 20-entry edge case, then the
 * detail screen's attachment handling and the shops' notice list with a 10-entry edge case.
 * Screen-driving steps come from Screens. Rows and the page counter load asynchronously, so the
 * tests wait for them rather than reading them at once. withFirst changes a shared data file on
 * disk and restores it afterwards, so its checks only see the shortened data while they run.
 */
package es.garvodex.lemur.screens;

import static es.garvodex.lemur.screens.Screens.next;
import static es.garvodex.lemur.screens.Screens.opened;
import static es.garvodex.lemur.screens.Screens.row;
import static es.garvodex.lemur.screens.Screens.start;
import static es.garvodex.lemur.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.bando2;
import es.garvodex.lemur.principal.bandos_comercios;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.ui.bandos.BandosDeCategoriaActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notices list (paging, refresh), a notice in bando2, and the shops' notices. */
@RunWith(RobolectricTestRunner.class)
public class BandosScreensTest {

    @Before
    public void setUp() {
        // Each test needs the modulos flags filled in before any screen is started.
        Screens.loadModulos();
    }

    /**
     * The category travels as the "category" extra; passing null still adds the key, with a null
     * value.
     */
    private static Activity section(String category) {
        return start(BandosDeCategoriaActivity.class,
                new Intent().putExtra("category", category));
    }

    /** Runs the check with only the first n entries of the stub's data file, then restores the file. */
    private static void withFirst(String name, int n, Runnable check) throws IOException {
        // The path is relative to the working directory, so the tests must run from the project
        // root for the file to be found.
        Path file = Paths.get("stubs", "data", "lemur", name);
        byte[] original = Files.readAllBytes(file);
        // The JSON is parsed as a plain List, so the entries' fields do not matter; subList throws
        // if the file has fewer than n entries.
        List<?> entries = new Gson().fromJson(new String(original, StandardCharsets.UTF_8), List.class);
        Files.write(file, new Gson().toJson(entries.subList(0, n)).getBytes(StandardCharsets.UTF_8));
        try {
            check.run();
        } finally {
            // Restoring in finally means a failing check still puts the full data back; without
            // it, later tests would read the truncated file.
            Files.write(file, original);
        }
    }

    @Test
    public void noticesPageForwardAndBackAndRefresh() throws Exception {
        Activity list = section(null);
        // row waits until ten rows are loaded, which is one full page here, before reading the
        // first title.
        assertEquals("Curso de guitarra", text(row(list, R.id.bandosRecyclerView, 10, 0), R.id.title));
        assertEquals("1 de 3", text(list, R.id.paginade));

        list.findViewById(R.id.paginas_next).performClick();
        // Paging reloads asynchronously, so the test polls the counter instead of asserting right
        // after the click.
        TestSupport.waitFor(() -> text(list, R.id.paginade).equals("2 de 3"));
        assertEquals("Escuela de tenis", text(row(list, R.id.bandosRecyclerView, 10, 0), R.id.title));

        list.findViewById(R.id.paginas_prev).performClick();
        TestSupport.waitFor(() -> text(list, R.id.paginade).equals("1 de 3"));

        // pull to refresh: the spinner's listener reloads the page after a second
        RecyclerView recycler = list.findViewById(R.id.bandosRecyclerView);
        // The adapter before the refresh is kept so that the reload can be detected by the list
        // receiving a new adapter instance.
        RecyclerView.Adapter before = recycler.getAdapter();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swiperefresh);
        // The listener is read through reflection and called directly, which runs the same code a
        // swipe gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Advancing the main looper's clock by one second lets the delayed reload run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> recycler.getAdapter() != before);
        // After the refresh the list is back on the first of three pages.
        assertEquals("1 de 3", text(list, R.id.paginade));

        // 20 notices fill two pages, with no empty third
        withFirst("bandos.json", 20, () -> {
            Activity twenty = section(null);
            // Waiting for the first row ensures the page counter has been updated before it is
            // read.
            row(twenty, R.id.bandosRecyclerView, 10, 0);
            assertEquals("1 de 2", text(twenty, R.id.paginade));
        });
    }

    private static bando2 notice(String text) {
        // Opens the detail screen directly with the given notice text, so each case can test how
        // links and file names in that text are handled.
        return start(bando2.class, new Intent().putExtra("param_bando", text).putExtra("param_titulo", "Aviso"));
    }

    @Test
    public void noticeOpensWithImageAndShareButtons() {
        Activity list = section("Fiestas");
        // Waits for five rows of the "Fiestas" section, then opens the fourth.
        row(list, R.id.bandosRecyclerView, 5, 3).performClick();
        // opened checks that the click targeted bando2, and its intent is reused to start the
        // detail screen with the same extras.
        bando2 detail = start(bando2.class, opened(list, bando2.class));
        assertEquals("Cartel de las fiestas patronales", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Fiestas", text(detail, R.id.seccion));
        assertEquals("2025-03-19", text(detail, R.id.fecha));
        assertEquals("Ya está aquí el cartel ganador de las fiestas patronales.",
                text(detail, R.id.bando).trim());
        WebView image = detail.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image is shown as an img tag in HTML loaded into the first WebView.
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data
                .contains("<img src='http://www.avisora.example/archivos/cartel_fiestas.jpg'"));
        // With an image attachment the document viewer stays hidden, and the share button is
        // shown.
        assertEquals(View.GONE, detail.findViewById(R.id.webView2).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.menu_fab).getVisibility());

        // an accented file name, an extension before the link and another after it
        bando2 accented = notice("Cartel.png: Archivo adjunto: http://www.avisora.example/archivos/año.jpg (y logo.gif)");
        // Only the link after "Archivo adjunto:" is taken as the image; the names Cartel.png
        // before it and logo.gif after it are not.
        assertTrue(shadowOf((WebView) accented.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("<img src='http://www.avisora.example/archivos/año.jpg'"));
        // The attachment phrase and its link are cut out of the text, leaving the surrounding
        // words joined by a double space.
        assertEquals("Cartel.png:  (y logo.gif)", text(accented, R.id.bando));
    }

    @Test
    public void documentShownBelowAndNoShareWhenSocialOff() {
        // The flag is changed after setUp and before the screens open, so the detail screen reads
        // "no" and hides the share button.
        modulos.social_btn = "no";
        Activity list = section("Cultura");
        row(list, R.id.bandosRecyclerView, 7, 4).performClick();
        // next is used here, so the class of the started screen is not checked.
        bando2 detail = start(bando2.class, next(list));
        WebView document = detail.findViewById(R.id.webView2);
        assertEquals(View.VISIBLE, document.getVisibility());
        assertTrue(shadowOf(document).getLastLoadDataWithBaseURL().data
                .contains("url=http://www.avisora.example/archivos/programa_semana_libro.pdf"));
        assertEquals(View.GONE, detail.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.menu_fab).getVisibility());

        // a document named before its link, behind an image link that is not an attachment
        bando2 second = notice("Bases.pdf y foto http://www.avisora.example/archivos/foto.jpg Archivo adjunto: http://www.avisora.example/archivos/bases.pdf");
        assertTrue(shadowOf((WebView) second.findViewById(R.id.webView2)).getLastLoadDataWithBaseURL().data
                .contains("url=http://www.avisora.example/archivos/bases.pdf'"));
    }

    @Test
    public void shopNoticesPage() throws Exception {
        AppCompatActivity list = start(bandos_comercios.class);
        assertEquals("Prensa de verano", text(row(list, R.id.bandosDeComerciosRecyclerView, 10, 0), R.id.title));
        // This list uses its own counter view, with the "Página" wording.
        assertEquals("Página 1 de 2", text(list, R.id.paginade_clasico));

        list.findViewById(R.id.pagSiguiente_clasico).performClick();
        TestSupport.waitFor(() -> text(list, R.id.paginade_clasico).equals("Página 2 de 2"));
        // The second page holds two rows, and index 1 is the last notice.
        View last = row(list, R.id.bandosDeComerciosRecyclerView, 2, 1);
        assertEquals("Roscón por encargo", text(last, R.id.title));
        assertEquals("Panadería El Trigal", text(last, R.id.username));

        withFirst("bandos_comercios.json", 10, () -> {
            AppCompatActivity ten = start(bandos_comercios.class);
            row(ten, R.id.bandosDeComerciosRecyclerView, 10, 0);
            // With exactly ten entries the whole list fits on one page, so the counter reads 1 of
            // 1 with no second page.
            assertEquals("Página 1 de 1", text(ten, R.id.paginade_clasico));
        });
    }
}
