/*
 * Notices screen titled with the seccion extra; fragmento passes the section, the busqueda search
 * and a zero-based page to BandosFragment.
 */
package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.bandos.BandosFragment;

public class bandos extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getIntent().getStringExtra("seccion");
    }

    // A seccion equal to the app's name means every section; pag counts from 1.
    @Override
    protected Fragment fragmento() {
        // E.g. seccion equal to the app name and pag 3 give section null and page 2; without pag
        // the page is 0.
        String seccion = getIntent().getStringExtra("seccion");
        return BandosFragment.newInstance(seccion.equals(getString(R.string.app_name)) ? null : seccion,
                getIntent().getStringExtra("busqueda"), false, getIntent().getIntExtra("pag", 1) - 1);
    }
}
