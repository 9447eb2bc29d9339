/*
 * Base activity for the main screen, built around a navigation drawer whose items either swap a
 * fragment into flContent or start another activity. onCreate binds the views and starts loading
 * the module configuration off the main thread. When the configuration arrives, disabled items are
 * hidden and the initial section is chosen from the intent extras. A UI event bus drives the
 * progress bar, opens category lists and jumps to the agenda. Fragments are created on first use
 * and cached in fields. currentFragment and currentMenuItem record what is shown, for Back
 * handling and the refresh after preferences.
 */
package es.garvodex.lemur.ui;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.garvodex.lemur.data.AppSettings;
import es.garvodex.lemur.data.ModulosRepository;
import es.garvodex.lemur.data.model.ModulosConfiguration;
import es.garvodex.lemur.device.EncodingHelper;
import es.garvodex.lemur.device.KeyboardHelper;
import es.garvodex.lemur.device.NotificationUtils;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.about;
import es.garvodex.lemur.principal.idiomas;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.principal.valorar;
import es.garvodex.lemur.ui.agenda.EventosFragment;
import es.garvodex.lemur.ui.bandos.BandosDeCategoriaActivity;
import es.garvodex.lemur.ui.bandos.BandosFragment;
import es.garvodex.lemur.ui.bandos.CategoriasFragment;
import es.garvodex.lemur.ui.business.BandosDeComerciosFragment;
import es.garvodex.lemur.ui.business.ComerciosFragment;
import es.garvodex.lemur.ui.buzon.BuzonIntroFragment;
import es.garvodex.lemur.ui.descubre.DescubreFragment;
import es.garvodex.lemur.ui.informacion.InformacionFragment;
import es.garvodex.lemur.ui.search.SearchActivity;
import es.garvodex.lemur.ui.settings.GarvodexPreferencesActivity;
import es.garvodex.lemur.ui.telefonos.TelefonosFragment;
import es.garvodex.lemur.ui.web.WebActivity;
import es.garvodex.lemur.ui.web.WebFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Subclasses supply getLayoutId, whose layout must hold every bound view plus flContent and a
 * header with the search field, and onCreated. onCreated runs after the module load has only been
 * started.
 */
public abstract class HomeActivity extends AppCompatActivity {

    /**
     * Identifies the return from the preferences screen in onActivityResult.
     */
    private static final int PREFERENCES_REQUEST_CODE = 123;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    ActionBarDrawerToggle mDrawerToggle;

    /**
     * Holds the module load and the debug notification work; cleared in onDestroy.
     */
    CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Stays null until the module configuration loads and a drawer item is selected; until then
     * onBackPressed asks before exiting and onActivityResult refreshes nothing.
     */
    Fragment currentFragment = null;
    /**
     * The last drawer item that showed a fragment; it is set together with currentFragment, so
     * items that start activities never change it.
     */
    MenuItem currentMenuItem;
    /**
     * Kept apart from subscriptions and disposed on its own in onDestroy.
     */
    Disposable uiEventsSubscription;

    // One fragment per nav item
    InformacionFragment informacionFragment;
    /**
     * WebFragment is reused for four sections, each with its own cached instance whose URL is
     * fixed when it is first created.
     */
    WebFragment asistenteFragment;
    BandosFragment bandosFragment;
    EventosFragment eventsFragment;
    WebFragment farmaciasFragment;
    CategoriasFragment categoriasFragment;
    BuzonIntroFragment buzonIntroFragment;
    WebFragment transporteFragment;
    ComerciosFragment comerciosFragment;
    BandosDeComerciosFragment bandosDeComerciosFragment;
    WebFragment menucomedorFragment;
    TelefonosFragment telefonosFragment;
    DescubreFragment descubreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initViews();

