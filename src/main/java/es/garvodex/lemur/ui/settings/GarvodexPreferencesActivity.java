/*
 * The settings screen: hosts PreferenceFragment under a toolbar with an up arrow. It reuses the
 * activity_bandos_de_categoria host layout (toolbar, progress, fragmentContainer).
 */
package es.garvodex.lemur.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.informa.R;

public class GarvodexPreferencesActivity extends AppCompatActivity {

    /**
     * Set by ButterKnife.bind, which runs after setContentView; the field is null before that.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandos_de_categoria);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.scr_ajustes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start: after recreation the FragmentManager restores the
        // PreferenceFragment itself, and a second replace would swap it for a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new PreferenceFragment())
                    .commit();
        }
    }

    /**
     * The up arrow enabled above arrives here. Finishing returns to whichever screen opened the
     * settings.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
