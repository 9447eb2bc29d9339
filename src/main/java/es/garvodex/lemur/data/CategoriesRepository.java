package es.garvodex.lemur.data;

import es.garvodex.lemur.data.local.CategoriesPreferences;
import es.garvodex.lemur.data.model.CategorySetting;
import es.garvodex.lemur.data.remote.CategoriesRemoteDataSource;
import es.garvodex.lemur.di.Injector;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Categories are plain strings, so the label is both the key and the shown text; there is no
 * name-to-code step as with shops.
 */
@Deprecated
public class CategoriesRepository implements  ICategoriesRepository {

    /**
     * Static fields, shared by every instance.
     */
    private static CategoriesPreferences preferencesRepository  =new CategoriesPreferences();
    private static CategoriesRemoteDataSource remoteDataSource = new CategoriesRemoteDataSource();
    private static Helper helper = new Helper();


    /**
     *   devuelve true si el tipo con ese label está establecido  por la app como seleccionado
     *
     * @param label
     * @return
     */
    @Override
    public Single<Boolean> isChosen(String label) {
        // With the filter off every remote category counts as chosen, so this is true for any
        // label in that list.
        return getChosenCategories()
                .map(chosenCategories -> {
                    return chosenCategories.contains(label);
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
        // Categories are requested from the remote source both here and inside
        // getChosenCategories.
        return remoteDataSource  //  lista de tipos
                .getCategories()
                // zipWith es de Single
                .zipWith( getChosenCategories(),
                        (allCategories, chosenCategories) -> {
                            // lista para guardar los tipos que no se muestran
                            List<String> excludedCategories = new ArrayList<>();

                            for (String category: allCategories) {   // por cada tipo
                                if ( ! chosenCategories.contains(category))  // si no está
                                    excludedCategories.add(category);      // lo agregamos
                            }

                            return excludedCategories;
                        });
    }
    //---------------------------------------------------------------------------------

    /**
     *   devuelve el tag de cada uno de los tipos y el flag de si está o no seleccionado
     *
     * @return
     */
    @Override
    public Single<List<CategorySetting>> getCategoriesSettings() {
        // Flags come from getChosenOrNew whatever the filter preference says, so unseen categories
        // show as ticked.
        return remoteDataSource.getCategories()
                .flatMap(allCategories ->
                            Single.zip( Single.just(allCategories),
                                    getChosenOrNew(allCategories),
                                    (absCategories, chosenCategories)->{
                                        List<CategorySetting> settings = new ArrayList<>();

                                        for(String category: absCategories){
                                            settings.add(new CategorySetting(
                                                    category,
                                                    // establecemos el flag de estado segun esté o no
                                                    chosenCategories.contains(category)
                                            ));
                                        }

                                        return settings;
                                    }
                            )
               );
    }
    //-------------------------------------------------------------------------------------

    /**
     *   devuelve la lista de todos los tipos
     * 
     * @return
     */
    @Override
    public Observable<List<String>> getAllCategories() {
        return remoteDataSource.getCategories().toObservable();
    }

    @Override
    public Single<Boolean> saveExcludedCategories(List<String> excludedCategories) {
        return null;
    }


    // --------------------------------------------- INTERNAL HELPERS -------------------------------------------------


    /**
     *   metodo principal de la clase, permite recuperar la lista de tipo seleccionados y aplicables
     *
     *   según esté o no habilitado el filtro
     *
     * @return
     */
    private Single<List<String>> getChosenCategories() {
        return preferencesRepository.isCategoriesFilterEnabled().flatMap (isFilterEnabled->{
            // Filter off returns the remote list unchanged, so nothing is excluded.
            if(isFilterEnabled)
                return  remoteDataSource.getCategories()
                        .flatMap(this::getChosenOrNew);
            else
                return  remoteDataSource.getCategories();
        });
     }

    //------------------------------------------------------------------------------------

    /**
     *
     *      devulve la lista de tipos que están establecidos por el usuario como seleccionados
     *
     *      y guarda las preferencias
     *
     * @param categories
     * @return
     */
    private Single<List<String>> getChosenOrNew(List<String> categories) {
        // Same rule as for shops: a category is chosen if ticked in settings or missing from the
        // set saved last time.
        return Single.zip(
                // lista de tipos que se guardaron la última vez que se consultó la lista
                helper.getPreviouslyCheckedCategories(),

                Single.just(categories),

                //  lista de tipos que están estbalecidos por el usuario como seleccionadas desde la pantalla settings
                preferencesRepository.getPreferencesChosenCategories(),

                (previouslyCheckedCategories,absCategories, chosenCategories) -> {
                    // lista para guardar los tipos que se van a mostrar, seleccionados
                    List<String> chosenCategoriesFiltered = new ArrayList<>();

                    // Example: categories X, Y; seen last time X; ticked none. Result is Y only,
                    // since it is new.
                    for (String absCategory: absCategories) {   // por cada tipo
                        // es guardado por el usuario
                        boolean savedPrefs = chosenCategories.contains( absCategory);
                        // es la primera vez
                        boolean isNew = !previouslyCheckedCategories.contains(absCategory);

                        if(savedPrefs || isNew)
                            chosenCategoriesFiltered.add(absCategory);
                    }

                    return chosenCategoriesFiltered;
                }
        ).doOnSuccess( chosenCats ->
                helper.savePreviouslyCheckedCategories(categories)
                        .subscribe()
        );
    }

    //------------------------------------------------------------------------------------------


    static class Helper {

        /**
         *   recupera de las preferencias, los tipos recuperadas la última vez
         *
         * @return
         */
        public Single<List<String>> getPreviouslyCheckedCategories() {
            // Preferences are read when the Single is built, not when it is subscribed.
            return Single.just(Injector.provideSharedPreferences())
                    .flatMap(prefs ->{
                        // A missing key gives an empty set, so on first run every category is new
                        // and so chosen.
                        Set<String> stringSet= prefs.getStringSet("previouslyCheckedCategories", new HashSet<>());
                        // Copied from a set, so the order is not kept and duplicates are gone.
                        return Single.just(new ArrayList<>(stringSet));
                    });
        }
        //------------------------------------------------------------------------------------------


        /**
         *    resguarda en las preferencias los tipos recuperadas la última vez
         *
         * @return
         */
        public Completable savePreviouslyCheckedCategories(List<String> lastCategories) {
            // apply() writes in the background; the new set is put into a fresh HashSet, so later
            // edits to the list do not change it.
            return Single.just(Injector.provideSharedPreferences())
                    .doOnSuccess(prefs -> prefs.edit().putStringSet("previouslyCheckedCategories", new HashSet<>(lastCategories)).apply())
                    .toCompletable();
        }

    }
}