        // The result is delivered on the main thread because it touches the menu. setupMenu runs
        // before the initial selection, so the visible items are already set when a section is
        // shown.
        subscriptions.add(ModulosRepository.getModulos(Injector.provideTownCode()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(modulosConfiguration -> {
                    setupMenu(modulosConfiguration);
                    selectInitialDrawerItem();
                }, error -> {
                    // On failure only a toast appears; no section is selected and currentFragment
                    // stays null.
                    Log.e("lemur", "error", error);
                    Toast.makeText(getApplicationContext(), "Ha habido un error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }));

        // Called right after the load starts, normally before the configuration has arrived.
        onCreated();

        listenUiEvents();
    }

    private void selectInitialDrawerItem() {
        String initialSection;
        // "tipo" wins over "initialSection". For example, tipo="agenda" with
        // initialSection="buzon" opens the agenda. A missing or unknown value opens bandos.
        if (getIntent().hasExtra("tipo")) {
            initialSection = getIntent().getStringExtra("tipo");
        } else {
            initialSection = getIntent().getStringExtra("initialSection");
        }
        if (initialSection == null || initialSection.equals("bandos")) {
            selectDrawerItem(mNavigationView.getMenu().findItem(R.id.nav_bandos));
        } else if (initialSection.equals("comercial")) {
            selectDrawerItem(mNavigationView.getMenu().findItem(R.id.nav_comunicados_comerciales));
        } else if (initialSection.equals("buzon")) {
            selectDrawerItem(mNavigationView.getMenu().findItem(R.id.nav_comunica));
        } else if (initialSection.equals("agenda")) {
            selectDrawerItem(mNavigationView.getMenu().findItem(R.id.nav_agenda));
        } else {
            selectDrawerItem(mNavigationView.getMenu().findItem(R.id.nav_bandos));
        }
    }

    private void listenUiEvents() {
        // The event's type decides the action; types without a case are ignored.
        uiEventsSubscription = UiBus.getUiEvents().subscribe(uiEvent -> {
            switch (uiEvent.type) {
                case SHOW_PROGRESS_REQUEST:
                    progress.setVisibility(View.VISIBLE);
                    break;
                case HIDE_PROGRESS_REQUEST:
                    progress.setVisibility(View.GONE);
                    break;
                case SHOW_BANDOS_OF:
                    // A home below the screen that was tapped leaves the opening to that screen.
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) break;
                    // The parameter is cast to String, so an event carrying any other type throws
                    // here.
                    Intent i = new Intent(this, BandosDeCategoriaActivity.class);
                    i.putExtra("category", (String) uiEvent.parameter);
                    startActivity(i);
                    break;
                case NEXT_EVENT_CLICKED:
                    // Goes through selectDrawerItem like a tap, so the highlight, title and
                    // currentMenuItem follow.
                    MenuItem eventsMenuItem = mNavigationView.getMenu().findItem(R.id.nav_agenda);
                    selectDrawerItem(eventsMenuItem);
                    break;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides a spinner left by a show request that had no matching hide, so it is not visible
        // when the screen returns.
        progress.setVisibility(View.GONE);
    }

    protected abstract void onCreated();

    @OnClick(R.id.address)
    public void onDebugClicked() {
        // Sets the static flag on the modulos class, then sends a notification of type "eventos"
        // once the notification settings arrive. Its sound, vibration and enabled flags are taken
        // from those settings.
        modulos.eventos = "si";
        subscriptions.add(AppSettings.getNotificationSettings()
                .subscribe(settings -> {
                    String titulo = "Respuesta a su Propuesta";
                    NotificationUtils.sendNotification(
                            this,
                            titulo,
                            EncodingHelper.toUtf8(titulo),
                            "eventos",
                            settings.sound,
                            settings.vibrate,
                            settings.notificationsEnabled);
                }));
    }

    protected abstract int getLayoutId();

    /**
     * Inside this method, modulos is the parameter and not the static class used elsewhere in this
     * file. Headers are replaced only when non-empty. A module's item is hidden unless its value
     * equals "si" exactly, so "Si" or "" hides it. Nothing is made visible again, so a later call
     * can only hide more items.
     */
    public void setupMenu(ModulosConfiguration modulos) {
        // set titulos menu
        if (!modulos.getMenuAppEncabezado1().isEmpty())
            mNavigationView.getMenu().findItem(R.id.informacion_municipios_title).setTitle(modulos.getMenuAppEncabezado1());
        if (!modulos.getMenuAppEncabezado2().isEmpty())
            mNavigationView.getMenu().findItem(R.id.mi_ayuntamiento_title).setTitle(modulos.getMenuAppEncabezado2());
        if (!modulos.getMenuAppEncabezado3().isEmpty())
            mNavigationView.getMenu().findItem(R.id.aplicacion_title).setTitle(modulos.getMenuAppEncabezado3());
        // fin set titulos menu

        // comprobar extras

        // buzon ciudadano
        if (!modulos.getBuzon().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_comunica).setVisible(false);
        // fin buzon ciudadano

        // idiomas
        if (!modulos.getIdiomas().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_change_language).setVisible(false);
        // fin idiomas

        // eventos
        if (!modulos.getEventos().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_agenda).setVisible(false);
        // fin eventos

        // descubre
        if (!modulos.getDescubre().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_descubre).setVisible(false);
        // fin descubre

        // farmacia
        if (!modulos.getFarmacia().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_farmacias).setVisible(false);
        // fin farmacia

        // transporte
        if (!modulos.getAutobuses().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_transporte).setVisible(false);
        // fin transporte

        // informacion comercial
        if (!modulos.getComercios().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_informacion_comercial).setVisible(false);
        // fin informacion comercial

        // asistente
        if (!modulos.getAsistente().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_asistente).setVisible(false);
        // fin asistente

        // menu comedor

        if (!modulos.getMenucomedor().equals("si"))
            mNavigationView.getMenu().findItem(R.id.nav_menucomedor).setVisible(false);

        // fin comprobar extras
    }

    private void initViews() {
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        //Setup the DrawerLayout and NavigationView

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Ties the toolbar's drawer icon to the drawer; the overrides only pass through to the
        // superclass.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
            }

            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();

        // Setup drawer view
        mNavigationView.setNavigationItemSelectedListener(
                menuItem -> {
                    // The highlight moves to any tapped item, including those that only start an
                    // activity. selectDrawerItem returns early for those, so the highlight stays
                    // on them while the previous section is still shown.
                    mNavigationView.setCheckedItem(menuItem.getItemId());
                    selectDrawerItem(menuItem);
                    return true;
                });
        // Initial highlight, set before the configuration loads and any section is shown.
        mNavigationView.setCheckedItem(R.id.nav_bandos);

        // The search field lives in the first header view of the drawer.
        AppCompatEditText search = mNavigationView.getHeaderView(0).findViewById(R.id.search);
        search.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action opens SearchActivity, and an empty term is passed as is.
            // Returning false for other actions leaves them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Intent i = new Intent(this, SearchActivity.class);
                i.putExtra("searchTerm", search.getText().toString());
                startActivity(i);
                return true;
            }
            return false;
        });

        progress.setVisibility(View.GONE);

    }

    /**
     * Items that open another activity, share or change screens return early, so the fragment,
     * checked item, title and currentMenuItem are left as they were.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        // Create a new fragment and specify the fragment to show based on nav item clicked
        String title = menuItem.getTitle().toString();
        switch (menuItem.getItemId()) {
            case R.id.nav_bandos:
                if (bandosFragment == null)
                    bandosFragment = BandosFragment.newInstance(null, true);
                currentFragment = bandosFragment;
                title = getString(R.string.app_name);
                break;
            case R.id.nav_about:
                if (informacionFragment == null)
                    informacionFragment = InformacionFragment.newInstance();
                currentFragment = informacionFragment;
                break;

            case R.id.nav_agenda:
                if (eventsFragment == null) {
                    eventsFragment = EventosFragment.newInstance();
                }
                currentFragment = eventsFragment;
                break;

            case R.id.nav_telefonos:
                if (telefonosFragment == null) {
                    telefonosFragment = TelefonosFragment.newInstance();
                }
                currentFragment = telefonosFragment;
                break;

            case R.id.nav_descubre:
                Intent act = new Intent(this, WebActivity.class);
                act.putExtra("title", menuItem.getTitle().toString());
                // Uses the static modulos class, not a configuration object. Query values are
                // concatenated as they are, without encoding.
                act.putExtra("url", "http://www.portal-local.example/descubre/menu.php?cod_municipio=" + getString(R.string.cod_municipio) + "&nombre_app=" + getString(R.string.app_name) + "&municipio=" + modulos.municipio.toString());
                startActivity(act);
                return;

            case R.id.nav_sections:
                if (categoriasFragment == null)
                    categoriasFragment = CategoriasFragment.newInstance();
                currentFragment = categoriasFragment;
                break;
            case R.id.nav_farmacias:
                if (farmaciasFragment == null)
                    farmaciasFragment = WebFragment.newInstance("http://www.portal-local.example/web_app/farmacia.php?cod_municipio=" + getString(R.string.cod_municipio) + "&nombre_app=" + getString(R.string.app_name));
                currentFragment = farmaciasFragment;
                break;

            case R.id.nav_asistente:
                if (asistenteFragment == null)
                    asistenteFragment = WebFragment.newInstance("http://www.portal-local.example/asistente.php?cod_municipio=" + getString(R.string.cod_municipio));
                currentFragment = asistenteFragment;
                break;
            case R.id.nav_valora:
                startActivity(new Intent(this, valorar.class));
                return;

            case R.id.nav_about_garvodex:
                startActivity(new Intent(this, about.class));
                return;


            case R.id.nav_test_opaque_status:
                // Each test entry starts a sibling HomeActivity subclass and finishes this one, so
                // cached fragments are not carried over.
                startActivity(new Intent(this, HomeActivityOpaqueStatus.class));
                finish();
                return;
            case R.id.nav_test_move_content_below_toolbar:
                startActivity(new Intent(this, HomeActivityMoveContentBelowToolbar.class));
                finish();
                return;

            case R.id.nav_test_translucent_status:
                startActivity(new Intent(this, HomeActivityTranslucentStatusBar.class));
                finish();
                return;
            case R.id.nav_test_move_content:
                startActivity(new Intent(this, HomeActivityMoveContent.class));
                finish();
                return;
            case R.id.nav_change_language:
                startActivity(new Intent(this, idiomas.class));
                return;
            case R.id.nav_transporte:
                if (transporteFragment == null)
                    transporteFragment = WebFragment.newInstance("http://www.portal-local.example/web_app/transporte.php?cod_municipio=" + getString(R.string.cod_municipio) + "&nombre_app=" + getString(R.string.app_name));
                currentFragment = transporteFragment;
                break;
            case R.id.nav_settings:
                // The return is handled in onActivityResult, which refreshes the shown section.
                startActivityForResult(new Intent(this, GarvodexPreferencesActivity.class), PREFERENCES_REQUEST_CODE);
                return;
            case R.id.nav_comunica:
                if (buzonIntroFragment == null)
                    buzonIntroFragment = BuzonIntroFragment.newInstance();
                currentFragment = buzonIntroFragment;
                break;

            case R.id.nav_comunicados_comerciales:
                if (bandosDeComerciosFragment == null)
                    bandosDeComerciosFragment = BandosDeComerciosFragment.newInstance(null);
                currentFragment = bandosDeComerciosFragment;
                break;
            case R.id.nav_menucomedor:
                if (menucomedorFragment == null)
                    menucomedorFragment = WebFragment.newInstance("http://www.portal-local.example/web_app/menu_comedor.php?cod_municipio=" + getString(R.string.cod_municipio));
                currentFragment = menucomedorFragment;
                break;
            case R.id.nav_comercios_y_negocios:
                if (comerciosFragment == null) {
                    comerciosFragment = ComerciosFragment.newInstance();
                }
                currentFragment = comerciosFragment;
                break;

            case R.id.nav_comparta:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // t129 is appended directly after the app name with no space, and the address uses
                // cod_municipio as its path.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.t128) + " " + getString(R.string.app_name) + getString(R.string.t129) + " www.portal-local.example/" + getString(R.string.cod_municipio));
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, getString(R.string.t127) + " " + getString(R.string.app_name)));

                return;
            default:
                // Any item id without a case still gets a fragment built from its title, so the
                // steps below always have a currentFragment.
                currentFragment = DummyFragment.newInstance("TODO: " + title);
                break;
        }

        // Recorded only here, after the switch; early returns leave it pointing at the previously
        // shown section.
        currentMenuItem = menuItem;
        // replace removes the previous fragment from the container. Because instances are cached,
        // switching back reuses the same fragment object.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, currentFragment)
                .commit();
        // Highlight the selected item
        checkMenuItem(mNavigationView.getMenu(), menuItem);
        // Set action bar title
        getSupportActionBar().setTitle(title);

        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }

        // Close the navigation drawer
        mDrawerLayout.closeDrawers();
    }

    /**
     * Order: close the drawer first, then let the fragment handle Back, then go back to bandos,
     * and only from bandos, or while no section is shown yet, ask before exiting.
     */
    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it and hides the keyboard opened from the header
        // search field.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            KeyboardHelper.hideKeyboard(findViewById(R.id.search), this);
        } else if (currentFragment == null || !((IHomeNavigable) currentFragment).handleBack()) {
            // For example, Back from the agenda returns to bandos, and Back again asks whether to
            // exit.
            if (currentMenuItem != null && currentMenuItem.getItemId() != R.id.nav_bandos) {
                selectDrawerItem(mNavigationView.getMenu().findItem(R.id.nav_bandos));
            } else {
                new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(getString(R.string.t115))
                        .setMessage(getString(R.string.t116))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // The activity closes only on OK; cancel leaves everything as it was.
                            finish();
                        })
                        .show();
            }
        }
    }

    /**
     * Walks the menu tree depth-first. Items with a submenu are descended into and left unchanged
     * themselves, and leaf items are checked by id. Matching by id lets an item from findItem
     * match the one in the tree.
     */
    private void checkMenuItem(final Menu menu, final MenuItem item) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem currentItem = menu.getItem(i);
            if (currentItem.getSubMenu() != null) {
                checkMenuItem(currentItem.getSubMenu(), item);
            } else {
                currentItem.setChecked(currentItem.getItemId() == item.getItemId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every held subscription while leaving the container usable.
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }
        // Set unconditionally in onCreate, so it is not null here.
        if (!uiEventsSubscription.isDisposed()) {
            uiEventsSubscription.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh has the same IHomeNavigable requirement as Back; with no section shown yet,
        // or for other request codes, nothing is refreshed.
        if (requestCode == PREFERENCES_REQUEST_CODE && currentFragment != null) {
            ((IHomeNavigable) currentFragment).refresh();
        }
    }

}
