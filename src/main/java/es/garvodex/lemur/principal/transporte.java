/*
 * Shows a transport web page in a WebFragment inside the pantalla_fragmento host, titled with
 * legacy_transporte.
 */
package es.garvodex.lemur.principal;

import android.support.v4.app.Fragment;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.web.WebFragment;

public class transporte extends pantalla_fragmento {

    @Override
    protected String titulo() {
        return getString(R.string.legacy_transporte);
    }

    @Override
    protected Fragment fragmento() {
        // The town code and app name come from string resources and are appended as the
        // cod_municipio and nombre_app query parameters.
        return WebFragment.newInstance("http://www.portal-local.example/web_app/transporte.php?cod_municipio=" + getString(R.string.cod_municipio) + "&nombre_app=" + getString(R.string.app_name));
    }
}
