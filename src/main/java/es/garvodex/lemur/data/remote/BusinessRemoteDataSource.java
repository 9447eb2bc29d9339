/*
 * Downloads a town's shop list from comercios.php and decodes it with Gson into Business objects,
 * all inside the Single so the request waits for subscription.
 */
package es.garvodex.lemur.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.principal.JSONParser;

import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BusinessRemoteDataSource {

    public Single<List<Business>> getBusinesses(String townCode) {
        return Single.fromCallable(() ->
                "http://www.garvodex.com/webservice/comercios.php?cod_municipio=" + townCode
        ).flatMap(url -> {
            String apiResultFromUrl = new JSONParser().getJSONFromUrl(url).toString();
            // The anonymous TypeToken subclass keeps the generic type ApiResponse<Business>, which
            // erasure would otherwise lose, so Gson builds Business objects instead of maps.
            Type apiResponseBusiness = new TypeToken<ApiResponse<Business>>() {
            }.getType();
            ApiResponse<Business> response = new Gson().fromJson(apiResultFromUrl, apiResponseBusiness);

            // An answer without items, such as {}, gives an empty list rather than an error.
            if (response.getItems() == null) {
                return Single.just(new ArrayList<>());
            }
            return Single.just(response.getItems());
        });
    }
}
