package es.garvodex.lemur.data;

import android.annotation.SuppressLint;
import android.util.Log;

import es.garvodex.lemur.data.model.ModulosConfiguration;
import es.garvodex.lemur.data.remote.ModulosRemoteDataSource;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

public class ModulosRepository {

    /**
     * Static state shared by the whole process for every town.
     */
    private static ModulosRemoteDataSource  remoteDataSource;
    private static ModulosConfiguration cachedModulosConfig;
    private static BehaviorSubject<ModulosConfiguration> modulosConfigurationBehaviorSubject;


    static {
        remoteDataSource = new ModulosRemoteDataSource();
    }


    /**
     *   carga la lista de modulos
     *
     *   y la guarda en la memoria - cachedModulosConfig
     *
     * @param town
     * @return
     */
    public static Single<ModulosConfiguration> fetchModulos(String town) {
        // The cache is only written on success; a failure leaves the earlier value in place.
        return remoteDataSource.getModulos(town).doOnSuccess(result -> ModulosRepository.cachedModulosConfig = result);
    }

    //-----------------------------------------------------------------------------

    /**
     *    carga la lista de modulos
     *
     *    y la publica en un BehaviorSubject compartido
     *
     * @param town
     */
    @SuppressLint("CheckResult")
    public static Observable<ModulosConfiguration> getModulos(final String town) {
        // The subject is made once, so the town given on later calls is ignored and the first
        // town's data is served. A failed load passes its error on to the subscribers; the next
        // call then makes a new subject and tries the load again.
        if (modulosConfigurationBehaviorSubject == null || modulosConfigurationBehaviorSubject.hasThrowable()) { // si no se ha cosultado la lista o falló
            modulosConfigurationBehaviorSubject = BehaviorSubject.create(); // creamos un subject que debe mantener el último valor de la lista
            remoteDataSource.getModulos(town, false)  // conecto con observable y cargo las notificaciones que alimentan el subject
                            .subscribeOn(Schedulers.io()) // en otro thread porque se hace la llamada a api
                            .observeOn(AndroidSchedulers.mainThread())  // nos devuelve en el mainthread
                            .subscribe(modulosConfigurationBehaviorSubject::onNext, throwable -> {    // definimos como pasar los datos del observable al subject
                                        Log.d("modulos","error",throwable);
                                        modulosConfigurationBehaviorSubject.onError(throwable);
            });
        }

        return modulosConfigurationBehaviorSubject;
    }
    //---------------------------------------------------------------------

    public static ModulosRemoteDataSource getRemoteDataSource() {
        return remoteDataSource;
    }

}
