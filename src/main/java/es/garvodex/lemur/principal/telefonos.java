/*
 * Hosts TelefonosFragment in pantalla_fragmento, which supplies the toolbar, the progress view and
 * the UiBus handling, under the legacy_telefonos title.
 */
package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.telefonos.TelefonosFragment;

public class telefonos extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getString(R.string.legacy_telefonos);
    }

    @Override
    protected Fragment fragmento() {
        return TelefonosFragment.newInstance();
    }
}
