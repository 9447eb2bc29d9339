/*
 * Takes the profile from the extras and fills the category spinner from a resource array. The user
 * can pick a gallery picture through ACTION_PICK, handled in onActivityResult. go_resumen checks
 * the description, re-encodes it, and either opens the summary at once or first deals with the
 * picture. With a picture it reads it, sends it base64-encoded by POST on an RxJava io thread, and
 * opens the summary only when the service answers success 1. abrir_resumen builds every extra the
 * summary gets, and this screen stays below the summary.
 */
package es.garvodex.lemur.principal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The incidence: a category, a description of at least 10 characters and an address, then its
 * summary (buzon_paso_resumen, or buzon_paso_resumen_otros for the category "Otros"). A picture from the
 * gallery is optional: it is first sent to the mailbox service, which keeps it under the name that then goes
 * on with its path; without one both go empty.
 */
public class buzon_paso1 extends InnerAppCompatActivity {

    /**
     * aux_detalle is set by go_resumen and read by abrir_resumen; the profile fields are copied
     * from the extras and passed on unchanged.
     */
    public String aux_detalle, nombre_pasado, apellidos_pasado, email_pasado, telefono_pasado;
    private Spinner categoria;
    private EditText detalle, direccion;
    private ImageView vista_imagen;
    /**
     * Null until a picture is picked; a later confirmed pick replaces it.
     */
    private Uri imagen;

    /**
     * Request code that marks the gallery result in onActivityResult.
     */
    private static final int ELEGIR_IMAGEN = 1;
    private static final String SUBIR_IMAGEN_URL = "http://www.buzon-municipal.example/buzon/buzon_webservice/subir_imagen.php";

    JSONParser jsonParser = new JSONParser();
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buzon_paso1);
        initToolbar(getString(R.string.buzon_incidencia_titulo));

        // The four profile extras come from buzon_comprobar_usuario; without extras this line
        // throws.
        Bundle extras = getIntent().getExtras();
        nombre_pasado = extras.getString("parametro_nombre");
        apellidos_pasado = extras.getString("parametro_apellidos");
        email_pasado = extras.getString("parametro_email");
        telefono_pasado = extras.getString("parametro_telefono");

        categoria = findViewById(R.id.categoria);
        categoria.setAdapter(ArrayAdapter.createFromResource(this, R.array.buzon_categorias, android.R.layout.simple_spinner_dropdown_item));
        detalle = findViewById(R.id.detalle);
        direccion = findViewById(R.id.direccion);
        vista_imagen = findViewById(R.id.imagen);

        findViewById(R.id.anadir_imagen).setOnClickListener(view -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ELEGIR_IMAGEN));

        findViewById(R.id.siguiente).setOnClickListener(view -> go_resumen(view));
    }

    public void go_resumen(View view) {
        // length() counts every character, spaces included: nine characters are refused and ten go
        // on.
        if (detalle.length() < 10) {
            Toast.makeText(getBaseContext(), getString(R.string.t57), Toast.LENGTH_LONG).show();
            return;
        }

        // the summary reads the description back from ISO-8859-1 to UTF-8
        aux_detalle = null;
        try {
            aux_detalle = new String(detalle.getText().toString().getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String nombre_categoria = categoria.getSelectedItem().toString();
        // an empty address goes as null: the summary then shows its own "no address" text
        String texto_direccion = direccion.getText().toString().trim();
        String nombre_direccion = texto_direccion.isEmpty() ? null : texto_direccion;

        // Without a picture no request is made and the summary opens at once.
        if (imagen == null) {
            abrir_resumen(nombre_categoria, nombre_direccion, "", "");
            return;
        }
        // The name is the device id, '_', the current milliseconds and ".jpg". It is fixed before
        // the request so that the same name is sent and then passed to the summary.
        String nombre_imagen = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + System.currentTimeMillis() + ".jpg";
        subscriptions.add(
                Single.fromCallable(() -> {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("cod_municipio", Injector.provideTownCode()));
                    params.add(new BasicNameValuePair("nombre_imagen", nombre_imagen));
                    // NO_WRAP keeps the base64 text on one line; JSONParser then URL-encodes its
                    // '+', '/' and '=' signs.
                    params.add(new BasicNameValuePair("imagen", Base64.encodeToString(leer(imagen), Base64.NO_WRAP)));
                    return jsonParser.makeHttpRequest(SUBIR_IMAGEN_URL, "POST", params);
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                json -> {
                                    // On success the summary gets the uploaded name and the
                                    // picture's content URI as picturePath. On a refusal or an
                                    // error only a toast shows and this screen stays, so the user
                                    // can press again.
                                    if (json.getInt("success") == 1) {
                                        abrir_resumen(nombre_categoria, nombre_direccion, nombre_imagen, imagen.toString());
                                    } else {
                                        Toast.makeText(this, getString(R.string.buzon_imagen_no_enviada) + " " + json.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                },
                                error -> Toast.makeText(this, R.string.buzon_imagen_no_enviada, Toast.LENGTH_LONG).show()
                        )
        );
    }

    private void abrir_resumen(String nombre_categoria, String nombre_direccion, String nombre_imagen, String picturePath) {
        // The category text must equal "Otros" exactly to pick the other summary; the extra names
        // are the ones buzon_insertar_aviso reads.
        Intent intent = new Intent(this, nombre_categoria.equals("Otros") ? buzon_paso_resumen_otros.class : buzon_paso_resumen.class);
        intent.putExtra("param_nombre_imagen", nombre_imagen);
        intent.putExtra("param_nombre_direccion", nombre_direccion);
        intent.putExtra("param_nombre_categoria", nombre_categoria);
        intent.putExtra("param_nombre_detalle", aux_detalle);
        intent.putExtra("param_nombre_picturePath", picturePath);
        intent.putExtra("param_nombre", nombre_pasado);
        intent.putExtra("param_apellidos", apellidos_pasado);
        intent.putExtra("param_email", email_pasado);
        intent.putExtra("param_telefono", telefono_pasado);
        // This screen is not finished, so back from the summary returns here.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a URI keeps the earlier picture.
        if (requestCode == ELEGIR_IMAGEN && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imagen = data.getData();
            vista_imagen.setImageURI(imagen);
        }
    }

    /**
     * Reads the whole picture into memory in 8 KB chunks until read returns -1; try-with-resources
     * closes the stream even on failure.
     */
    private byte[] leer(Uri uri) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream entrada = getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = entrada.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the callbacks from opening the summary or showing toasts after this
        // activity is destroyed.
        subscriptions.clear();
    }
}
