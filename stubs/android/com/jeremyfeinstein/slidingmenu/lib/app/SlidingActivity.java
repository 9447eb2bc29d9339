/*
 * Stand-in for SlidingActivity of the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which Maven Central does not
 * serve: an Activity whose content view slides aside (toggle) to show the menu set with setBehindContentView.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the content view moves into the sliding menu, which takes its place
        ViewGroup root = super.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        root.removeView(content);
        slidingMenu.setContent(content);
        root.addView(slidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    // Finds views of the menu too, before it is attached to the window.
    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        return view != null ? view : slidingMenu.getMenu().findViewById(id);
    }
}
