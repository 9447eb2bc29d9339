/*
 * The text is kept in the arguments Bundle under key "text", so it comes back when the system
 * recreates the fragment. The view is a bare TextView built in code, and both navigation hooks do
 * nothing.
 */
package es.garvodex.lemur.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Placeholder section that only shows its text.
 */
public class DummyFragment extends Fragment implements IHomeNavigable {

    public static DummyFragment newInstance(String text) {
        DummyFragment fragment = new DummyFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setText(getArguments().getString("text"));
        return textView;
    }

    /**
     * There is no data to reload.
     */
    @Override
    public void refresh() {
    }

    /**
     * Returning false leaves Back to the host.
     */
    @Override
    public boolean handleBack() {
        return false;
    }
}
