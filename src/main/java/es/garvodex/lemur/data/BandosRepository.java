package es.garvodex.lemur.data;

import es.garvodex.lemur.data.model.Bando;
import es.garvodex.lemur.data.remote.BandosRemoteDataSource;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BandosRepository {

    /**
     * Runs on the io scheduler, since the caller sets none. BandosRemoteDataSource picks the
     * language file from modulos.IDIOMA and takes no language parameter, so idioma is not sent on.
     */
    public static Observable<List<Bando>> getBandos(String townCode, String category, String searchTerm,
                                                    List<String> excludedCategories, String idioma, int page) {
        return new BandosRemoteDataSource()
                .getBandos(townCode, excludedCategories, category, searchTerm, null, page)
                .toObservable()
                .subscribeOn(Schedulers.io());
    }
}
