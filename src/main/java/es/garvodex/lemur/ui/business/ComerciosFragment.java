/*
 * Lists the businesses of the current town and routes two kinds of taps. The info control opens
 * BusinessActivity with the chosen business, and the rest of the row opens
 * BandosDeComercioActivity, which lists that business's announcements. Loading runs on the io
 * scheduler with results on the main thread. Progress is announced on UiBus for the host to
 * display, and all subscriptions are cleared when the view is destroyed.
 */
package es.garvodex.lemur.ui.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.data.remote.BusinessRemoteDataSource;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.IHomeNavigable;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ComerciosFragment extends Fragment implements IHomeNavigable {
    @BindView(R.id.comerciosRecyclerView) RecyclerView recyclerView;

    private CompositeDisposable subscriptions = new CompositeDisposable();

    private BusinessesAdapter adapter;
    private Disposable infoClicksSubscription, rowClicksSubscription;

    /**
     * Takes no arguments; getArguments returns an empty bundle rather than null.
     */
    public static ComerciosFragment newInstance() {
        ComerciosFragment fragment = new ComerciosFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comercios, container, false);

        ButterKnife.bind(this, rootView);
        recyclerView.setNestedScrollingEnabled(false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadComercios();
    }


    /**
     * Called on every view creation and on refresh. Each call replaces the adapter and its pair of
     * click subscriptions.
     */
    private void loadComercios() {
        showProgress(true);
        subscriptions.add(new BusinessRemoteDataSource()
                        .getBusinesses(Injector.provideTownCode())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnDispose(() -> showProgress(false))
                        .subscribe(businesses -> {
                                    // An empty list only shows a toast, and any previous adapter
                                    // stays on screen.
                                    if(businesses.size() == 0){
                                        Toast.makeText(getContext(), "No existen comercios ni negocios", Toast.LENGTH_SHORT).show();
                                    } else {
                                        adapter = new BusinessesAdapter(businesses);
                                        recyclerView.setAdapter(adapter);

                                        if (infoClicksSubscription != null) subscriptions.remove(infoClicksSubscription);
                                        if (rowClicksSubscription != null) subscriptions.remove(rowClicksSubscription);
                                        subscriptions.add(infoClicksSubscription =
                                                adapter.getInfoClicks()
                                                        .subscribe(business -> {
                                                            Intent intent = new Intent(getActivity(), BusinessActivity.class);
                                                            // The key must match what BusinessActivity checks
                                                            // with hasExtra. Without it, that screen fetches a
                                                            // list instead.
                                                            intent.putExtra("business", business);
                                                            startActivity(intent);
                                                        }));

                                        subscriptions.add(rowClicksSubscription =
                                                adapter.getRowClicks()
                                                        .subscribe(business -> {

                                                            Intent intent = new Intent(getActivity(), BandosDeComercioActivity.class);
                                                            // BandosDeComercioActivity reads this extra under
                                                            // "comercio" and casts it to Business.
                                                            intent.putExtra("comercio", business);
                                                            startActivity(intent);

                                                        }));
                                    }
                                    // Progress is hidden on both success paths and in the error
                                    // path, so the host's indicator is never left on.
                                    showProgress(false);
                                },
                                error -> {
                                    // A failed request shows the same message as an empty list, so
                                    // the user sees the two cases alike.
                                    Toast.makeText(getActivity(), "No existen comercios ni negocios", Toast.LENGTH_SHORT).show();
                                    showProgress(false);
                                }));
    }

    private void showProgress(boolean show) {
        UiBus.publish(new UiBus.Event(
                show ? UiBus.EventType.SHOW_PROGRESS_REQUEST : UiBus.EventType.HIDE_PROGRESS_REQUEST, null));
    }

    @Override
    public void refresh() {
        loadComercios();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clear, unlike dispose, leaves the container reusable, so loadComercios can add to it
        // again when the view is recreated.
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }
    }

    @Override
    public boolean handleBack() {
        return false;
    }
}
