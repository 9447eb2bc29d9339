package es.garvodex.lemur.data;

import es.garvodex.lemur.data.local.BusinessesPreferences;
import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.data.model.BusinessSetting;
import es.garvodex.lemur.data.remote.BusinessRemoteDataSource;
import es.garvodex.lemur.di.Injector;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Works in three sets of shop codes: every shop of the town from the remote source, the codes the
 * user ticked in settings, and the codes stored as seen on the last fetch. A shop is shown when it
 * was ticked or has never been seen before.
 */
public class BusinessesRepository {

    /**
     * Static, so every instance of the repository shares the same preferences and remote source.
     */
    private static BusinessesPreferences sBePreferences = new BusinessesPreferences();
    private static BusinessRemoteDataSource sBeRemoteDataSource = new BusinessRemoteDataSource();
    // codigo de pueblo
    private String mTownCode = Injector.provideTownCode();


    /**
     *   devuelve true si el comercio con ese codebar está establecido por la app como seleccionado
     *
     * @param codebar
     * @return
     */
    public Single<Boolean> isChosen(String codebar) {
        // With the filter disabled every shop code counts as chosen, so this is true for any code
        // the remote list holds.
        return getChosenBusinesses(mTownCode)
                .map(businessesChosen -> businessesChosen.contains(codebar) );
    }
    //-------------------------------------------------------------------------------

    /**
     *   devuelve la lista de comercios que no deben mostrarse en la app
     *
     * @return
     */
    public Single<List<String>> getExcludedBusinesses() {
        // The shop list is requested twice here, once directly and once inside
        // getChosenBusinesses, and both must succeed for the zip to emit.
        return  sBeRemoteDataSource  //  lista de comercios
                .getBusinesses(mTownCode)
                // zipWith es de Single
                .zipWith( getChosenBusinesses(mTownCode),
                        (businesses, chosenBusinesses) ->{
                            // lista para guardar los comercios que no están seleccionados
                            List<String> excludedBusinesses = new ArrayList<>();

                            for (Business business: businesses) {   // por cada comerciio
                                // Contains on a List is linear, so the loop costs shops times
                                // chosen; with the filter off the result is always empty.
                                if ( ! chosenBusinesses.contains(business.getCodigo_comercio()) ) // si no está
                                    excludedBusinesses.add(business.getCodigo_comercio());      // lo agregamos
                            }

                            return excludedBusinesses;
                        });
    }
    //---------------------------------------------------------------------------------

    /**
     *   devuelve el tag de cada uno de los comercios y el flag de si está o no seleccionado
     *
     * @return
     */
    public Single<List<BusinessSetting>> getBusinessesSettings() {
        // Goes through getChosenOrNew directly, so the settings screen flags are computed as if
        // the filter were on, whatever its preference says.
        return sBeRemoteDataSource.getBusinesses(mTownCode)
                .flatMap( businesses ->
                        Single.zip( Single.just(businesses),
                                getChosenOrNew(businesses),
                                                    // absBusinesses= lista de todos los comercios
                                    (absBusinesses, chosenBusinessesNames)->{
                                        // salvamos en esta lista
                                        List<BusinessSetting> settings = new ArrayList<>();

                                        for(Business business: absBusinesses){ // por cada comercio
                                            // The flag is true for ticked shops and also for shops
                                            // never seen before, so new shops appear ticked on
                                            // their first listing.
                                            settings.add(new BusinessSetting(
                                                business.getCodigo_comercio(),
                                                business.getNombre_comercio(),
                                                // establecemos el flag de estado segun esté o no
                                                chosenBusinessesNames.contains(business.getCodigo_comercio())   // true or false
                                            ));
                                        }

                                        return settings;
                                    }
                        )

               );
     }
    //-------------------------------------------------------------------------------------



    // --------------------------------------------- INTERNAL HELPERS -------------------------------------------------


