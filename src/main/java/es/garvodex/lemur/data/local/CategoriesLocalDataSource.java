/*
 * Reads and writes the excluded section names under one preferences key, inside Singles, so
 * nothing happens until subscription.
 */
package es.garvodex.lemur.data.local;

import es.garvodex.lemur.di.Injector;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Las secciones excluidas, guardadas en las preferencias.
 */
public class CategoriesLocalDataSource {

    public Single<List<String>> getExcludedCategories() {
        // The names are stored as a set, so the list comes back in no fixed order.
        return Single.fromCallable(() -> (List<String>) new ArrayList<>(
                Injector.provideSharedPreferences().getStringSet("excludedCategories", new HashSet<>())));
    }

    public Single<Boolean> saveExcludedCategories(List<String> excludedCategories) {
        // Duplicates collapse into the set. commit writes synchronously, and its success flag
        // becomes the Single's value.
        return Single.fromCallable(() -> Injector.provideSharedPreferences().edit()
                .putStringSet("excludedCategories", new HashSet<>(excludedCategories))
                .commit());
    }
}
