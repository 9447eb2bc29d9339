/*
 * Shows a waiting text while ModulosRepository.fetchModulos runs on an io thread, then handles the
 * result on the main thread. On success it copies every module value of the configuration into the
 * static fields below, forwards the extras it was launched with and finishes itself. On failure it
 * stays open and shows the error on the same text view. The subscription is kept so that onDestroy
 * can dispose it, which stops either callback from running once the activity is gone.
 */
package es.garvodex.lemur.principal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import es.garvodex.lemur.data.ModulosRepository;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.HomeActivityMoveContent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Launcher: loads the town's module configuration into the static fields the screens read, then
 * opens the home with the "tipo" / "initialSection" extras it was given, or the events agenda for
 * tipo "eventos" (an events notification's tap).
 */
public class modulos extends AppCompatActivity {

    /**
     * Read from shared preferences on each onCreate; it is null while no language has been chosen.
     */
    public static String IDIOMA;
    /**
     * These fields stay null until a fetch in this process succeeds, and each later success
     * overwrites them.
     */
    public static String idiomas, gl, va, ca, eu, at;
    public static String eventos, buzon, buzon_btn, aviso_eventos, descubre, farmacia, autobuses, comercios, social_btn;
    public static String municipio, menu_app_encabezado1, menu_app_encabezado2, menu_app_encabezado3;

    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This view is the whole content; the error callback reuses it for its message.
        final TextView mensaje = new TextView(this);
        mensaje.setText(R.string.t114);
        setContentView(mensaje);

        IDIOMA = Injector.provideSharedPreferences().getString("idioma_seleccionado", null);

        // subscribeOn keeps the fetch off the main thread, and observeOn brings both callbacks
        // back to it, so they may touch views and start activities.
        subscription = ModulosRepository.fetchModulos(Injector.provideTownCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conf -> {
                    idiomas = conf.getIdiomas();
                    gl = conf.getGl();
                    va = conf.getVa();
                    ca = conf.getCa();
                    eu = conf.getEu();
                    at = conf.getAt();
                    eventos = conf.getEventos();
                    buzon = conf.getBuzon();
                    buzon_btn = conf.getBuzonBtn();
                    aviso_eventos = conf.getAvisoEventos();
                    descubre = conf.getDescubre();
                    farmacia = conf.getFarmacia();
                    autobuses = conf.getAutobuses();
                    comercios = conf.getComercios();
                    social_btn = conf.getSocialBtn();
                    municipio = conf.getMunicipio();
                    menu_app_encabezado1 = conf.getMenuAppEncabezado1();
                    menu_app_encabezado2 = conf.getMenuAppEncabezado2();
                    menu_app_encabezado3 = conf.getMenuAppEncabezado3();

                    // Only tipo "eventos" selects eventos2_notificacion. Any other value, for
                    // example "bandos", or no tipo at all, selects HomeActivityMoveContent.
                    Intent home = new Intent(this, "eventos".equals(getIntent().getStringExtra("tipo"))
                            ? eventos2_notificacion.class : HomeActivityMoveContent.class);
                    // Extras are copied only when present, so the target sees hasExtra false for
                    // any extra the launcher did not get.
                    if (getIntent().hasExtra("tipo"))
                        home.putExtra("tipo", getIntent().getStringExtra("tipo"));
                    if (getIntent().hasExtra("initialSection"))
                        home.putExtra("initialSection", getIntent().getStringExtra("initialSection"));
                    // Replaces a home left below (a language change restarts here from it).
                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(home);
                    // Finishing removes the waiting screen, so Back from the home does not return
                    // to it.
                    finish();
                }, error -> {
                    // No retry is made: the user stays on this screen with the error text.
                    Log.e("lemur", "modulos", error);
                    mensaje.setText(getString(R.string.modulos_error) + " " + error.getMessage());
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated instance, for example after rotation, runs onCreate again and starts a new
        // fetch.
        subscription.dispose();
    }
}
