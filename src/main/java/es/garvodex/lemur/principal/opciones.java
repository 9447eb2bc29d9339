package es.garvodex.lemur.principal;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

/**
 * bando2's options for a notice: shows the notice it is given (param_bando, param_titulo, param_seccion).
 */
public class opciones extends InnerAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opciones);

        Bundle extras = getIntent().getExtras();
        String bando = extras.getString("param_bando");
        initToolbar(extras.getString("param_titulo"));
        ((TextView) findViewById(R.id.seccion)).setText(extras.getString("param_seccion"));

        // as in bando2: a text with '<' and '>' is HTML
        TextView texto = findViewById(R.id.bando);
        if (bando.indexOf("<") != -1 && bando.indexOf(">") != -1) {
            texto.setText(Html.fromHtml(bando));
        } else {
            texto.setText(bando);
        }
    }
}
