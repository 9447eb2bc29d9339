/*
 * Shows the announcements of one business. It reads the Business passed in the "comercio" intent
 * extra, puts its name in the toolbar title and hosts a BandosDeComerciosFragment for it. The
 * activity owns the progress indicator and toggles it from the SHOW_PROGRESS_REQUEST and
 * HIDE_PROGRESS_REQUEST events that the fragment publishes on UiBus.
 */
package es.garvodex.lemur.ui.business;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.disposables.Disposable;

public class BandosDeComercioActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.progress) View progress;

    Disposable uiEventsSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bandos_de_categoria);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        Business comercio = (Business) getIntent().getSerializableExtra("comercio");

        getSupportActionBar().setTitle("Comunicados de " + comercio.getNombre_comercio());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only on a first creation. After recreation the fragment manager restores the
        // earlier fragment, so adding another here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            BandosDeComerciosFragment fragment = BandosDeComerciosFragment.newInstance(comercio);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit();
        }

        // Stays subscribed for the whole life of the activity and is disposed in onDestroy, so
        // events published after that never touch this instance's views.
        uiEventsSubscription = UiBus.getUiEvents()
                .subscribe(event -> {
                    switch (event.type) {
                        case SHOW_PROGRESS_REQUEST:
                            progress.setVisibility(View.VISIBLE);
                            break;
                        case HIDE_PROGRESS_REQUEST:
                            progress.setVisibility(View.GONE);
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
