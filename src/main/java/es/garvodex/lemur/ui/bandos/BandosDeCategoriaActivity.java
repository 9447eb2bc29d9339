/*
 * Hosts a BandosFragment for the category passed in the "category" extra, using that value as the
 * toolbar title with an up button. For the activity's whole lifetime it listens on UiBus and shows
 * or hides its progress view on request. This lets fragments drive the progress view without
 * holding a reference to the activity.
 */
package es.garvodex.lemur.ui.bandos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.disposables.Disposable;

public class BandosDeCategoriaActivity extends AppCompatActivity {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.progress) View progress;

    /**
     * Set in onCreate and disposed in onDestroy; onDestroy relies on onCreate having assigned it.
     */
    Disposable uiEventsSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandos_de_categoria);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        String category = getIntent().getStringExtra("category");
        getSupportActionBar().setTitle(category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the FragmentManager restores the existing fragment, so a new one here
        // would replace the restored fragment and lose its state.
        if (savedInstanceState == null) {
            // only load fragment the first time
            BandosFragment fragment = BandosFragment.newInstance(category, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit();
        }

        uiEventsSubscription = UiBus.getUiEvents()
                .subscribe(event -> {
                    // Event types other than the two progress requests are ignored.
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
