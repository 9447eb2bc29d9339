/*
 * Drives, under Robolectric, the detail screens that lists, menus and forms open, against the stub
 * town web service. The static helpers are shared building blocks. home runs the launcher and
 * builds the home screen from the intent the launcher starts. tapFirstRow taps a row once the list
 * has filled, and open checks and builds whatever activity was started next. The tests cover an
 * event's details, the next-event notice and its aviso flag, the feedback form and its service
 * call, the about screen's links and a shop notice.
 */
package es.garvodex.lemur.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.about;
import es.garvodex.lemur.principal.aviso_evento;
import es.garvodex.lemur.principal.bando2;
import es.garvodex.lemur.principal.condiciones_servicio;
import es.garvodex.lemur.principal.condiciones_uso;
import es.garvodex.lemur.principal.evento;
import es.garvodex.lemur.principal.insertar_feedback;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.principal.politica_privacidad;
import es.garvodex.lemur.principal.valorar_no;
import es.garvodex.lemur.stub.TownWebService;
import es.garvodex.lemur.ui.HomeActivityMoveContent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The detail screens the lists and menus open, against the stub town service. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /** The launcher with an initial section; aviso (when not null) is set as the configuration's aviso flag. */
    static Activity home(String section, String aviso) {
        // The initialSection extra picks the list the home opens with; the tests use agenda,
        // bandos and comercial.
        modulos launcher = Robolectric.buildActivity(modulos.class, new Intent().putExtra("initialSection", section)).setup().get();
        // A one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        // The flag is set after the launcher's load has finished and before the home is built, so
        // the home's fragment sees the test's value when it starts.
        if (aviso != null) modulos.aviso_eventos = aviso;
        return Robolectric.buildActivity(HomeActivityMoveContent.class, next[0]).setup().get();
    }

    /** Waits for the list's rows and taps the first one as the user does. */
    static void tapFirstRow(Activity home, int listId) {
        TestSupport.waitFor(() -> {
            RecyclerView list = home.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = home.findViewById(listId);
        // Robolectric does not lay views out on its own, so the list is measured and laid out at
        // 1080 by 1920 by hand; without that, findViewHolderForAdapterPosition finds no holder for
        // row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /**
     * Takes the next intent started by from, asserts that it targets expected, and builds that
     * activity from it. The intent is consumed, so a second call sees the one started after it.
     */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAnEventOpensItsDetails() {
        Activity home = home("agenda", null);
        tapFirstRow(home, R.id.agendaRecyclerView);
        evento detail = open(home, evento.class);

        // The row's title is read from the holder that is still bound in the home's list after the
        // tap.
        TextView row = (TextView) ((RecyclerView) home.findViewById(R.id.agendaRecyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mititulo);
        assertEquals(row.getText().toString(), text(detail, R.id.mititulo));
        // The action bar title must start with string t145 followed by a space; the rest is not
        // checked.
        assertTrue(detail.getSupportActionBar().getTitle().toString().startsWith(detail.getString(R.string.t145) + " "));
        assertFalse(text(detail, R.id.descripcion).isEmpty());
    }

    /** Opens the home's notices with the given aviso flag and returns the aviso_evento the fragment started, if any. */
    private static Intent noticeFrom(String aviso, String[] falta) {
        Activity home = home("bandos", aviso);
        TestSupport.waitFor(() -> ((RecyclerView) home.findViewById(R.id.bandosRecyclerView)).getAdapter() != null);
        // what the fragment received as the next event, as it shows it
        falta[0] = ((Button) home.findViewById(R.id.falta)).getText().toString();
        Intent notice = null;
        // Drains every started intent and keeps the last aviso_evento one, so other starts do not
        // hide it and none is left over for a later call.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(aviso_evento.class.getName())) notice = i;
        }
        return notice;
    }

    @Test
    public void aNextEventMinutesAwayOpensTheNoticeOnlyWithTheAvisoFlag() throws Exception {
        String[] falta = new String[1];
        // With only the stub's own events, the next one is not minutes away: the falta text has
        // PARA but not MINUTOS, and no notice opens even with the flag on.
        assertNull(noticeFrom("si", falta));
        assertTrue(falta[0], falta[0].contains(" PARA ") && !falta[0].contains("MINUTOS"));

        // the stub computes the time left from the clock: give it an event half an hour from now
        Path file = Paths.get("stubs", "data", "lemur", "eventos.json");
        // The original bytes are kept so the finally block restores the shared stub file whatever
        // the asserts do.
        byte[] original = Files.readAllBytes(file);
        String soon = LocalDateTime.now().plusMinutes(30).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        // Replacing the first opening bracket puts the new event at the front of the JSON array,
        // with its fecha in the yyyy-MM-dd HH:mm form the pattern produces.
        Files.write(file, new String(original, StandardCharsets.UTF_8).replaceFirst("\\[", "[{\"fecha\": \"" + soon
                + "\", \"seccion\": \"Cultura\", \"mititulo\": \"Cuentacuentos\", \"descripcion\": \"En la biblioteca.\"},")
                .getBytes(StandardCharsets.UTF_8));
        try {
            // With an event half an hour away, aviso no still opens nothing; only si opens the
            // notice, and the falta text then reads MINUTOS PARA.
            assertNull(noticeFrom("no", falta));
            Intent started = noticeFrom("si", falta);
            assertTrue(falta[0], falta[0].contains("MINUTOS PARA"));
            aviso_evento notice = Robolectric.buildActivity(aviso_evento.class, started).setup().get();
            // The notice repeats the falta text the home showed and the title of the inserted
            // event.
            assertEquals(falta[0], text(notice, R.id.falta));
            assertEquals("Cuentacuentos", text(notice, R.id.evento));
            notice.findViewById(R.id.cerrar).performClick();
            assertTrue(notice.isFinishing());
        } finally {
            // Restores the stub file so later tests read the original events.
            Files.write(file, original);
        }
    }

    @Test
    public void aRatingTextReachesTheServiceAndTheScreensClose() {
        valorar_no form = Robolectric.buildActivity(valorar_no.class).setup().get();
        ((EditText) form.findViewById(R.id.detalle)).setText("Añadan el menú del comedor");
        form.findViewById(R.id.siguiente).performClick();
        // The form starts the sender for a result, so its intent is taken from the for-result
        // list.
        Intent sent = shadowOf(form).getNextStartedActivityForResult().intent;
        insertar_feedback sender = Robolectric.buildActivity(insertar_feedback.class, sent).setup().get();

        // The sender finishes itself once the service has answered, so waiting for that covers the
        // asynchronous call.
        TestSupport.waitFor(sender::isFinishing);
        List<Map<String, String>> received = TownWebService.received("feedback");
        assertEquals(1, received.size());
        assertEquals("Añadan el menú del comedor", received.get(0).get("detalle"));
        // Besides the text, the stub records the town code and that the request came over https.
        assertEquals("lemur", received.get(0).get("cod_municipio"));
        assertEquals("https", received.get(0).get("scheme"));
        assertEquals(Activity.RESULT_OK, shadowOf(sender).getResultCode());
        assertEquals(sender.getString(R.string.feedback_recibido), ShadowToast.getTextOfLatestToast());

        // Passing the sender's result code back to the form is what makes the form finish.
        shadowOf(form).receiveResult(sent, shadowOf(sender).getResultCode(), null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRefusalOfTheServiceIsShown() {
        // An empty detail leads to a refusal: the sender finishes cancelled, its toast starts with
        // feedback_no_recibido and a space, and the stub records nothing.
        insertar_feedback sender = Robolectric.buildActivity(insertar_feedback.class,
                new Intent().putExtra("param_nombre_detalle", "")).setup().get();

        TestSupport.waitFor(sender::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sender).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(sender.getString(R.string.feedback_no_recibido) + " "));
        assertTrue(TownWebService.received("feedback").isEmpty());
    }

    @Test
    public void aboutsThreeLinksOpenTheirTexts() {
        about screen = Robolectric.buildActivity(about.class).setup().get();
        assertEquals("Versión 6.4.1", text(screen, R.id.version));
        // Each row pairs a button's label string, the screen that button must open, and the string
        // that screen must show in texto.
        Object[][] links = {
                {R.string.scr_aviso_legal, condiciones_servicio.class, R.string.condiciones_servicio_texto},
                {R.string.scr_politica, politica_privacidad.class, R.string.politica_privacidad_texto},
                {R.string.scr_condiciones, condiciones_uso.class, R.string.condiciones_uso_texto}};
        for (Object[] link : links) {
            // The button is looked up by its label text across the whole window.
            button(screen.getWindow().getDecorView(), screen.getString((Integer) link[0])).performClick();
            @SuppressWarnings("unchecked")
            AppCompatActivity page = open(screen, (Class<AppCompatActivity>) link[1]);
            assertEquals(page.getString((Integer) link[2]), text(page, R.id.texto));
        }
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals label. It returns
     * null when none matches.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aShopNoticeOpensInBando2() {
        Activity home = home("comercial", null);
        tapFirstRow(home, R.id.bandosDeComerciosRecyclerView);
        bando2 notice = open(home, bando2.class);

        assertFalse(text(notice, R.id.bando).isEmpty());
        // The shop notice receives its id in param_id, and its action bar title comes from
        // param_titulo.
        assertNotNull(notice.getIntent().getStringExtra("param_id"));
        assertEquals(notice.getIntent().getStringExtra("param_titulo"), notice.getSupportActionBar().getTitle());
    }
}
