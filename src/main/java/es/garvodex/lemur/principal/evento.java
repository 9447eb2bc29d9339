package es.garvodex.lemur.principal;

import android.os.Bundle;
import android.widget.TextView;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

/**
 * One event of the agenda: param_titulo (its day and hour) as the heading, then its title, section,
 * month and description.
 */
public class evento extends InnerAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento);

        Bundle extras = getIntent().getExtras();
        initToolbar(extras.getString("param_titulo"));
        ((TextView) findViewById(R.id.mititulo)).setText(extras.getString("param_mititulo"));
        ((TextView) findViewById(R.id.seccion)).setText(extras.getString("param_seccion"));
        ((TextView) findViewById(R.id.mes)).setText(extras.getString("param_mes"));
        ((TextView) findViewById(R.id.descripcion)).setText(extras.getString("param_descripcion"));
    }
}
