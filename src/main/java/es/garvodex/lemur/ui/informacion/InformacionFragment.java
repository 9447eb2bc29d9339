/*
 * Fetches the town's information text from a remote source on an IO thread and shows it in a text
 * view, while UiBus progress events let the host show and hide a loading indicator. The fetch
 * starts when the view is created and again on each refresh, and its subscription lives in a
 * composite that is cleared when the view is destroyed. A second text view shows a site address
 * built from the town code resource. Back presses are never consumed here.
 */
package es.garvodex.lemur.ui.informacion;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.data.remote.InformacionRemoteDataSource;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.IHomeNavigable;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class InformacionFragment extends Fragment implements IHomeNavigable {
    @BindView(R.id.informacion) TextView textView;
    @BindView(R.id.url_garvodex) TextView url;

    protected String menu_monumento;
    protected ImageView miimagen;

    private CompositeDisposable subscriptions = new CompositeDisposable();

    public static InformacionFragment newInstance() {
        final InformacionFragment fragment = new InformacionFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_informacion, container, false);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadInformation();
    }

    private void loadInformation() {
        // The show request goes out before subscribing; success, error and disposal each publish a
        // matching hide request.
        UiBus.publish(new UiBus.Event(UiBus.EventType.SHOW_PROGRESS_REQUEST, null));

        subscriptions.add(
            new InformacionRemoteDataSource().getInformacion(Injector.provideTownCode())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnDispose(() -> UiBus.publish(new UiBus.Event(UiBus.EventType.HIDE_PROGRESS_REQUEST, null)))
                .subscribe(
                    informacion ->{
                        UiBus.publish(new UiBus.Event(UiBus.EventType.HIDE_PROGRESS_REQUEST, null));
                        textView.setText(informacion.getText());
                    },
                    e->{
                        Log.e("informacion", "error", e);
                        UiBus.publish(new UiBus.Event(UiBus.EventType.HIDE_PROGRESS_REQUEST, null));
                        Toast.makeText(getActivity(), "Ha habido un error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                    })
        );

        // Set synchronously, so the address appears while the fetch is pending and even if it
        // fails.
        url.setText("www.towninfo.example/"+getText(R.string.cod_municipio).toString());
    }

    @Override
    public void refresh() {
        // Each refresh adds a new subscription to the same composite without disposing an earlier
        // one.
        loadInformation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the current subscriptions but leaves the composite usable, so a recreated
        // view can add new ones.
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }
    }

    @Override
    public boolean handleBack() {
        return false;
    }
}
