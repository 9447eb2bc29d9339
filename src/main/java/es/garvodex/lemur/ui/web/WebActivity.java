/*
 * Hosts a WebFragment that shows the url passed in the launching intent, with a toolbar titled
 * from the intent's title extra and an up arrow. The fragment is created only on first launch and
 * found again by tag after recreation. The activity listens on UiBus for progress requests to show
 * or hide a progress view, retitles the toolbar when the fragment reports a loaded page, and lets
 * the fragment consume back presses before finishing.
 */
package es.garvodex.lemur.ui.web;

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

public class WebActivity extends AppCompatActivity implements WebFragment.Callback {

    //region Members

    WebFragment fragment;

    /**
     * Held so the bus subscription can be disposed in onDestroy; until then the activity receives
     * progress events from any publisher, not only its own fragment.
     */
    Disposable uiEventsSubscription;
    //endregion

    //region View members

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.progress) View progress;

    //endregion

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        // Absent extras come back as null and are passed on unchanged to the title and the
        // fragment.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            fragment = WebFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, "web_fragment").commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so adding
            // another would stack a second one; looking it up by tag keeps the field pointing at
            // the restored instance.
            fragment = (WebFragment) getSupportFragmentManager().findFragmentByTag("web_fragment");
        }

        uiEventsSubscription = UiBus.getUiEvents().subscribe(event -> {
            // Only the two progress types change the view; any other event type is ignored.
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

    /**
     * Only the title is used; the url argument is ignored.
     */
    @Override public void onPageLoaded(String title, String url) {
        getSupportActionBar().setTitle(title);
    }

    @Override public void onBackPressed() {
        // The activity finishes only when the fragment does not consume the back press itself.
        if (!fragment.handleBack()) {
            finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (!uiEventsSubscription.isDisposed()) uiEventsSubscription.dispose();
    }
}
