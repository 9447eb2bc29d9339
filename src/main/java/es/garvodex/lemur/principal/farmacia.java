/*
 * Pharmacies screen: a WebFragment loads the portal's pharmacy page, with this town's code and the
 * app name as query parameters.
 */
package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.web.WebFragment;

public class farmacia extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getString(R.string.legacy_farmacias);
    }

    @Override
    protected Fragment fragmento() {
        return WebFragment.newInstance("http://www.portal-local.example/web_app/farmacia.php?cod_municipio=" + getString(R.string.cod_municipio) + "&nombre_app=" + getString(R.string.app_name));
    }
}
