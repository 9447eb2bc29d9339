/*
 * Fetches the section names of the app's town from secciones.php and decodes the items as plain
 * strings.
 */
package es.garvodex.lemur.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.principal.JSONParser;

import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoriesRemoteDataSource {

    /**
     * Los nombres de las secciones del municipio de la app.
     */
    public Single<List<String>> getCategories() {
        // Injector supplies the town code when the Single is subscribed, not when it is built, so
        // each new subscription reads the code again.
        return Single.fromCallable(() ->
                "http://www.garvodex.com/webservice/secciones.php?cod_municipio=" + Injector.provideTownCode()
        ).flatMap(url -> {
            // getJSONFromUrl blocks the subscribing thread. Its JSONObject is turned back into
            // text so that Gson can parse it.
            String apiResultFromUrl = new JSONParser().getJSONFromUrl(url).toString();
            Type apiResponseSecciones = new TypeToken<ApiResponse<String>>() {
            }.getType();
            ApiResponse<String> response = new Gson().fromJson(apiResultFromUrl, apiResponseSecciones);

            // A missing items array gives an empty list, so callers see "no sections" rather than
            // an error.
            if (response.getItems() == null) {
                return Single.just(new ArrayList<>());
            }
            return Single.just(response.getItems());
        });
    }
}
