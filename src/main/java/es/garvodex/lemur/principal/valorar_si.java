/*
 * Second step after a positive answer. The "si" button opens the app's store listing through a
 * view intent, and the "no" button just closes the screen. Both buttons close this screen; only
 * "si" starts another activity.
 */
package es.garvodex.lemur.principal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import es.garvodex.lemur.informa.R;

public class valorar_si extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.valorar_si);

        findViewById(R.id.si).setOnClickListener(v -> si(v));
        findViewById(R.id.no).setOnClickListener(v -> no(v));

    }

    public void cerrar(View vista) {
        vibrar();
        finish();
    }

    public void no(View vista) {
        vibrar();
        finish();
    }

    public void si(View vista) {
        // Closing first means that, on returning from the store, the user lands on the screen that
        // was below the rating question.
        finish();
        vibrar();

        // The package id is built from cod_municipio, e.g. "xyz" gives
        // id=es.garvodex.xyz.informa; it must match the published package of each build.
        String link = "https://play.google.com/store/apps/details?id=es.garvodex."+getString(R.string.cod_municipio)+".informa";
        // ACTION_VIEW with an https URI lets the system pick whichever installed app handles the
        // link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        startActivity(i);
    }

    public void vibrar() {
    }
}
