/*
 * Downloads a town's phone list from telefonos.php and decodes it with Gson into Telefono objects.
 * The request runs only when the Single is subscribed.
 */
package es.garvodex.lemur.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.garvodex.lemur.data.model.Telefono;
import es.garvodex.lemur.principal.JSONParser;

import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhonesRemoteDataSource {

    public Single<List<Telefono>> getPhones(String townCode) {
        return Single.fromCallable(() ->
                "http://www.garvodex.com/webservice/telefonos.php?cod_municipio=" + townCode
        ).flatMap(url -> {
            String apiResultFromUrl = new JSONParser().getJSONFromUrl(url).toString();
            Type apiResponseTelefono = new TypeToken<ApiResponse<Telefono>>() {
            }.getType();
            // The TypeToken keeps the generic ApiResponse<Telefono> type, so each item is decoded
            // as a Telefono.
            ApiResponse<Telefono> response = new Gson().fromJson(apiResultFromUrl, apiResponseTelefono);

            // An answer without items gives an empty list instead of an error.
            if (response.getItems() == null) {
                return Single.just(new ArrayList<>());
            }
            return Single.just(response.getItems());
        });
    }
}
