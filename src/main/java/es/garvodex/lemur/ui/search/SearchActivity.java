/*
 * Hosts search results: the term from the "searchTerm" intent extra titles the toolbar and is
 * passed to a BandosFragment. A UiBus subscription shows or hides the progress view when show or
 * hide progress requests arrive, and is disposed with the activity.
 */
package es.garvodex.lemur.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.UiBus;
import es.garvodex.lemur.ui.bandos.BandosFragment;

import io.reactivex.disposables.Disposable;

public class SearchActivity extends AppCompatActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.progress) View progress;

    Disposable uiEventsSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandos_de_categoria);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);


        final String searchTerm = getIntent().getStringExtra("searchTerm");

        // A missing extra yields null, so the title reads "Resultado: null".
        getSupportActionBar().setTitle("Resultado: "+searchTerm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so a new one is only
        // added on first creation.
        if(savedInstanceState == null){
            final BandosFragment contentFragment = BandosFragment.newInstance(null, searchTerm, false);

            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, contentFragment)
                .commit();
        }

        // Any other event type passes through the switch with no effect.
        uiEventsSubscription = UiBus.getUiEvents().subscribe(
            event -> {
                switch (event.type){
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
        // Disposing ends the subscription so the bus stops calling into this destroyed activity's
        // views.
        if(!uiEventsSubscription.isDisposed()){
            uiEventsSubscription.dispose();
        }
    }

}
