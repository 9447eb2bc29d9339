/*
 * Shows one page of bandos for a category and an optional search term, together with the next
 * agenda event, inside a swipe-to-refresh list. Arguments from newInstance set the category,
 * search term, FAB visibility and zero-based page. loadBandos combines stored settings, the module
 * configuration and two repository calls, then showBandos fills the list, the page labels and the
 * event footer. The page index and page count are shared by the load and the previous/next
 * handlers, and every page change is written back into the arguments. Loading state is not drawn
 * here but requested through UiBus progress events, and taps on the event footer also go out
 * through UiBus.
 */
package es.garvodex.lemur.ui.bandos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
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

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import es.garvodex.lemur.data.AppSettings;
import es.garvodex.lemur.data.BandosRepository;
import es.garvodex.lemur.data.EventsRepository;
import es.garvodex.lemur.data.ModulosRepository;
import es.garvodex.lemur.data.model.Bando;
import es.garvodex.lemur.data.model.ModulosConfiguration;
import es.garvodex.lemur.data.model.NextEvent;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.AlertDialogManager;
import es.garvodex.lemur.informa.ConnectionDetector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.aviso_evento;
import es.garvodex.lemur.principal.bando2;
import es.garvodex.lemur.principal.buzon_comprobar_usuario;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.ui.IHomeNavigable;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BandosFragment extends Fragment implements IHomeNavigable {

    @BindView(R.id.bandosRecyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.emptyListView)
    TextView noBandosMessage;

    @BindView(R.id.pagingFooter)
    View pagingFooter;

    @BindView(R.id.bandosFabsContainer)
    View fabsContainer;

    @BindView(R.id.fabIncidencia)
    View boton_incidencia;

    @BindView(R.id.fabPropuesta)
    View boton_propuesta;

    @BindView(R.id.fabConsulta)
    View boton_consulta;

    @BindView(R.id.menu_fab)
    FloatingActionsMenu floatingActionsMenu;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.paginade)
    TextView paginasDe;

    /**
     * Looked up by id in initViews after ButterKnife binding; pagina_t resolves the same paginade
     * id as the bound paginasDe, so both setText calls in showBandos write the same view.
     */
    TextView pagina_t;
    TextView pagina_t_clasico;
    LinearLayout footer_clasico;
    LinearLayout footer_agenda_paginacion;
    LinearLayout footer_agenda_evento;
    Button siguiente_evento;
    Button falta;
    Button apertura;

    /**
     * Filters passed to BandosRepository on every load; searchTerm is null when the fragment is
     * created through an overload without one.
     */
    private String category, searchTerm;
    private boolean showFabs;

    private BandosAdapter adapter;
    private Disposable clicksSubscription;

    /**
     * Zero-based index of the shown page, and the repository receives page+1. pagesNumber stays
     * null until the first non-empty load, so onNextClicked does nothing before then.
     */
    private Integer page;
    private Integer pagesNumber;

    /**
     * Holds the load and click subscriptions; onDestroyView clears it rather than disposing it, so
     * it can take new ones if the view is created again.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private Handler handler = new Handler();

    /**
     * The shorter overloads default the page to 0 and the search term to null.
     */
    public static BandosFragment newInstance(String category, Boolean showFabs) {
        return newInstance(category, showFabs, 0);
    }

    public static BandosFragment newInstance(String category, String searchTerm, Boolean showFabs) {
        return newInstance(category, searchTerm, showFabs, 0);
    }

    public static BandosFragment newInstance(String category, Boolean showFabs, int page) {
        return newInstance(category, null, showFabs, page);
    }

    /**
     * putBoolean unboxes showFabs, so a null Boolean throws NullPointerException here.
     */
    public static BandosFragment newInstance(String category, String searchTerm, Boolean showFabs, int page) {

        BandosFragment fragment = new BandosFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("searchTerm", searchTerm);
        bundle.putBoolean("showFabs", showFabs);
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle set by newInstance; a fragment built with the plain constructor has
        // null arguments and would throw here.
        category = getArguments().getString("category");
        searchTerm = getArguments().getString("searchTerm");
        showFabs = getArguments().getBoolean("showFabs");
        page = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bandos, container, false);
        // Binding must come before initViews, which uses the bound FAB container, FAB buttons,
        // menu and swipeRefreshLayout.
        ButterKnife.bind(this, view);
        initViews(view);
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    private void initViews(View view) {

        pagina_t_clasico = view.findViewById(R.id.paginade_clasico);
        pagina_t = view.findViewById(R.id.paginade);
        siguiente_evento = view.findViewById(R.id.siguiente_evento);
        falta = view.findViewById(R.id.falta);
        apertura = view.findViewById(R.id.apertura);
        footer_clasico = view.findViewById(R.id.footer_clasico);
        footer_agenda_paginacion = view.findViewById(R.id.footer_agenda_paginacion);
        footer_agenda_evento = view.findViewById(R.id.footer_agenda_evento);


        // The eventos module flag chooses between the agenda footers (next event plus pager) and
        // the classic footer; showBandos may later force the classic one when there is no event.
        if (modulos.eventos.equals("si")) {

            footer_agenda_evento.setVisibility(View.VISIBLE);
            footer_agenda_paginacion.setVisibility(View.VISIBLE);
            footer_clasico.setVisibility(View.GONE);

        } else {

            footer_agenda_evento.setVisibility(View.GONE);
            footer_agenda_paginacion.setVisibility(View.GONE);
            footer_clasico.setVisibility(View.VISIBLE);

        }

        // Tapping the agenda event footer publishes the same next-event request as its labels do.
        footer_agenda_evento.setOnClickListener(view1 -> {
            onNextEventClicked();
        });

        // Buzon
        if (modulos.buzon_btn.equals("si") && modulos.buzon.equals("si")) {

            // Reached only when both mailbox module flags are "si"; the FABs also need showFabs,
            // otherwise the container is hidden here or in the outer else.
            if (showFabs) {
                fabsContainer.setVisibility(View.VISIBLE);

                // One detector serves all three listeners, and connectivity is checked at the
                // moment of each tap, not when the listeners are set.
                ConnectionDetector detector = new ConnectionDetector(getContext());

                // Each mailbox button opens the same user-check screen and passes its entry point
                // in param_desde: inicio_propuesta, inicio_consulta, or inicio for an incident.
                // Offline taps show the t117/t118 alert instead, and the menu collapses in both
                // cases.
                boton_propuesta.setOnClickListener(view1 -> {
                    if (detector.isConnectingToInternet()) {
                        Intent i = new Intent(getActivity(), buzon_comprobar_usuario.class);
                        i.putExtra("param_desde", "inicio_propuesta");
                        startActivity(i);
                    } else {
                        AlertDialogManager alert = new AlertDialogManager();
                        alert.showAlertDialog(getActivity(), getString(R.string.t117), getString(R.string.t118), false);
                    }
                    floatingActionsMenu.collapse();
                });

                boton_consulta.setOnClickListener(view1 -> {
                    if (detector.isConnectingToInternet()) {

                        Intent i = new Intent(getActivity(), buzon_comprobar_usuario.class);
                        i.putExtra("param_desde", "inicio_consulta");
                        startActivity(i);

                    } else {
                        AlertDialogManager alert = new AlertDialogManager();
                        alert.showAlertDialog(getActivity(), getString(R.string.t117), getString(R.string.t118), false);
                    }
                    floatingActionsMenu.collapse();
                });

                boton_incidencia.setOnClickListener(view1 -> {
                    if (detector.isConnectingToInternet()) {

                        Intent i = new Intent(getActivity(), buzon_comprobar_usuario.class);
                        i.putExtra("param_desde", "inicio");
                        startActivity(i);

                    } else {
                        AlertDialogManager alert = new AlertDialogManager();
                        alert.showAlertDialog(getActivity(), getString(R.string.t117), getString(R.string.t118), false);
                    }
                    floatingActionsMenu.collapse();
                });
            } else {
                fabsContainer.setVisibility(View.GONE);
            }
        } else {
            fabsContainer.setVisibility(View.GONE);
        }

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // The refresh spinner is hidden after a one-second delay, and only then does the reload
        // start, which shows the shared progress indicator instead. onDestroyView drops a task
        // still waiting.
        swipeRefreshLayout.setOnRefreshListener(() -> handler.postDelayed(() -> {
            swipeRefreshLayout.setRefreshing(false);
            refresh();
        }, 1000));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load hides the paging footer until showBandos knows the page count.
        loadBandos(true);
    }

    /**
     * Fetches the current page and the next event, then routes the result to showBandos or
     * sayNoBandosFound. Only the first load passes true; paging and refresh leave the footer in
     * place while the new page loads.
     */
    private void loadBandos(boolean hidePagingFooter) {

        // Carries the three zipped setting values into flatMap.
        class Dto {

            public final List<String> excludedCategories;
            public final ModulosConfiguration modulos;
            public final String idioma;

            private Dto(List<String> excludedCategories, ModulosConfiguration modulos, String idioma) {
                this.excludedCategories = excludedCategories;
                this.modulos = modulos;
                this.idioma = idioma;
            }
        }

        showProgress(true);

        // INVISIBLE hides the footer but keeps its space in the layout.
        if(hidePagingFooter) pagingFooter.setVisibility(View.INVISIBLE);

        // zip combines one value from each of the three sources into a single Dto before any
        // request is made.
        subscriptions.add(
                Observable
                        .zip(
                                AppSettings.getExcludedCategories().toObservable(),
                                ModulosRepository.getModulos(Injector.provideTownCode()),
                                AppSettings.getIdioma().toObservable(),
                                Dto::new
                        )
                        .flatMap(dto -> {
                            // The language is sent only when the module configuration has idiomas
                            // set to "si"; otherwise both requests receive null.
                            String idioma = null;
                            if(dto.modulos.getIdiomas().equals("si")) idioma = dto.idioma;
                            // page+1 turns the zero-based index into the page number that is sent,
                            // so index 0 requests page 1. The pair is built only once both
                            // requests have emitted.
                            return Observable.zip(
                                    BandosRepository.getBandos(
                                        Injector.provideTownCode(),
                                        category,
                                        searchTerm,
                                        dto.excludedCategories,
                                        idioma,
                                        page+1
                                    ),
                                    EventsRepository.getSiguienteEvento(
                                        Injector.provideTownCode(),
                                        idioma
                                    ),
                                    Pair::new
                            );
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnDispose(() -> showProgress(false))
                        .subscribe(
                                pair -> {
                                    // Results arrive on the main thread, so views can be updated
                                    // directly. An empty list shows the no-bandos message and
                                    // leaves the page labels as they were.
                                    if (!pair.first.isEmpty()) {
                                        showBandos(pair.first, pair.second);
                                    } else {
                                        sayNoBandosFound();
                                    }
                                    // Hides progress after success; doOnDispose above also hides
                                    // it when onDestroyView clears the subscription before a
                                    // result arrives.
                                    showProgress(false);
                                },
                                e -> {
                                    // The error is logged under the tag bandos and shown as a
                                    // short toast with its message, and the list keeps its
                                    // previous content.
                                    Log.e("bandos", "error", e);
                                    Toast.makeText(getActivity(), "Ha habido un error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    showProgress(false);
                                }
                        )
        );
    }

    /**
     * Replaces the list with the t21 message; INVISIBLE keeps the list's space in the layout.
     */
    private void sayNoBandosFound() {
        noBandosMessage.setText(getString(R.string.t21));
        noBandosMessage.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called only with a non-empty list, so bandos.get(0) below always exists. Every load builds a
     * new adapter instead of updating the old one.
     */
    private void showBandos(List<Bando> bandos, NextEvent nextEvent) {
        recyclerView.setVisibility(View.VISIBLE);
        noBandosMessage.setVisibility(View.GONE);
        adapter = new BandosAdapter(bandos);
        recyclerView.setAdapter(adapter);

        // Every load adds a new adapter and click subscription to the same CompositeDisposable.
        // The replaced adapter's subscription is removed and disposed here.
        if (clicksSubscription != null) subscriptions.remove(clicksSubscription);
        subscriptions.add(clicksSubscription = adapter.getClicks().subscribe(bando -> {
            // The tapped item's fields are passed to bando2 as param_* extras.
            Intent intent = new Intent(getActivity(), bando2.class);
            intent.putExtra("param_bando", bando.getBando());
            intent.putExtra("param_titulo", bando.getTitulo());
            intent.putExtra("param_seccion", bando.getSeccion());
            intent.putExtra("param_fecha", bando.getFecha());
            intent.putExtra("param_id", bando.getId());
            getActivity().startActivity(intent);
        }));

        // The page count comes from the total in the first item, at 10 items a page: a count of 25
        // gives 3 pages and 20 gives 2. A non-numeric count throws NumberFormatException on the main thread.
        pagesNumber = (Integer.parseInt(bandos.get(0).getContador()) + 9)/10;
        pagingFooter.setVisibility(View.VISIBLE);
        // The labels show one-based page numbers: index 1 of 3 pages reads "2 de 3".
        paginasDe.setText((page + 1) + " de " + pagesNumber);

        pagina_t.setText((page + 1) + " de " + pagesNumber);
        // The classic footer wraps the same numbers in the translated strings t123 and t124.
        pagina_t_clasico.setText(getString(R.string.t123) + " " +
                (page + 1) + " "
                + getString(R.string.t124) + " " + pagesNumber);

        // setText accepts null, so a missing event or time leaves the label empty until the checks
        // below.
        siguiente_evento.setText(nextEvent.getEvento());
        falta.setText(nextEvent.getFalta());

        // Every successful load, paging included, opens aviso_evento when the time-left text
        // contains "MINUTOS PARA" and the aviso_eventos flag is "si"; the null check protects the
        // contains call.
        if (nextEvent.getFalta() != null && nextEvent.getFalta().contains("MINUTOS PARA") && modulos.aviso_eventos.equals("si")) {
            Intent aviso_evento = new Intent(getActivity(), aviso_evento.class);
            aviso_evento.putExtra("falta", nextEvent.getFalta());
            aviso_evento.putExtra("evento", nextEvent.getEvento());
            startActivity(aviso_evento);
        }
        // With no upcoming event, apertura shows t19 and the classic footer is forced, whatever
        // the eventos flag selected in initViews.
        if (nextEvent.getEvento() == null || nextEvent.getEvento().isEmpty()) {

            apertura.setText(getString(R.string.t19));
            apertura.setVisibility(View.VISIBLE);
            siguiente_evento.setVisibility(View.GONE);
            falta.setVisibility(View.GONE);
            footer_agenda_evento.setVisibility(View.GONE);
            footer_agenda_paginacion.setVisibility(View.GONE);
            footer_clasico.setVisibility(View.VISIBLE);

        } else {

            // With an event, the footer chosen in initViews is kept and only the three labels are
            // toggled.
            apertura.setVisibility(View.GONE);
            siguiente_evento.setVisibility(View.VISIBLE);
            falta.setVisibility(View.VISIBLE);

        }
    }

    /**
     * All five event-footer handlers publish the same NEXT_EVENT_CLICKED event with no payload;
     * any reaction is left to UiBus subscribers.
     */
    @OnClick(R.id.siguiente_evento)
    public void onNextEventClicked() {
        UiBus.publish(new UiBus.Event(UiBus.EventType.NEXT_EVENT_CLICKED, null));
    }

    @OnClick(R.id.falta)
    public void onFaltaClicked() {
        UiBus.publish(new UiBus.Event(UiBus.EventType.NEXT_EVENT_CLICKED, null));
    }

    @OnClick(R.id.apertura)
    public void onAperturaClicked() {
        UiBus.publish(new UiBus.Event(UiBus.EventType.NEXT_EVENT_CLICKED, null));
    }

    @OnClick(R.id.footer_clasico)
    public void onFooterClasicoClicked() {
        UiBus.publish(new UiBus.Event(UiBus.EventType.NEXT_EVENT_CLICKED, null));
    }

    @OnClick(R.id.footer_agenda_evento)
    public void onFooterAgendaEventoClicked() {
        UiBus.publish(new UiBus.Event(UiBus.EventType.NEXT_EVENT_CLICKED, null));
    }

    /**
     * Stops at index 0. The new index is stored back into the arguments, so onCreate restores it
     * if the fragment is recreated.
     */
    @OnClick(R.id.paginas_prev)
    public void onPreviousClicked() {
        if(page > 0) {
            page--;
            getArguments().putInt("page", page);
            loadBandos(false);
        }
    }

    @OnClick(R.id.paginas_next)
    public void onNextClicked() {
        // With 3 pages, index 2 is the last one: 2 < 2 fails and the tap is ignored. A null
        // pagesNumber also ignores it.
        if(pagesNumber != null && page < pagesNumber-1) {
            page++;
            getArguments().putInt("page", page);
            loadBandos(false);
        }
    }

    /**
     * The classic footer buttons reuse the agenda pager's bounds checks.
     */
    @OnClick(R.id.paginas_prev_clasico)
    public void onPagAnteriorClasicoClicked() {
        onPreviousClicked();

    }

    @OnClick(R.id.paginas_next_clasico)
    public void onPagSiguienteClasicoClicked() {
        onNextClicked();
    }

    /**
     * Progress is drawn by whatever listens on UiBus, not by this fragment.
     */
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        handler.removeCallbacksAndMessages(null);
        // clear disposes the pending load, whose doOnDispose then requests hiding progress, along
        // with the click subscription, and leaves the container usable for a later onCreateView.
        if(!subscriptions.isDisposed()) subscriptions.clear();
    }

    @Override
    public boolean handleBack() {
        // Returns true only when it collapsed an expanded FAB menu; otherwise it returns false.
        if(floatingActionsMenu.isExpanded()) {
            floatingActionsMenu.collapse();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads the current page and keeps the paging footer visible.
     */
    @Override
    public void refresh() {
        loadBandos(false);
    }
}
