/*
 * Mailbox entry screen, titled with the mailbox string; its content is a new BuzonIntroFragment.
 */
package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.buzon.BuzonIntroFragment;

public class buzon_intro extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getString(R.string.legacy_buzon);
    }

    @Override
    protected Fragment fragmento() {
        return BuzonIntroFragment.newInstance();
    }
}
