package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.business.BandosDeComerciosFragment;

public class bandos_comercios extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getString(R.string.legacy_comunicados_comerciales);
    }

    // The notices of every shop, from page pag (counted from 1); the fragment takes no section or search.
    @Override
    protected Fragment fragmento() {
        return BandosDeComerciosFragment.newInstance(null, getIntent().getIntExtra("pag", 1) - 1);
    }
}
