/*
 * Shows the list of categories and turns a tap on one into a SHOW_BANDOS_OF event on UiBus that
 * carries the category name. Loading starts in onViewCreated, runs the repository query on the io
 * scheduler and binds the results on the main thread, with progress requested through UiBus around
 * it. One CompositeDisposable holds the load and click subscriptions and is cleared when the view
 * is destroyed.
 */
package es.garvodex.lemur.ui.bandos;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.IHomeNavigable;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CategoriasFragment extends Fragment implements IHomeNavigable {

    @BindView(R.id.categoriesRecyclerView)
    RecyclerView recyclerView;

    private CategoriasAdapter adapter;
    private Disposable clicksSubscription;

    private CompositeDisposable subscriptions = new CompositeDisposable();

    public static CategoriasFragment newInstance() {
        CategoriasFragment fragment = new CategoriasFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCategorias();
    }

    /**
     * Requests progress, then loads all categories. Both the success and error paths hide progress
     * again, and doOnDispose hides it if onDestroyView clears the load first.
     */
    private void loadCategorias() {
        showProgress(true);

        subscriptions.add(
                Injector.provideCategoriesRepository().getAllCategories()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnDispose(() -> showProgress(false))
                        .subscribe(
                                categorias -> {
                                    // A new adapter is built for each load, and the previous
                                    // adapter's click subscription is removed below.
                                    adapter = new CategoriasAdapter(categorias);

                                    recyclerView.setAdapter(adapter);

                                    // This subscription goes into the fragment's container, so
                                    // clicks stop after onDestroyView. Each reload replaces it.
                                    if (clicksSubscription != null) subscriptions.remove(clicksSubscription);
                                    subscriptions.add(clicksSubscription = adapter.getClicks().subscribe(category -> UiBus.publish(new UiBus.Event(UiBus.EventType.SHOW_BANDOS_OF, category))));
                                    showProgress(false);
                                },
                                e -> {
                                    // The error is logged under the tag categories and shown as a
                                    // short toast, and the list keeps what it showed before.
                                    Log.e("categories", "error", e);
                                    Toast.makeText(getActivity(), "Ha habido un error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    showProgress(false);
                                }
                        )
        );
    }

    private void showProgress(boolean show) {
        UiBus.publish(
                new UiBus.Event(
                        show ?
                                UiBus.EventType.SHOW_PROGRESS_REQUEST :
                                UiBus.EventType.HIDE_PROGRESS_REQUEST,
                        null
                )
        );
    }

    /**
     * Never consumes the back press; this screen has no menu to collapse.
     */
    @Override
    public boolean handleBack() {
        return false;
    }

    /**
     * Reloads the full category list from the repository.
     */
    @Override
    public void refresh() {
        loadCategorias();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clear rather than dispose keeps the container usable if the view is created again.
        if(!subscriptions.isDisposed()) subscriptions.clear();
    }
}
