package es.garvodex.lemur.principal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import es.garvodex.lemur.informa.R;

/**
 * The notice BandosFragment opens when the next event is minutes away (extras evento and falta).
 */
public class aviso_evento extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aviso_evento);

        ((TextView) findViewById(R.id.evento)).setText(getIntent().getStringExtra("evento"));
        ((TextView) findViewById(R.id.falta)).setText(getIntent().getStringExtra("falta"));
        findViewById(R.id.cerrar).setOnClickListener(view -> finish());
    }
}
