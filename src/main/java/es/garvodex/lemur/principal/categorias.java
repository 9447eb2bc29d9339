/*
 * Sections screen, titled with the sections string; its content is a new CategoriasFragment.
 */
package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.bandos.CategoriasFragment;

public class categorias extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getString(R.string.legacy_secciones);
    }

    @Override
    protected Fragment fragmento() {
        return CategoriasFragment.newInstance();
    }
}
