/*
 * Shows the town's event agenda in a RecyclerView. Once the view exists, it fetches the module
 * configuration and the language setting together, asks the remote source for events, and then
 * either fills an EventosAdapter or shows an empty-list message. Tapping an event opens the evento
 * activity with the event's fields as extras. Progress is signalled through UiBus rather than a
 * local view. All Rx subscriptions live in one CompositeDisposable that is cleared when the view
 * is destroyed.
 */
package es.garvodex.lemur.ui.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.data.AppSettings;
import es.garvodex.lemur.data.ModulosRepository;
import es.garvodex.lemur.data.model.ModulosConfiguration;
import es.garvodex.lemur.data.remote.EventsRemoteDataSource;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.evento;
import es.garvodex.lemur.ui.IHomeNavigable;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EventosFragment extends Fragment implements IHomeNavigable {
    public static EventosFragment newInstance() {
        EventosFragment fragment = new EventosFragment();
        // Arguments are an empty Bundle; nothing is read back from them here.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @BindView(R.id.emptyListView) TextView noEventsMessage;
    @BindView(R.id.agendaRecyclerView) RecyclerView recyclerView;

    private EventosAdapter adapter;
    private Disposable clicksSubscription;
    /**
     * Created once per fragment instance and only cleared, never disposed, so it can take new
     * subscriptions after the view is recreated.
     */
    private CompositeDisposable subscriptions;

    public EventosFragment() {
        subscriptions = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        ButterKnife.bind(this, view);
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadEvents();
    }

    private void loadEvents() {
        showProgress(true);
        // Zip pairs the first module configuration with the first language value; singleOrError
        // then fails the chain if the zipped stream ends empty or yields a second pair.
        subscriptions.add(Observable.zip(
                ModulosRepository.getModulos(Injector.provideTownCode()),
                AppSettings.getIdioma().toObservable(),
                Pair::new
        )
                .singleOrError()
                .flatMap(pair -> {
                    ModulosConfiguration conf = pair.first;
                    // A null language is passed unless the configuration's idiomas field is
                    // exactly "si"; for example, "no" leads to getEvents(town, null).
                    String idioma = null;
                    if (conf.getIdiomas().equals("si")) {
                        idioma = pair.second;
                    }
                    return new EventsRemoteDataSource().getEvents(Injector.provideTownCode(), idioma);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> showProgress(false))
                .subscribe(events -> {
                    if (events.isEmpty()) {
                        sayNoEventsFound();
                    } else {
                        // display data
                        adapter = new EventosAdapter(events);
                        // Every load builds a fresh adapter with its own click subscription in
                        // the composite; the replaced adapter's subscription is removed and
                        // disposed.
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        noEventsMessage.setVisibility(View.GONE);

                        // set up clicks
                        if (clicksSubscription != null) subscriptions.remove(clicksSubscription);
                        subscriptions.add(clicksSubscription =
                                adapter.getClicks()
                                        .subscribe(event -> {
                                            // For dia "12" and hora "20:00" this gives the t145
                                            // string followed by " 12 a las 20:00.".
                                            String titulo= getString(R.string.t145) + " " + event.getDia() + " a las " + event.getHora() + ".";
                                            Intent intent = new Intent(getActivity(), evento.class);
                                            intent.putExtra("param_mititulo", event.getMititulo());
                                            intent.putExtra("param_descripcion", event.getDescripcion());
                                            intent.putExtra("param_seccion", event.getSeccion());
                                            intent.putExtra("param_mes", event.getMes());
                                            intent.putExtra("param_titulo", titulo);
                                            getActivity().startActivity(intent);
                                        })
                        );
                    }
                    // Hidden on both the empty and the filled path; the error handler hides it
                    // separately.
                    showProgress(false);
                }, e -> {
                    Log.e("eventos", "error", e);
                    Toast.makeText(getActivity(), "Ha habido un error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    showProgress(false);
                })
        );
    }

    private void sayNoEventsFound() {
        noEventsMessage.setText(getString(R.string.t21));
        noEventsMessage.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's space in the layout, while the success path uses GONE for the
        // message.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void showProgress(boolean show) {
        // The event carries no payload; whichever host listens on UiBus toggles its own progress
        // view.
        UiBus.publish(new UiBus.Event(show ? UiBus.EventType.SHOW_PROGRESS_REQUEST : UiBus.EventType.HIDE_PROGRESS_REQUEST, null));
    }

    @Override
    public void refresh() {
        loadEvents();
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!subscriptions.isDisposed()) {
            // clear drops pending requests and the click subscription but leaves the composite
            // usable for the next onViewCreated.
            subscriptions.clear();
        }
    }
}
