/*
 * Shows the town's phone directory and opens the dialer for a tapped entry. Once the view exists,
 * loadTelefonos fetches the phones for the injected town code on an IO thread, builds a fresh
 * TelefonosAdapter on the main thread and subscribes to its clicks; refresh repeats the load.
 * Progress is signalled through UiBus events rather than a local view, and every subscription sits
 * in one CompositeDisposable that is cleared with the view.
 */
package es.garvodex.lemur.ui.telefonos;

import android.content.Intent;
import android.net.Uri;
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

import es.garvodex.lemur.data.remote.PhonesRemoteDataSource;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.IHomeNavigable;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TelefonosFragment extends Fragment implements IHomeNavigable {
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @BindView(R.id.telefonosRecyclerView) RecyclerView recyclerView;

    private TelefonosAdapter adapter;
    private Disposable clicksSubscription;

    public static TelefonosFragment newInstance() {
        TelefonosFragment fragment = new TelefonosFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_telefonos, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after onCreateView has bound recyclerView, since the success path
        // sets its adapter.
        loadTelefonos();
    }

    private void loadTelefonos() {
        showProgress(true);
        // The hide-progress request is sent on success, on error and when the view goes first, so
        // each load ends the progress it started.
        subscriptions.add(new PhonesRemoteDataSource()
                .getPhones(Injector.provideTownCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> showProgress(false))
                .subscribe(telefonos -> {
                    // Each result replaces the adapter wholesale; the list is not diffed or
                    // appended to.
                    adapter = new TelefonosAdapter(telefonos);
                    recyclerView.setAdapter(adapter);
                    // A new click subscription is added per load; the earlier adapter's
                    // subscription, whose rows are no longer shown, is removed and disposed.
                    if (clicksSubscription != null) subscriptions.remove(clicksSubscription);
                    subscriptions.add(clicksSubscription = adapter.getClicks().subscribe(telefono -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The number becomes a tel: URI for ACTION_DIAL, which opens the dialer
                        // with it filled in without placing the call; for example 912345678 gives
                        // tel:912345678.
                        intent.setData(Uri.parse("tel:" + telefono.getTelefono()));
                        getActivity().startActivity(intent);
                    }));
                    showProgress(false);
                }, e -> {
                    Log.e("telefonos", "error", e);
                    // Errors are logged and shown as a short toast carrying the exception message.
                    Toast.makeText(getActivity(), "Ha habido un error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }));
    }

    private void showProgress(boolean show) {
        UiBus.publish(new UiBus.Event(show ? UiBus.EventType.SHOW_PROGRESS_REQUEST : UiBus.EventType.HIDE_PROGRESS_REQUEST, null));
    }

    @Override public void refresh() {
        loadTelefonos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the held subscriptions but keeps the composite usable, so a view
        // recreated for the same fragment instance can add new ones; dispose would make later
        // additions be disposed at once.
        if (!subscriptions.isDisposed()) subscriptions.clear();
    }

    @Override
    public boolean handleBack() {
        // Returning false tells the host that the back press was not consumed here.
        return false;
    }
}
