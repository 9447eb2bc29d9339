/*
 * Adds the translucent-status window flag when the home is created, but only on KitKat (API 19)
 * and later, where that flag exists.
 */
package es.garvodex.lemur.ui;

import android.os.Build;
import android.view.WindowManager;

import es.garvodex.lemur.informa.R;

/**
 * Home variant with a translucent status bar over the content.
 */
public class HomeActivityTranslucentStatusBar extends HomeActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
