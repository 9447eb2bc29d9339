/*
 * Asks whether the user likes the app and sends them to one of two follow-up screens. The question
 * is built from two string resources with the quoted app name between them. The "si" button opens
 * valorar_si and the "no" button opens valorar_no, and each first closes this screen.
 */
package es.garvodex.lemur.principal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import es.garvodex.lemur.informa.R;

public class valorar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.valorar);

        //---cambiar el titulo---
        TextView pregunta = findViewById(R.id.pregunta);
        // For example, with app_name "Foo" the text reads t125, then a space and "Foo" in quotes,
        // then t126.
        pregunta.setText(getString(R.string.t125)+" \" "+getString(R.string.app_name)+"\" "+ getString(R.string.t126));

        findViewById(R.id.no).setOnClickListener(v -> no(v));
        findViewById(R.id.si).setOnClickListener(v -> si(v));
    }

    public void cerrar(View vista) {
        vibrar();
        finish();
    }

    public void si(View vista) {
        // finish() only marks this screen to close, so the following startActivity still runs, and
        // Back from the follow-up screen skips this question.
        finish();
        vibrar();
        Intent i = new Intent(this, valorar_si.class);
        startActivity(i);
    }

    public void no(View vista) {
        finish();
        vibrar();
        Intent i = new Intent(this, valorar_no.class);
        startActivity(i);
    }

    public void vibrar() {
    }
}
