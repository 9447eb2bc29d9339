/*
 * Fetches one page of municipal notices (bandos) for a municipality, filtered by an optional
 * business, search text and excluded sections. getBandos first turns the exclusion list into one
 * URL-encoded string through urlEncodeExcludedBusinesses. Then map builds the request URL, and
 * flatMap downloads the JSON and deserializes it with Gson into an ApiResponse of Bando. The
 * download runs inside flatMap, on whichever scheduler the caller subscribes on.
 */
package es.garvodex.lemur.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.garvodex.lemur.data.model.Bando;
import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.principal.JSONParser;

import io.reactivex.Single;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BandosDeComerciosRemoteDataSource {
    private ApiService service = Injector.provideService();

    public Single<List<Bando>> getBandos(String code, Business business, int page,
                                         String busqueda, List<String> exclusions) {
        return urlEncodeExcludedBusinesses(exclusions)
                .map(exclusiones -> {
                    // URLEncoder.encode throws a checked exception; inside the map lambda it
                    // reaches the subscriber as an error of the returned Single.
                    String textoBusqueda = busqueda != null
                            ? URLEncoder.encode(busqueda, "utf-8")
                            : null;
                    // The comercio parameter is added only when a business is given, and the
                    // joined exclusion list is wrapped in literal single quotes.
                    String url = "http://www.garvodex.com/webservice/bandos_comercios.php?pag=" + page +
                            (business != null
                                    ? "&comercio=" + business.getCodigo_comercio()
                                    : "") +
                            "&busqueda=" + textoBusqueda +
                            "&cod_municipio=" + code +
                            "&secciones_excluidas='" + exclusiones + "'";
                    return url;
                })
                .flatMap(url -> {
                    String apiResultFromUrl = new JSONParser().getJSONFromUrl(url).toString();
                    Type apiResponseBando = new TypeToken<ApiResponse<Bando>>() {
                    }.getType();
                    ApiResponse<Bando> response = new Gson().fromJson(apiResultFromUrl, apiResponseBando);

                    // A response without items yields an empty list instead of an error.
                    if (response.getItems() == null) {
                        return Single.just(new ArrayList<>());
                    }
                    return Single.just(response.getItems());
                });
    }

    /**
     * Une con comas los negocios excluidos y los codifica para la URL
     */
    private Single<String> urlEncodeExcludedBusinesses(List<String> negocios) {
        StringBuilder sb = new StringBuilder();
        // Joins with commas and no trailing comma, so ["a b", "c"] becomes "a b,c" and is encoded
        // as "a+b%2Cc"; an empty list gives an empty string.
        for (int i = 0; i < negocios.size(); i++) {
            sb.append(negocios.get(i));
            sb.append(i < negocios.size() - 1
                    ? ","
                    : "");
        }
        try {
            return Single.just(URLEncoder.encode(sb.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            return Single.error(e);
        }
    }
}
