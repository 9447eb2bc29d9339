/*
 * Shows one business's details in BusinessView, with its name as the toolbar title. When opened
 * with a "business" extra, it shows that business directly. Otherwise it fetches the business list
 * for the town code "lemur" on the io scheduler and picks one entry, with a progress bar visible
 * during the fetch.
 */
package es.garvodex.lemur.ui.business;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.data.remote.BusinessRemoteDataSource;
import es.garvodex.lemur.informa.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class BusinessActivity extends AppCompatActivity {
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.progress) ProgressBar progress;
  @BindView(R.id.businessView) BusinessView businessView;

  CompositeDisposable subscriptions = new CompositeDisposable();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_business);

    initViews();

    if (getIntent().hasExtra("business")) {
      showBusiness((Business) getIntent().getSerializableExtra("business"));
    } else {
      progress.setVisibility(View.VISIBLE);
      subscriptions.add(new BusinessRemoteDataSource()
              .getBusinesses("lemur")
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(businesses -> {
                        // Throwing inside the success callback makes RxJava dispose the
                        // subscription and pass the exception to the error callback. An empty list
                        // therefore shows "No hay comercios" as a toast.
                        if (businesses.size() < 1) throw new Exception("No hay comercios");
                        // shownCount is static, so it survives across instances. With three businesses,
                        // successive launches without an extra show indices 0, 1, 2, then 0 again.
                        showBusiness(businesses.get(shownCount++ % businesses.size()));
                        progress.setVisibility(View.GONE);
                      },
                      error -> {
                        Toast.makeText(BusinessActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        progress.setVisibility(View.GONE);
                      }
              ));
    }
  }
  private static int shownCount = 0;

  private void showBusiness(Business business) {
    getSupportActionBar().setTitle(business.getNombre_comercio());
    businessView.show(business);
  }

  private void initViews() {
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    // Hidden until a fetch starts, so the path that uses the extra never shows it.
    progress.setVisibility(View.GONE);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // clear disposes any fetch still running, so its callbacks never reach a destroyed activity.
    if (!subscriptions.isDisposed()) {
      subscriptions.clear();
    }
  }
}
