/*
 * Fetches one page of notices for a municipality and parses the JSON reply into a list of Bando,
 * choosing a language-specific endpoint. The excluded categories are first joined and URL-encoded
 * by urlEncodeExcludedCategories. Map then picks the endpoint from the shared static
 * modulos.IDIOMA and assembles the query, and flatMap downloads the result and deserializes it
 * with Gson. The language is read when the map lambda runs on subscription, not when getBandos is
 * called.
 */
package es.garvodex.lemur.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.garvodex.lemur.data.model.Bando;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.principal.JSONParser;
import es.garvodex.lemur.principal.modulos;

import io.reactivex.Single;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BandosRemoteDataSource {
    private ApiService service = Injector.provideService();

    public Single<List<Bando>> getBandos(String cod_municipio, List<String> categories, String categoria, String busqueda,
                                         String comercioSeleccionado, int pagina) {
        // The exclusion list is joined eagerly, at the moment getBandos is called, while the map
        // lambda below runs only when the Single is subscribed.
        return urlEncodeExcludedCategories(categories)
                .map(exclusiones -> {
                    String idioma = modulos.IDIOMA;
                    // Spaces in the section name become underscores, so "Medio ambiente" is sent
                    // as "Medio_ambiente"; a null section is sent as an empty value.
                    String seccion = categoria != null
                            ? categoria.replace(' ', '_')
                            : "";
                    // URLEncoder.encode throws a checked exception; inside the map lambda it
                    // surfaces as an error of the returned Single.
                    String textoBusqueda = busqueda != null
                            ? URLEncoder.encode(busqueda, "utf-8")
                            : null;
                    // Stays the empty string if the language matches none of the branches below.
                    String url = "";
                    // Null and "es" share the base endpoint; gl, va, ca and eu use a suffixed
                    // page, and "at" maps to the "_as" page. Unlike the business notices, the
                    // exclusions here are not wrapped in quotes.
                    if (idioma == null) {
                        url = "http://www.garvodex.com/webservice/bandos_secciones.php?pag=" + pagina +
                                "&seccion=" + seccion +
                                "&busqueda=" + textoBusqueda +
                                "&cod_municipio=" + cod_municipio +
                                "&secciones_excluidas=" + exclusiones;
                    } else if (idioma.equals("es")) {
                        url = "http://www.garvodex.com/webservice/bandos_secciones.php?pag=" + pagina +
                                "&seccion=" + seccion +
                                "&busqueda=" + textoBusqueda +
                                "&cod_municipio=" + cod_municipio +
                                "&secciones_excluidas=" + exclusiones;
                    } else if (idioma.equals("gl")) {
                        url = "http://www.garvodex.com/webservice/bandos_secciones_gl.php?pag=" + pagina +
                                "&seccion=" + seccion +
                                "&busqueda=" + textoBusqueda +
                                "&cod_municipio=" + cod_municipio +
                                "&secciones_excluidas=" + exclusiones;
                    } else if (idioma.equals("va")) {
                        url = "http://www.garvodex.com/webservice/bandos_secciones_va.php?pag=" + pagina +
                                "&seccion=" + seccion +
                                "&busqueda=" + textoBusqueda +
                                "&cod_municipio=" + cod_municipio +
                                "&secciones_excluidas=" + exclusiones;
                    } else if (idioma.equals("ca")) {
                        url = "http://www.garvodex.com/webservice/bandos_secciones_ca.php?pag=" + pagina +
                                "&seccion=" + seccion +
                                "&busqueda=" + textoBusqueda +
                                "&cod_municipio=" + cod_municipio +
                                "&secciones_excluidas=" + exclusiones;
                    } else if (idioma.equals("eu")) {
                        url = "http://www.garvodex.com/webservice/bandos_secciones_eu.php?pag=" + pagina +
                                "&seccion=" + seccion +
                                "&busqueda=" + textoBusqueda +
                                "&cod_municipio=" + cod_municipio +
                                "&secciones_excluidas=" + exclusiones;
                    } else if (idioma.equals("at")) {
                        url = "http://www.garvodex.com/webservice/bandos_secciones_as.php?pag=" + pagina +
                                "&seccion=" + seccion +
                                "&busqueda=" + textoBusqueda +
                                "&cod_municipio=" + cod_municipio +
                                "&secciones_excluidas=" + exclusiones;
                    }
                    // Removes the text "null" that concatenation leaves for a null search or
                    // municipality code, so "&busqueda=null&" becomes "&busqueda=&". Every other
                    // occurrence of those four letters in the URL is removed as well.
                    url = url.replaceAll("null", "");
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
     * Une con comas las categorías excluidas y las codifica para la URL
     */
    private Single<String> urlEncodeExcludedCategories(List<String> categories) {
        StringBuilder sb = new StringBuilder();
        // Joins with commas and no trailing comma, so ["a b", "c"] becomes "a b,c" and is encoded
        // as "a+b%2Cc"; an empty list gives an empty string.
        for (int i = 0; i < categories.size(); i++) {
            sb.append(categories.get(i));
            sb.append(i < categories.size() - 1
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
