/*
 * Runs Injector.init at app start, before any activity is created.
 */
package es.garvodex.lemur.di;

import android.app.Application;

public class LemurApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Injector.init(this);
    }
}
