/*
 * Lists one business's announcements a page at a time, with a paging footer and swipe-to-refresh.
 * Each load zips the excluded-business list, the town's module configuration and the language
 * setting into a Dto. It then asks BandosDeComerciosRemoteDataSource for the current page and
 * shows either the rows or an empty message. The zero-based page is kept both in the field and in
 * the fragment arguments, so a recreated fragment resumes on it. pagesNumber is known only after a
 * successful load. Progress is reported through UiBus and is not drawn here.
 */
package es.garvodex.lemur.ui.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.garvodex.lemur.data.AppSettings;
import es.garvodex.lemur.data.ModulosRepository;
import es.garvodex.lemur.data.model.Bando;
import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.data.model.ModulosConfiguration;
import es.garvodex.lemur.data.remote.BandosDeComerciosRemoteDataSource;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.bando2;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.ui.IHomeNavigable;
import es.garvodex.lemur.ui.UiBus;
import es.garvodex.lemur.ui.bandos.BandosAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BandosDeComerciosFragment extends Fragment implements IHomeNavigable {

    @BindView(R.id.bandosDeComerciosRecyclerView) RecyclerView recyclerView;
    @BindView(R.id.emptyListView) TextView noBandosMessage;
    @BindView(R.id.pagingFooter) View pagingFooter;
    @BindView(R.id.paginade) TextView paginasDe;
    @BindView(R.id.swiperefresh) SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout footer_agenda_evento, footer_agenda_paginacion, footer_clasico;
    TextView pagina_t, pagina_t_clasico;
    Button siguiente_evento, falta, apertura;

    /**
     * Holds the load and adapter-click subscriptions. onDestroyView clears them so no callback
     * reaches views that are gone, and the container stays usable for the next view.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private Handler handler = new Handler();

    private BandosAdapter adapter;
    private Disposable clicksSubscription;
    /**
     * Null until a load succeeds. onNextClicked checks it, so the next button does nothing before
     * the total is known.
     */
    private Integer pagesNumber;
    /**
     * Zero-based index of the page shown. Both the request and the footer text use page + 1.
     */
    private Integer page;
    private Business comercio;

    /**
     * Starts on the first page, index 0.
     */
    public static BandosDeComerciosFragment newInstance(Business comercio) {
        return newInstance(comercio, 0);
    }

    public static BandosDeComerciosFragment newInstance(Business comercio, int page) {
        BandosDeComerciosFragment fragment = new BandosDeComerciosFragment();

        Bundle args = new Bundle();
        args.putSerializable("comercio", comercio);
        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        comercio = (Business) getArguments().getSerializable("comercio");
        page = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bandos_de_comercios, container, false);

        ButterKnife.bind(this, rootView);
        initViews(rootView);
        recyclerView.setNestedScrollingEnabled(false);

        return rootView;
    }

    private void initViews(View rootView) {
        footer_clasico = rootView.findViewById(R.id.footer_clasico);
        footer_agenda_paginacion = rootView.findViewById(R.id.footer_agenda_paginacion);
        footer_agenda_evento = rootView.findViewById(R.id.footer_agenda_evento);
        pagina_t_clasico = rootView.findViewById(R.id.paginade_clasico);
        pagina_t = rootView.findViewById(R.id.paginade);
        siguiente_evento = rootView.findViewById(R.id.siguiente_evento);
        falta = rootView.findViewById(R.id.falta);
        apertura = rootView.findViewById(R.id.apertura);

        // The module flag chooses which footer is visible at start. showBandos later switches to
        // the classic footer in both cases.
        if (modulos.eventos.equals("si")) {
            footer_agenda_evento.setVisibility(View.VISIBLE);
            footer_agenda_paginacion.setVisibility(View.VISIBLE);
            footer_clasico.setVisibility(View.GONE);
        } else {
            footer_agenda_evento.setVisibility(View.GONE);
            footer_agenda_paginacion.setVisibility(View.GONE);
            footer_clasico.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        // The delayed task runs on the main thread's looper. After one second the spinner stops
        // and refresh reloads the current page without hiding the paging footer; onDestroyView
        // drops a task still waiting.
        swipeRefreshLayout.setOnRefreshListener(() -> handler.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);

            refresh();
        }, 1000));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadBandos(true);
    }

    /**
     * hidePagingFooter is true only for the first load from onViewCreated, which hides the footer. Page changes
     * and refreshes leave it on screen while the new page arrives.
     */
    private void loadBandos(boolean hidePagingFooter) {
        showProgress(true);
        if (hidePagingFooter) pagingFooter.setVisibility(View.INVISIBLE);

        // zip waits for one item from each of the three sources and builds one Dto. singleOrError
        // then demands exactly one Dto, so an empty source or a second emission ends in the error
        // callback. The work runs on the io scheduler, and results return on the main thread,
        // where views are touched.
        subscriptions.add(Observable.zip(
                AppSettings.getExcludedBusinesses().toObservable(),
                ModulosRepository.getModulos(Injector.provideTownCode()),
                AppSettings.getIdioma().toObservable(),
                Dto::new)
                .singleOrError()
                .flatMap(dto -> {
                    if (dto.modulos.getIdiomas().equals("si")) {
                        String idioma = dto.idioma;
                    }

                    // Sends page + 1, so index 0 requests page 1, together with the business and
                    // the excluded-business list.
                    return new BandosDeComerciosRemoteDataSource()
                            .getBandos(Injector.provideTownCode(), comercio, page + 1, "", dto.excludedBusinesses);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> showProgress(false))
                .subscribe(bandos -> {
                    // Progress is hidden on every outcome (rows, empty or error), so the host's
                    // indicator is never left on.
                    if (!bandos.isEmpty()) {
                        showBandos(bandos);
                    } else {
                        sayNoBandosFound();
                    }
                    showProgress(false);
                },  error -> {
                    Log.e("bandos de comercios", "error", error);
                    Toast.makeText(getActivity(), "Ha habido un error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }));
    }

    private void sayNoBandosFound() {
        noBandosMessage.setText(getString(R.string.t21));
        noBandosMessage.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void showBandos(List<Bando> bandos) {
        recyclerView.setVisibility(View.VISIBLE);
        noBandosMessage.setVisibility(View.GONE);
        // A new adapter is built for each loaded page, and its click stream joins subscriptions
        // until the next page replaces it or onDestroyView.
        adapter = new BandosAdapter(bandos);
        recyclerView.setAdapter(adapter);

        if (clicksSubscription != null) subscriptions.remove(clicksSubscription);
        subscriptions.add(clicksSubscription = adapter.getClicks()
                .subscribe(bando -> {
                    // Opens the detail screen with the announcement's fields passed as separate
                    // extras.
                    Intent intent = new Intent(getActivity(), bando2.class);
                    intent.putExtra("param_bando", bando.getBando());
                    intent.putExtra("param_titulo", bando.getTitulo());
                    intent.putExtra("param_seccion", bando.getSeccion());
                    intent.putExtra("param_fecha", bando.getFecha());
                    intent.putExtra("param_id", bando.getId());
                    getActivity().startActivity(intent);
                })
        );

        // The first row's contador is read as the total count, with ten rows per page. A contador
        // of "25" gives 3 pages, shown as "1 de 3" on the first page, and "20" gives 2. A non-numeric
        // value throws here, inside the success callback, so it ends in the error toast.
        pagesNumber = (Integer.parseInt(bandos.get(0).getContador()) + 9)/10;
        pagingFooter.setVisibility(View.VISIBLE);

        paginasDe.setText(page + 1 + " de " + pagesNumber);
        pagina_t.setText(page + 1 + " de " + pagesNumber);
        pagina_t_clasico.setText(getString(R.string.t123) +  " " + (page + 1) + " " + getString(R.string.t124) + " " + pagesNumber);
        // Whichever footer initViews chose, a loaded page always ends with the classic footer
        // visible and the agenda footers hidden.
        apertura.setText(getString(R.string.t19));
        apertura.setVisibility(View.VISIBLE);
        siguiente_evento.setVisibility(View.GONE);
        falta.setVisibility(View.GONE);
        footer_agenda_evento.setVisibility(View.GONE);
        footer_agenda_paginacion.setVisibility(View.GONE);
        footer_clasico.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.paginaAnterior)
    public void onPreviousClicked() {
        // Stops at index 0. Writing the page back to the arguments keeps it if the fragment is
        // recreated.
        if (page > 0) {
            page--;
            getArguments().putInt("page", page);
            loadBandos(false);
        }
    }

    @OnClick(R.id.paginaSiguiente)
    public void onNextClicked() {
        // With 3 pages the last index is 2, so next works only while page is 0 or 1. Before any
        // load pagesNumber is null and the click is ignored.
        if (pagesNumber != null && page < pagesNumber - 1) {
            page++;
            getArguments().putInt("page", page);
            loadBandos(false);
        }
    }

    /**
     * The classic footer's buttons reuse the same bounds checks.
     */
    @OnClick(R.id.pagAnterior_clasico)
    public void onPagAnteriorClasicoClicked() {
        onPreviousClicked();
    }

    @OnClick(R.id.pagSiguiente_clasico)
    public void onPagSiguienteClasicoClicked() {
        onNextClicked();
    }

    /**
     * The host activity listens on UiBus and toggles its own progress view.
     */
    private void showProgress(boolean show) {
        UiBus.publish(new UiBus.Event(
                show ? UiBus.EventType.SHOW_PROGRESS_REQUEST : UiBus.EventType.HIDE_PROGRESS_REQUEST, null));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        handler.removeCallbacksAndMessages(null);
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }
    }

    /**
     * Called by the swipe handler and through IHomeNavigable. It reloads the current page and
     * keeps the footer visible.
     */
    @Override
    public void refresh() {
        loadBandos(false);
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    /**
     * Bundles the three zipped values so the flatMap step can read them together.
     */
    private class Dto {
        public final List<String> excludedBusinesses;
        public final ModulosConfiguration modulos;
        public final String idioma;

        private Dto(List<String> excludedBusinesses, ModulosConfiguration modulos, String idioma) {
            this.excludedBusinesses = excludedBusinesses;
            this.modulos = modulos;
            this.idioma = idioma;
        }
    }
}
