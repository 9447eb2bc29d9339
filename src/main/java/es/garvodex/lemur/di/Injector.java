/*
 * Static holder of app-wide objects: init must store the context before provideContext,
 * provideTownCode or provideSharedPreferences is called, since each of them reads it. The service
 * is created with the class, and the categories repository on its first request.
 */
package es.garvodex.lemur.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import es.garvodex.lemur.data.ICategoriesRepository;
import es.garvodex.lemur.data.SmartCategoriesRepository;
import es.garvodex.lemur.data.remote.ApiService;
import es.garvodex.lemur.informa.R;

/**
 * Hands out the app-wide objects. LemurApplication calls init(context) once at start.
 */
public class Injector {

    private static Context context;
    private static final ApiService service = new ApiService() {
    };
    private static ICategoriesRepository categoriesRepository;

    public static void init(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the
        // caller's context.
        Injector.context = context.getApplicationContext();
    }

    public static Context provideContext() {
        return context;
    }

    public static String provideTownCode() {
        return context.getString(R.string.cod_municipio);
    }

    /**
     * Las preferencias por defecto: las mismas que escriben la pantalla de ajustes e idiomas.
     */
    public static SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ApiService provideService() {
        return service;
    }

    /**
     * Synchronized so that two threads asking at the same time for the first time still share one
     * SmartCategoriesRepository.
     */
    public static synchronized ICategoriesRepository provideCategoriesRepository() {
        if (categoriesRepository == null) {
            categoriesRepository = new SmartCategoriesRepository();
        }
        return categoriesRepository;
    }
}
