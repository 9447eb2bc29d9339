package es.garvodex.lemur.ui;

import android.os.Build;
import android.support.v4.content.ContextCompat;

import es.garvodex.lemur.informa.R;

/**
 * Home variant with an opaque status bar in the dark primary colour.
 */
public class HomeActivityOpaqueStatus extends HomeActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }
}
