/*
 * Stand-in for SlidingMenu of the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which Maven Central does not
 * serve: a layout holding the content above and the menu behind it; toggle() slides the content aside to show the menu,
 * leaving behindOffset pixels of the content visible.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout menu;
    private final FrameLayout content;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        menu = new FrameLayout(context);
        menu.setVisibility(GONE);
        content = new FrameLayout(context);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        ((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
        menu.requestLayout();
    }

    public void setMenu(View view) {
        menu.removeAllViews();
        menu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void toggle() {
        boolean show = menu.getVisibility() != VISIBLE;
        menu.setVisibility(show ? VISIBLE : GONE);
        content.setTranslationX(show ? getWidth() - behindOffset : 0);
    }
}
