/*
 * Helpers for tests of the older screens. tap searches the view tree depth first for the first
 * TextView whose text equals the given string and clicks it; target reduces a started intent to a
 * short name that assertions can compare.
 */
package es.garvodex.lemur.legacy;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Taps a menu entry of the older screens by its text, and names the screen an intent opens. */
final class Menus {

    private Menus() {
    }

    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // The matched label is often not clickable itself, so the loop climbs through its parents
        // until one has a click listener, such as the row that holds the label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static String target(Intent intent) {
        if (intent.getComponent() == null) {
            return intent.getAction();
        }
        String name = intent.getComponent().getClassName();
        // An explicit intent yields its class's simple name, so "a.b.Home" becomes "Home"; an
        // implicit intent yields its action instead.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
