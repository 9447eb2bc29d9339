/*
 * Fetches a town's information text from informacion.php and emits the first decoded item. Unlike
 * the list sources, it fails when there is nothing to show.
 */
package es.garvodex.lemur.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.garvodex.lemur.data.model.Informacion;
import es.garvodex.lemur.principal.JSONParser;

import io.reactivex.Single;

import java.lang.reflect.Type;

public class InformacionRemoteDataSource {

    public Single<Informacion> getInformacion(String townCode) {
        return Single.fromCallable(() ->
                "http://www.garvodex.com/webservice/informacion.php?cod_municipio=" + townCode
        ).flatMap(url -> {
            String apiResultFromUrl = new JSONParser().getJSONFromUrl(url).toString();
            Type apiResponseInformacion = new TypeToken<ApiResponse<Informacion>>() {
            }.getType();
            ApiResponse<Informacion> response = new Gson().fromJson(apiResultFromUrl, apiResponseInformacion);

            // A missing or empty items array is an error because the caller expects one record.
            // Example: {"items":[]} fails with "Json informacion fallido". Any items after the
            // first are ignored.
            if (response.getItems() == null || response.getItems().isEmpty()) {
                return Single.error(new Exception("Json informacion fallido"));
            }
            return Single.just(response.getItems().get(0));
        });
    }
}
