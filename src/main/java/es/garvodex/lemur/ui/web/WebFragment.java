/*
 * The url travels in the arguments Bundle and is loaded when the view is created, with JavaScript
 * enabled. Each finished page is reported with its title and url to the host activity, if the host
 * implements Callback. handleBack walks the WebView's own history, refresh reloads the page, and
 * both do nothing while no view exists.
 */
package es.garvodex.lemur.ui.web;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.garvodex.lemur.ui.IHomeNavigable;

/**
 * Shows one url in a WebView; a host activity implementing Callback hears of each loaded page.
 */
public class WebFragment extends Fragment implements IHomeNavigable {

    public interface Callback {
        void onPageLoaded(String title, String url);
    }

    /**
     * Assigned in onCreateView; it is null until then, which is why handleBack and refresh check
     * it.
     */
    WebView webView;

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checked on every page load; a host that does not implement Callback is not
                // notified.
                if (getActivity() instanceof Callback) {
                    ((Callback) getActivity()).onPageLoaded(view.getTitle(), url);
                }
            }
        });
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public boolean handleBack() {
        // Example: after one link has been followed, Back returns to the first page and true is
        // returned. On the first page false is returned, so the host handles Back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }
}
