package es.garvodex.lemur.data.local;

import es.garvodex.lemur.di.Injector;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lo que la pantalla de ajustes guarda para los comercios (el interruptor del filtro y los nombres
 * marcados) y los códigos de los comercios vistos en la última consulta.
 */
public class BusinessesPreferences {

    public Single<Boolean> isBusinessFilterEnabled() {
        return Single.fromCallable(() ->
                Injector.provideSharedPreferences().getBoolean("filterBusiness", false));
    }

    public Single<List<String>> getPreviouslyCheckedBusinesses() {
        return Single.fromCallable(() -> (List<String>) new ArrayList<>(
                Injector.provideSharedPreferences().getStringSet("previouslyCheckedBusinesses", new HashSet<>())));
    }

    public Single<List<String>> getPreferencesChosenBusinessNames() {
        return Single.fromCallable(() -> (List<String>) new ArrayList<>(
                Injector.provideSharedPreferences().getStringSet("businessListDialog", new HashSet<>())));
    }

    public Completable savePreviouslyCheckedBusinesses(List<String> codes) {
        return Completable.fromAction(() -> Injector.provideSharedPreferences().edit()
                .putStringSet("previouslyCheckedBusinesses", new HashSet<>(codes))
                .apply());
    }
}
