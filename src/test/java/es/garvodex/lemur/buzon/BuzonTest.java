/*
 * Robolectric tests that drive the mailbox screens by building each activity from the intent the
 * previous one started, filling its EditTexts and clicking. They then check the next intent's
 * extras and the form fields the stub TownWebService recorded under a request name such as
 * "perfil", "propuesta" or "aviso". open and text come from DetailScreensTest, and background
 * sends are awaited with TestSupport.waitFor.
 */
package es.garvodex.lemur.buzon;

import static es.garvodex.lemur.detail.DetailScreensTest.open;
import static es.garvodex.lemur.detail.DetailScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.image.SmartImageView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.buzon_comprobar_usuario;
import es.garvodex.lemur.principal.buzon_insertar_aviso;
import es.garvodex.lemur.principal.buzon_paso1;
import es.garvodex.lemur.principal.buzon_paso_resumen;
import es.garvodex.lemur.principal.buzon_paso_resumen_otros;
import es.garvodex.lemur.principal.buzon_paso_update_perfil;
import es.garvodex.lemur.principal.buzon_propuesta;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.stub.TownWebService;
import es.garvodex.lemur.ui.HomeActivityMoveContent;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The citizen mailbox, from the home's "comunica" section to the stub mailbox service. */
@RunWith(RobolectricTestRunner.class)
public class BuzonTest {

