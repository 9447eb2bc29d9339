/*
 * Collects written feedback after a negative answer and hands it to the insertar_feedback
 * activity. insertar_feedback is called from the "siguiente" button. It requires at least 10
 * characters, converts the text, and starts the next screen for a result. onActivityResult then
 * closes this screen. go_paso_fin runs the same check and conversion but only shows the converted
 * text in a toast.
 */
package es.garvodex.lemur.principal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.garvodex.lemur.informa.R;

import java.io.UnsupportedEncodingException;

public class valorar_no extends AppCompatActivity {

    private EditText detalle;
    /**
     * Set on each accepted submission; reset to null first, so a failed conversion never reuses
     * earlier text.
     */
    public String aux_detalle;
    public String detalle_text;

    private TextView titulo1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.valorar_no);

        findViewById(R.id.siguiente).setOnClickListener(v -> insertar_feedback(v));
    }

    public void insertar_feedback(View vista) {
        vibrar();
        detalle = findViewById(R.id.detalle);

        // Counts the characters currently in the field. For example, "corto" (5) only shows the
        // t57 message and nothing is sent.
        if (detalle.length() < 10)
            Toast.makeText(getBaseContext(), getString(R.string.t57), 5).show();
        else {
            String nombre_detalle = detalle.getText().toString();

            aux_detalle = null;

            // los bytes UTF-8 se reinterpretan como ISO-8859-1
            try {
                // Each UTF-8 byte becomes one char, so "ñ" (two bytes) arrives as two chars. If
                // the charset lookup throws, aux_detalle stays null and null is put as the extra.
                aux_detalle = new String(nombre_detalle.getBytes("UTF-8"), "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Intent i = new Intent(this, insertar_feedback.class);
            i.putExtra("param_nombre_detalle", aux_detalle);
            // Request code 0; whatever comes back is handled by onActivityResult below.
            startActivityForResult(i, 0);
        }
    }

    public void go_paso_fin(View vista) {
        vibrar();
        detalle = findViewById(R.id.detalle);

        if (detalle.length() < 10)
            Toast.makeText(getBaseContext(), "El texto es demasiado corto", 5).show();
        else {
            String nombre_detalle = detalle.getText().toString();

            aux_detalle = null;

            // los bytes UTF-8 se reinterpretan como ISO-8859-1
            try {
                aux_detalle = new String(nombre_detalle.getBytes("UTF-8"), "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Shows the converted text instead of sending it anywhere.
            Toast.makeText(this, aux_detalle, 5).show();
        }
    }

    public void cerrar(View vista) {
        vibrar();
        finish();
    }

    public void atras(View vista) {
        finish();
    }


    public void vibrar() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes on any result, including a cancel, so the user returns to the screen below
        // instead of this form.
        finish();
    }

}
