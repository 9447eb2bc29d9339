/*
 * Host shared by the older screens' targets (categorias, bandos, bandos_comercios, comercios, telefonos, descubre,
 * farmacia, transporte, buzon_intro): each shows, under a toolbar with its title, the fragment that does that job in
 * the home. Like BandosDeCategoriaActivity it shows or hides the progress view when the fragment asks on UiBus; it also
 * takes the title the fragment publishes and, as the home does, opens the notices of a tapped section while in front.
 */
package es.garvodex.lemur.principal;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.UiBus;
import es.garvodex.lemur.ui.bandos.BandosDeCategoriaActivity;

import io.reactivex.disposables.Disposable;

public abstract class pantalla_fragmento extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.progress) View progress;

    Disposable uiEventsSubscription;

    protected abstract String titulo();

    protected abstract Fragment fragmento();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandos_de_categoria);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(titulo());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragmento())
                    .commit();
        }

        uiEventsSubscription = UiBus.getUiEvents()
                .subscribe(event -> {
                    switch (event.type) {
                        case SHOW_PROGRESS_REQUEST:
                            progress.setVisibility(View.VISIBLE);
                            break;
                        case HIDE_PROGRESS_REQUEST:
                            progress.setVisibility(View.GONE);
                            break;
                        case CHANGE_HOME_TITLE_REQUEST:
                            getSupportActionBar().setTitle((String) event.parameter);
                            break;
                        case SHOW_BANDOS_OF:
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) break;
                            Intent i = new Intent(this, BandosDeCategoriaActivity.class);
                            i.putExtra("category", (String) event.parameter);
                            startActivity(i);
                            break;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!uiEventsSubscription.isDisposed()) {
            uiEventsSubscription.dispose();
        }
    }
}
