/*
 * Discover screen, titled with the descubre string; its content is a new DescubreFragment.
 */
package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.descubre.DescubreFragment;

public class descubre extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getString(R.string.legacy_descubre);
    }

    @Override
    protected Fragment fragmento() {
        return DescubreFragment.newInstance();
    }
}
