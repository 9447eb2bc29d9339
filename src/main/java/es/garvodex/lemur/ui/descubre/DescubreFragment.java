/*
 * Loads a remote menu page into a WebView, with the town code, app name and municipality as query
 * parameters, and keeps the host screen in step with it. After each page finishes loading, its
 * title is published on UiBus as the home title and decides whether the page counts as the menu or
 * a monument page. Links containing tel: open the dialer, and back presses step through the
 * WebView history before the host handles them.
 */
package es.garvodex.lemur.ui.descubre;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.modulos;
import es.garvodex.lemur.ui.IHomeNavigable;
import es.garvodex.lemur.ui.UiBus;

import io.reactivex.disposables.CompositeDisposable;

public class DescubreFragment extends Fragment implements IHomeNavigable {

    /**
     * Set to "menu" or "monumento" by onPageFinished, depending on whether the loaded page's title
     * contains "Descubre ".
     */
    protected String menu_monumento;
    @BindView(R.id.miimagen) protected ImageView miimagen;

    @BindView(R.id.webView) WebView myWebView;

    private String category;
    private CompositeDisposable subscriptions = new CompositeDisposable();

    public DescubreFragment(){

    }

    public static DescubreFragment newInstance() {
        final DescubreFragment fragment = new DescubreFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_descubre, container, false);

        // Binding here fills myWebView and miimagen, which onViewCreated and the WebView callbacks
        // use afterwards.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings and the client must be in place before loadUrl so the first page already gets
        // no-cache loading, JavaScript and tel: handling.
        setupWebView();
        myWebView.loadUrl("http://www.towninfo.example/descubre/menu.php?cod_municipio="+getString(R.string.cod_municipio)+"&nombre_app="+ getString(R.string.app_name)+"&municipio="+ modulos.municipio.toString());
    }

    private void setupWebView(){
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing tel: anywhere, e.g. tel:123, goes to the dialer, and returning
                // true stops the WebView loading it; other URLs return false and load in place.
                if (url.indexOf("tel:") > -1) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String unTitulo = view.getTitle();
                UiBus.publish(new UiBus.Event(UiBus.EventType.CHANGE_HOME_TITLE_REQUEST, unTitulo));

                // A title containing "Descubre " marks the menu; any other title swaps the image
                // to the white back arrow and marks a monument page.
                if (unTitulo.contains("Descubre ")) {
                    menu_monumento = "menu";
                } else {
                    miimagen.setImageResource(R.drawable.atras_blanca);
                    menu_monumento = "monumento";
                }
            }
        });
    }

    @Override
    public boolean handleBack() {
        // Returning true tells the host the back press was used by WebView history; false lets the
        // host handle it.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        // The null check covers refresh calls that arrive before onCreateView has bound the view.
        if(myWebView != null){
            myWebView.reload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }
    }
}
