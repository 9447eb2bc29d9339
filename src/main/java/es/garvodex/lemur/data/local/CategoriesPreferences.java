package es.garvodex.lemur.data.local;

import es.garvodex.lemur.di.Injector;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lo que la pantalla de ajustes guarda para las secciones: el interruptor del filtro y las marcadas.
 */
public class CategoriesPreferences {

    public Single<Boolean> isCategoriesFilterEnabled() {
        return Single.fromCallable(() ->
                Injector.provideSharedPreferences().getBoolean("filterByCategories", false));
    }

    public Single<List<String>> getPreferencesChosenCategories() {
        return Single.fromCallable(() -> (List<String>) new ArrayList<>(
                Injector.provideSharedPreferences().getStringSet("categoriesListDialog", new HashSet<>())));
    }
}