    /**
     *   metodo principal de la clase, permite recuperar la lista de comercios seleccionadas y aplicables
     *
     *   según esté o no habilitado el filtro comercial
     *
     * @param townCod
     * @return
     */
    private Single<List<String>> getChosenBusinesses(String townCod) {
        // si el filtro comercial está activado
        return sBePreferences.isBusinessFilterEnabled().flatMap (isFilterEnabled->{
            // Filter on: chosen means ticked or new. Filter off: every shop code of the town is
            // chosen.
            if(isFilterEnabled) {
                return  sBeRemoteDataSource.getBusinesses(townCod)
                        .flatMap(this::getChosenOrNew);

            }else // si no está hablilitado
                return  sBeRemoteDataSource
                        .getBusinesses(townCod) // sacamos la lista de los comercios
                        .map( businesses ->   // sacamos los codebar
                            extractCodes(businesses)
                        );
        });
    }

    //------------------------------------------------------------------------------------

    /**
     *   
     *      devulve la lista de comercios que están establecidos por el usuario como seleccionados
     *       
     *      y guarda las preferencias
     * 
     * @param businesses
     * @return
     */
    private Single<List<String>> getChosenOrNew(List<Business> businesses) {
        // Stored settings hold shop names, not codes, so they are turned into codes against the
        // current list before comparing.
        return Single.zip(
                // lista de comercios que se guardaron la última vez que se consultó la lista
                sBePreferences.getPreviouslyCheckedBusinesses(),

                Single.just(businesses),

                //  lista de comercios que están estbalecidos por el usuario como seleccionadas desde la pantalla settings
                // son los name de comercio, se convierten a codebar
                sBePreferences.getPreferencesChosenBusinessNames()
                        .map( chosenBusinessNames ->
                                convertToCodes(businesses, chosenBusinessNames)
                        ),
                (previouslyCheckedBusinesses,absBusinesses, chosenCodes) -> {
                        // lista para guardar los codebar que se van a mostrar, seleccionados
                    List<String> chosenBusinesses = new ArrayList<>();

                    // Example: shops A, B, C; seen last time A, B; ticked A. Result is A (ticked)
                    // and C (new); B is left out.
                    for (Business absBusiness: absBusinesses) {   // por cada comercio del pueblo
                        // es guardado por el usuario
                        boolean savedPrefs = chosenCodes.contains( absBusiness.getCodigo_comercio());
                        // es la primera vez
                        boolean isNew = !previouslyCheckedBusinesses.contains(absBusiness.getCodigo_comercio());

                        // A shop stops counting as new only after this call has saved the current
                        // list, so it is shown as chosen on just one pass unless ticked.
                        if(savedPrefs || isNew)
                            chosenBusinesses.add(absBusiness.getCodigo_comercio());
                     }

                    return chosenBusinesses;
                }
                ).doOnSuccess( chosenBusinesses ->
                        sBePreferences.savePreviouslyCheckedBusinesses(extractCodes(businesses))
                                .subscribe()
                );
    }

    //------------------------------------------------------------------------------------------

    /**
     *     extrae los codebar de los comercios
     *
     * @param businesses
     * @return
     */
    private List<String> extractCodes(List<Business> businesses){
        // Keeps the order and any duplicate codes of the input list.
        List<String> codes = new ArrayList<>();

        for (Business b: businesses)
            codes.add(b.getCodigo_comercio());

        return codes;

    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     *     devuelve los correspondientes codebar de los comercios seleccioados
     *
     *     como son los name los que se pulsan, ponemos  ahora sus codebar que es lo que se emplea en la app
     *
     * @param businesses
     * @param chosenbusiNames
     * @return
     */
    private List<String> convertToCodes(List<Business> businesses, List<String> chosenbusiNames) {
        //mapa  <nombre, comercio>
        HashMap<String,Business> listMap = new HashMap<>();

        // If two shops share a name, the later one in the list overwrites the earlier, so that
        // name maps to the last shop's code.
        for (Business b: businesses)
        listMap.put(b.getNombre_comercio(), b);

        List<String> codes = new ArrayList<>();

        /// convertirmos el nombre el codebar, salimos con los codebar
        for(String businessName:chosenbusiNames) {
            // A name with no matching shop is kept as it is, so a stale name stays in the list and
            // matches no shop code.
            String value = businessName;

            if (listMap.containsKey(businessName))
                value = listMap.get(businessName).getCodigo_comercio();

            codes.add(value);
        }
        return codes;
    }

}
