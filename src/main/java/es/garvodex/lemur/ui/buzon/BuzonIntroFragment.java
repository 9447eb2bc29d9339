/*
 * Each of the three buttons opens buzon_comprobar_usuario with its own param_desde value:
 * "inicio", "inicio_propuesta" or "inicio_consulta". A connectivity check with ConnectionDetector
 * comes first. When offline, an alert built from the t117 and t118 strings is shown instead and
 * nothing is started. ButterKnife binds the click handlers to the inflated view.
 */
package es.garvodex.lemur.ui.buzon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import es.garvodex.lemur.informa.AlertDialogManager;
import es.garvodex.lemur.informa.ConnectionDetector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.buzon_comprobar_usuario;
import es.garvodex.lemur.ui.IHomeNavigable;

/**
 * The home's "comunica" section: the three ways into the citizen mailbox that BandosFragment's
 * floating buttons give.
 */
public class BuzonIntroFragment extends Fragment implements IHomeNavigable {

    public static BuzonIntroFragment newInstance() {
        return new BuzonIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buzon_intro, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.buzonIncidencia)
    public void onIncidenciaClicked() {
        abrirBuzon("inicio");
    }

    @OnClick(R.id.buzonPropuesta)
    public void onPropuestaClicked() {
        abrirBuzon("inicio_propuesta");
    }

    @OnClick(R.id.buzonConsulta)
    public void onConsultaClicked() {
        abrirBuzon("inicio_consulta");
    }

    /**
     * desde is passed on unchanged, and the profile screen chooses its next step from it.
     */
    private void abrirBuzon(String desde) {
        if (new ConnectionDetector(getContext()).isConnectingToInternet()) {
            Intent i = new Intent(getActivity(), buzon_comprobar_usuario.class);
            i.putExtra("param_desde", desde);
            startActivity(i);
        } else {
            AlertDialogManager alert = new AlertDialogManager();
            alert.showAlertDialog(getActivity(), getString(R.string.t117), getString(R.string.t118), false);
        }
    }

    /**
     * There is no state to reload, and handleBack returning false leaves Back to the home.
     */
    @Override
    public void refresh() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }
}
