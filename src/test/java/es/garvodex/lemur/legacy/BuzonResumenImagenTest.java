/*
 * Opens the final summary step of the mailbox report with every field it expects passed as an
 * extra, including only the file name of a picture. The test then waits for the image view to
 * receive a drawable and checks its width of 16 pixels.
 */
package es.garvodex.lemur.legacy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.loopj.android.image.SmartImageView;

import es.garvodex.lemur.TestSupport;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.buzon_paso_resumen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuzonResumenImagenTest {

    @Before
    public void setUp() {
        TestSupport.start();
    }

    @Test
    public void theSummaryShowsThePictureTheServiceHolds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), buzon_paso_resumen.class)
                .putExtra("param_nombre_imagen", "farola_rota.png")
                .putExtra("param_nombre_categoria", "Alumbrado")
                .putExtra("param_nombre_detalle", "Farola apagada en la plaza")
                .putExtra("param_nombre_direccion", "Plaza Mayor 1")
                .putExtra("param_nombre_picturePath", "")
                .putExtra("param_nombre", "Ana")
                .putExtra("param_apellidos", "Pérez")
                .putExtra("param_email", "ana@example.org")
                .putExtra("param_telefono", "600000000");
        // setup() runs the activity up to resume, but the image view has no drawable until later.
        // The wait below polls for it instead of reading the drawable at once.
        buzon_paso_resumen activity = Robolectric.buildActivity(buzon_paso_resumen.class, intent).setup().get();

        SmartImageView imagen = activity.findViewById(R.id.imagen);
        TestSupport.waitFor(() -> imagen.getDrawable() != null);
        // A width of 16 ties the bitmap on screen to the picture named in param_nombre_imagen.
        assertEquals(16, ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth());
    }
}
