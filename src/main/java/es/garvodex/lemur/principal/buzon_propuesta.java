/*
 * Lets the user write a free-text proposal and submit it with their contact details. onCreate
 * reads name, surnames, email and phone from the extras and wires the next button to
 * insertar_propuesta. That handler requires at least 10 characters and re-encodes the text. It
 * then sends the text through BuzonRepo.insertarPropuesta on an IO thread, going to the home
 * screen on success or hiding the progress bar on error. Subscriptions live in a
 * CompositeDisposable that onDestroy clears, so a late result is dropped once the screen is gone.
 */
package es.garvodex.lemur.principal;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.garvodex.lemur.data.BuzonRepo;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.HomeActivityMoveContent;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;

public class buzon_propuesta extends InnerAppCompatActivity {
    private TextView titulo1;

    public String aux_detalle, detalle_text, nombre_pasado, apellidos_pasado, email_pasado, telefono_pasado;
    private EditText detalle;
    private ProgressBar progress;

    /**
     * Holds the in-flight submission so onDestroy can dispose it.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buzon_propuesta);
        progress = findViewById(R.id.progress);
        initToolbar(getString(R.string.t74));


        // The contact extras use the parametro_ keys; missing ones stay null and are sent to the
        // repository as null.
        Bundle extras = getIntent().getExtras();
        nombre_pasado = extras.getString("parametro_nombre");
        apellidos_pasado = extras.getString("parametro_apellidos");
        email_pasado = extras.getString("parametro_email");
        telefono_pasado = extras.getString("parametro_telefono");


        findViewById(R.id.siguiente).setOnClickListener(view ->  insertar_propuesta(view));
    }

    public void insertar_propuesta(View view) {
        vibrar();
        detalle = findViewById(R.id.detalle);

        // length() counts characters of the current text: "123456789" (9) shows the t57 message
        // and sends nothing, while 10 characters go through.
        if(detalle.length()<10){ Toast.makeText(getBaseContext(),getString(R.string.t57), 5).show(); }
        else {
            String detalle_text = detalle.getText().toString();



            aux_detalle = null;
            try {
                // Each UTF-8 byte becomes one ISO-8859-1 character, so "é" (bytes C3 A9) becomes
                // the two characters "Ã©"; every byte maps, so nothing is lost, and on an encoding
                // failure aux_detalle stays null.
                aux_detalle = new String(detalle_text.getBytes("UTF-8"), "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // Hidden again only on error; on success the screen is left instead.
            progress.setVisibility(View.VISIBLE);
            String android_id = Settings.Secure.getString(this.getContentResolver(),  Settings.Secure.ANDROID_ID);
            // subscribeOn(io) keeps the network call off the main thread; observeOn(mainThread)
            // lets both callbacks touch views and start activities.
            subscriptions.add(
                  BuzonRepo.insertarPropuesta(android_id, Injector.provideTownCode(), nombre_pasado, apellidos_pasado, aux_detalle, email_pasado, telefono_pasado)
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(
                          result -> {
                              Toast.makeText(this, R.string.t70, Toast.LENGTH_LONG).show();
                              // Opens the home screen with initialSection set to "bandos".
                              Intent myIntent = new Intent(this, HomeActivityMoveContent.class);
                              myIntent.putExtra("initialSection", "bandos");
                              myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                              myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                              startActivity(myIntent);
                              finish();
                          },
                          error -> {
                              // The typed text stays in place, so the user can retry after the
                              // error.
                              Toast.makeText(this, "Ha ocurrido un error", Toast.LENGTH_LONG).show();
                              progress.setVisibility(View.GONE);
                          }
                      )
            );
        }
    }

    /**
     * Runs the same length check and re-encoding as insertar_propuesta, but only shows the
     * re-encoded text in a toast and submits nothing.
     */
    public void go_paso_fin(View view) {
        vibrar();
        detalle = findViewById(R.id.detalle);

        if(detalle.length()<10){ Toast.makeText(getBaseContext(),getString(R.string.t57), 5).show(); }
        else {
            String detalle_text = detalle.getText().toString();
            aux_detalle = null;
            try {
                aux_detalle = new String(detalle_text.getBytes("UTF-8"), "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            Toast.makeText(this,aux_detalle,5).show();
            }

        }

    /**
     * Closes the form and discards the typed text.
     */
    public void atras(View view) { finish(); }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes the pending subscription, so its callbacks never run against the
        // destroyed activity.
        subscriptions.clear();
    }

    public void vibrar() {
    }
}