    /**
     * Runs before each test, so every test starts with the stub service cleared.
     */
    @Before
    public void setUp() {
        TestSupport.start();
        // ANDROID_ID is fixed so tests can assert it in the sent proposal and as the prefix of the
        // picture name.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /**
     * Writes straight into the EditText with that id, without focus or key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds an intent carrying the four profile extras that the screens after the profile step
     * read, so those screens can be opened directly without buzon_comprobar_usuario.
     */
    private static Intent profile(Class<?> target) {
        return new Intent(RuntimeEnvironment.getApplication(), target)
                .putExtra("parametro_nombre", "Ana").putExtra("parametro_apellidos", "Ruiz")
                .putExtra("parametro_email", "ana@example.org").putExtra("parametro_telefono", "600111222");
    }

    /**
     * Goes the whole way from the launcher to a sent profile, then checks that a second visit
     * skips the form.
     */
    @Test
    public void aFirstUseAsksForTheProfileAndSendsIt() {
        // modulos forwards initialSection to the home, and the intent it starts is then built into
        // a real home activity.
        modulos launcher = Robolectric.buildActivity(modulos.class, new Intent().putExtra("initialSection", "buzon")).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        Activity home = Robolectric.buildActivity(HomeActivityMoveContent.class, next[0]).setup().get();
        // The mailbox section appears only after the home has loaded, so the test waits for its
        // button.
        TestSupport.waitFor(() -> home.findViewById(R.id.buzonIncidencia) != null);

        home.findViewById(R.id.buzonIncidencia).performClick();
        buzon_comprobar_usuario form = open(home, buzon_comprobar_usuario.class);
        assertEquals("inicio", form.getIntent().getStringExtra("param_desde"));

        // every field is required
        type(form, R.id.nombre, "Ana María");
        // The phone is still blank here, so Next must mark that field with an error and start
        // nothing.
        type(form, R.id.apellidos, "Ruiz");
        type(form, R.id.email, "ana@example.org");
        form.findViewById(R.id.siguiente).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.telefono)).getError());
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.telefono, "600111222");
        form.findViewById(R.id.siguiente).performClick();
        buzon_paso_update_perfil sender = open(form, buzon_paso_update_perfil.class);
        // The profile is sent in the background; the test waits until the stub has recorded
        // exactly one perfil request.
        TestSupport.waitFor(() -> TownWebService.received("perfil").size() == 1);
        Map<String, String> perfil = TownWebService.received("perfil").get(0);
        // Worked value: the space in "Ana María" arrives as an underscore, and the request came
        // over https.
        assertEquals("Ana_María", perfil.get("nombre"));
        assertEquals("600111222", perfil.get("telefono"));
        assertEquals("https", perfil.get("scheme"));

        // then on to the incidence, and the profile is kept for the next time
        TestSupport.waitFor(() -> shadowOf(sender).peekNextStartedActivity() != null);
        // The incidence form receives the name exactly as sent, underscore included.
        assertEquals("Ana_María", open(sender, buzon_paso1.class).getIntent().getStringExtra("parametro_nombre"));
        // The second visit, through inicio_consulta, finds the stored profile: it opens
        // buzon_propuesta straight away with the saved email and finishes itself.
        buzon_comprobar_usuario again = Robolectric.buildActivity(buzon_comprobar_usuario.class,
                new Intent().putExtra("param_desde", "inicio_consulta")).setup().get();
        assertEquals("ana@example.org", open(again, buzon_propuesta.class).getIntent().getStringExtra("parametro_email"));
        assertTrue(again.isFinishing());
    }

    /**
     * On the proposal path the sender starts nothing itself, and the form moves on once its result
     * comes back.
     */
    @Test
    public void aFirstProposalGoesOnToItsFormOnceTheProfileIsSent() {
        ActivityController<buzon_comprobar_usuario> controller = Robolectric.buildActivity(buzon_comprobar_usuario.class,
                new Intent().putExtra("param_desde", "inicio_propuesta")).setup();
        buzon_comprobar_usuario form = controller.get();
        type(form, R.id.nombre, "Ana");
        type(form, R.id.apellidos, "Ruiz");
        type(form, R.id.email, "ana@example.org");
        type(form, R.id.telefono, "600111222");
        form.findViewById(R.id.siguiente).performClick();
        buzon_paso_update_perfil sender = open(form, buzon_paso_update_perfil.class);
        // The sender finishes without starting a next screen for this entry point.
        TestSupport.waitFor(sender::isFinishing);
        assertNull(shadowOf(sender).getNextStartedActivity());

        // The form is paused and stopped as if it sat behind the sender. The canceled result that
        // follows still sends it on to buzon_propuesta with the profile, and it finishes.
        controller.pause().stop();
        shadowOf(form).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals("600111222", open(form, buzon_propuesta.class).getIntent().getStringExtra("parametro_telefono"));
        assertTrue(form.isFinishing());
    }

    /**
     * Example: "Bancos" (6 characters) is refused with the t57 toast. The longer text is sent,
     * confirmed with t70, and the user is returned to the home.
     */
    @Test
    public void aProposalOfTenCharactersIsSentAndConfirmedAShorterOneRefused() {
        buzon_propuesta form = Robolectric.buildActivity(buzon_propuesta.class, profile(buzon_propuesta.class)).setup().get();

        type(form, R.id.detalle, "Bancos");
        form.findViewById(R.id.siguiente).performClick();
        assertEquals(form.getString(R.string.t57), ShadowToast.getTextOfLatestToast());

        type(form, R.id.detalle, "Poner más bancos en el parque");
        form.findViewById(R.id.siguiente).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.t70), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivityMoveContent.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // Exactly one request is recorded, and it carries the town code, the ANDROID_ID set in
        // setUp and the https scheme.
        assertEquals(1, TownWebService.received("propuesta").size());
        Map<String, String> propuesta = TownWebService.received("propuesta").get(0);
        assertEquals("Poner más bancos en el parque", propuesta.get("detalle"));
        assertEquals("Ana", propuesta.get("nombre"));
        assertEquals("lemur", propuesta.get("cod_municipio"));
        assertEquals("a1b2c3d4", propuesta.get("android_id"));
        assertEquals("https", propuesta.get("scheme"));
    }

    /**
     * Walks through category, text, address and picture, checks each value on the summary, then
     * checks the same values in the sent aviso request.
     */
    @Test
    public void anIncidenceGoesThroughCategoryTextAddressAndPictureToItsSummaryAndIsSent() throws Exception {
        buzon_paso1 form = Robolectric.buildActivity(buzon_paso1.class, profile(buzon_paso1.class)).setup().get();
        ((Spinner) form.findViewById(R.id.categoria)).setSelection(1);
        type(form, R.id.detalle, "Papelera rota junto a la estación");
        type(form, R.id.direccion, "Calle Mayor 1");

        // a picture from the gallery, 16 pixels wide
        form.findViewById(R.id.anadir_imagen).performClick();
        // The add-image button starts an ACTION_PICK intent, and the test answers it itself.
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/data/archivos/lemur/farola_rota.png"));
        // No provider exists for this content uri, so the shadow resolver serves the PNG file's
        // bytes for it and the form can read the picture.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
        // Delivers the picked uri to the form as if the gallery had returned it.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        form.findViewById(R.id.siguiente).performClick();

        // The summary is not started at once, so the test waits for its intent before opening it.
        TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        buzon_paso_resumen summary = open(form, buzon_paso_resumen.class);
        String name = summary.getIntent().getStringExtra("param_nombre_imagen");
        // The image name starts with the ANDROID_ID from setUp followed by an underscore.
        assertTrue(name, name.startsWith("a1b2c3d4_"));
        SmartImageView shown = summary.findViewById(R.id.imagen);
        TestSupport.waitFor(() -> shown.getDrawable() != null);
        // The summary loads the picture itself, which is 16 pixels wide.
        assertEquals(16, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertEquals("Limpieza", text(summary, R.id.categoria_valor));
        assertEquals("Papelera rota junto a la estación", text(summary, R.id.descripcion_valor));
        assertEquals("Calle Mayor 1", text(summary, R.id.ubicacion_valor));
        // Name and surnames from the profile extras, joined by a space.
        assertEquals("Ana Ruiz", text(summary, R.id.nombre_valor));

        // Sending goes through buzon_insertar_aviso, which finishes with a toast and opens the
        // home.
        summary.findViewById(R.id.enviar).performClick();
        buzon_insertar_aviso sender = open(summary, buzon_insertar_aviso.class);
        TestSupport.waitFor(sender::isFinishing);
        assertEquals(sender.getString(R.string.buzon_aviso_recibido), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivityMoveContent.class.getName(), shadowOf(sender).getNextStartedActivity().getComponent().getClassName());

        Map<String, String> aviso = TownWebService.received("aviso").get(0);
        assertEquals("Limpieza", aviso.get("categoria"));
        assertEquals("Papelera rota junto a la estación", aviso.get("detalle"));
        assertEquals("Calle Mayor 1", aviso.get("direccion"));
        assertEquals("ana@example.org", aviso.get("email"));
        assertEquals("https", aviso.get("scheme"));
        // The request carries the generated image name and the picked content uri as separate
        // fields.
        assertEquals(name, aviso.get("imagen"));
        assertEquals(picture.toString(), aviso.get("param_nombre_picturePath"));
    }

    /**
     * The last spinner entry is Otros, which leads to buzon_paso_resumen_otros instead of
     * buzon_paso_resumen.
     */
    @Test
    public void shortTextIsRefusedAndOtrosHasItsOwnSummary() {
        buzon_paso1 form = Robolectric.buildActivity(buzon_paso1.class, profile(buzon_paso1.class)).setup().get();
        Spinner categoria = form.findViewById(R.id.categoria);
        categoria.setSelection(categoria.getCount() - 1);
        // "Ruido" (5 characters) gets the same t57 toast as a short proposal and starts nothing.
        type(form, R.id.detalle, "Ruido");
        form.findViewById(R.id.siguiente).performClick();
        assertEquals(form.getString(R.string.t57), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.detalle, "Ruido de obras por la noche");
        form.findViewById(R.id.siguiente).performClick();
        buzon_paso_resumen_otros summary = open(form, buzon_paso_resumen_otros.class);
        assertEquals("Otros", text(summary, R.id.categoria_valor));
        // no address typed: the summary says so
        assertTrue(text(summary, R.id.ubicacion_valor).startsWith("No se ha incluido"));
    }
}
