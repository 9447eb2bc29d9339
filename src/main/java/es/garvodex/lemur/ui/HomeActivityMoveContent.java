package es.garvodex.lemur.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import es.garvodex.lemur.informa.R;

/**
 * The home the app opens: the whole content, toolbar included, slides aside with the drawer.
 */
public class HomeActivityMoveContent extends HomeActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreated() {
        final View content = findViewById(R.id.home_content);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                content.setTranslationX(drawerView.getWidth() * slideOffset);
            }
        });
    }
}
