package es.garvodex.lemur.data;

import es.garvodex.lemur.data.local.CategoriesLocalDataSource;
import es.garvodex.lemur.data.local.CategoriesPreferences;
import es.garvodex.lemur.data.model.CategorySetting;
import es.garvodex.lemur.data.remote.CategoriesRemoteDataSource;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Exclusions are kept in local storage, not derived from seen lists, so new categories count as
 * chosen until saved as excluded.
 */
public class SmartCategoriesRepository implements ICategoriesRepository {


    private CategoriesPreferences categoriesPreferences =new CategoriesPreferences();
    private CategoriesRemoteDataSource remoteDataSource = new CategoriesRemoteDataSource();
    private CategoriesLocalDataSource localDataSource = new CategoriesLocalDataSource();
    /**
     * Per-instance cache, filled only after a remote fetch succeeds.
     */
    private List<String> cachedCategories;

    /**
     *   devuelve true si el tipo con ese label está establecido  por la app como seleccionado
     *
     * @param label
     * @return
     */
    @Override
    public Single<Boolean> isChosen(String label) {

        return categoriesPreferences.isCategoriesFilterEnabled().flatMap(filterEnabled -> {

            // With the filter off every label counts as chosen, including labels the remote list
            // does not hold.
            if (!filterEnabled)
                return Single.just(true);

            return getExcludedCategories()
                    .map(excludedCategories ->
                            !excludedCategories.contains(label));

        });

    }
    
    
     //-----------------------------------------------------------------------

    /**
     *   devuelve la lista de tipo que no deben mostrarse en la app
     *
     * @return
     */
    @Override
    public Single<List<String>> getExcludedCategories() {
        return localDataSource.getExcludedCategories();
    }
    //---------------------------------------------------------------------------------

    /**
     *   devuelve el tag de cada uno de los tipos y el flag de si está o no seleccionado
     *
     * @return
     */
    @Override
    public Single<List<CategorySetting>> getCategoriesSettings() {
        // Both sources run at once on new threads; either failing fails the whole result.
        return Single.zip(
                remoteDataSource.getCategories().subscribeOn(Schedulers.newThread()),
                localDataSource.getExcludedCategories().subscribeOn(Schedulers.newThread()),
                (prefCategories, excludeCategories) -> {
                    List<CategorySetting> settings = new ArrayList<>();

                    for (String category : prefCategories)
                        settings.add(new CategorySetting(
                                                category,
                                                // establecemos el flag de estado segun esté o no
                                                !excludeCategories.contains(category)
                              ));

                    return settings;
                }
        );
    }

    //-------------------------------------------------------------------------------------

    /**
     *   devuelve la lista de todos los tipos, primero la cacheada si existe y después la remota
     * 
     * @return
     */
    @Override
    public Observable<List<String>> getAllCategories() {
        // The null check happens when this Observable is built, not when subscribed; a fetch
        // finishing in between is not seen.
        Observable<List<String>> cacheSource = Observable.just( cachedCategories != null)
                .flatMap(cacheAvailable ->
                        (cacheAvailable)
                                ? Observable.just(cachedCategories)
                                : Observable.empty()
                   );

       Observable<List<String>>  remoteSource = remoteDataSource.getCategories()
               .doOnSuccess(categories -> cachedCategories = categories)
               .toObservable(); // para que se pueda meter en el merge

        // Emits the cached list first if any, then the remote one; a remote error comes after the
        // cached value instead of hiding it.
        return Observable.mergeDelayError(cacheSource, remoteSource); // los errores se emiten al final

    }

    @Override
    public Single<Boolean> saveExcludedCategories(List<String> excludedCategories) {
        return localDataSource.saveExcludedCategories(excludedCategories);
    }
}
