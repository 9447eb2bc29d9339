/*
 * Shows the privacy policy text from string resources under the inner toolbar, whose up arrow
 * closes the screen.
 */
package es.garvodex.lemur.principal;

import android.os.Bundle;
import android.widget.TextView;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.InnerAppCompatActivity;

public class politica_privacidad extends InnerAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold views with ids toolbar and texto, because initToolbar and the next
        // line look them up by id.
        setContentView(R.layout.activity_texto_legal);
        initToolbar(getString(R.string.politica_privacidad_titulo));
        ((TextView) findViewById(R.id.texto)).setText(R.string.politica_privacidad_texto);
    }
}
