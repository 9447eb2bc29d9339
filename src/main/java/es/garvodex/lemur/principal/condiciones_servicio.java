/*
 * Shows the terms-of-service text from a string resource in the shared legal-text layout, with its
 * own title in the toolbar.
 */
package es.garvodex.lemur.principal;

import android.os.Bundle;
import android.widget.TextView;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

public class condiciones_servicio extends InnerAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texto_legal);
        initToolbar(getString(R.string.condiciones_servicio_titulo));
        ((TextView) findViewById(R.id.texto)).setText(R.string.condiciones_servicio_texto);
    }
}
