/*
 * Returns the town's next event as a one-item Observable, built from EventsRemoteDataSource's
 * Single and subscribed on the io scheduler.
 */
package es.garvodex.lemur.data;

import es.garvodex.lemur.data.model.NextEvent;
import es.garvodex.lemur.data.remote.EventsRemoteDataSource;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class EventsRepository {

    public static Observable<NextEvent> getSiguienteEvento(String townCode, String idioma) {
        return new EventsRemoteDataSource()
                .getSiguienteEvento(townCode, idioma)
                .toObservable()
                .subscribeOn(Schedulers.io());
    }
}
