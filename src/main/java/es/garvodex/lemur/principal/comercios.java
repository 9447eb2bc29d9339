/*
 * Shops screen, titled with the shops string; its content is a new ComerciosFragment.
 */
package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.business.ComerciosFragment;

public class comercios extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getString(R.string.legacy_comercios);
    }

    @Override
    protected Fragment fragmento() {
        return ComerciosFragment.newInstance();
    }
}
