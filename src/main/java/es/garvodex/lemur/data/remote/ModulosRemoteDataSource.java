/*
 * Fetches a town's module configuration from modulos.php and emits the first decoded item, failing
 * when the answer holds none.
 */
package es.garvodex.lemur.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.garvodex.lemur.data.model.ModulosConfiguration;
import es.garvodex.lemur.principal.JSONParser;

import io.reactivex.Single;

import java.lang.reflect.Type;

public class ModulosRemoteDataSource {

    public Single<ModulosConfiguration> getModulos(String town) {
        return Single.fromCallable(() ->
                "http://www.garvodex.com/webservice/modulos.php?cod_municipio=" + town
        ).flatMap(url -> {
            String apiResultFromUrl = new JSONParser().getJSONFromUrl(url).toString();
            Type apiResponseModulos = new TypeToken<ApiResponse<ModulosConfiguration>>() {
            }.getType();
            ApiResponse<ModulosConfiguration> response = new Gson().fromJson(apiResultFromUrl, apiResponseModulos);

            // If items is missing or empty, the Single fails instead of emitting null. Only
            // items.get(0) is used, so any later entries are ignored.
            if (response.getItems() == null || response.getItems().isEmpty()) {
                return Single.error(new Exception("Json modulos fallido"));
            }
            return Single.just(response.getItems().get(0));
        });
    }

    /**
     * ModulosRepository calls this form (with false); it is served by the same request.
     */
    public Single<ModulosConfiguration> getModulos(String town, boolean cached) {
        // The cached flag has no effect: true and false both fetch anew through the same request.
        return getModulos(town);
    }
}
