/*
 * Loads the events agenda and the single next event for a municipality from language-specific
 * endpoints. Both methods follow the same two steps. First, Single.fromCallable picks the URL when
 * subscribed. Then flatMap downloads the JSON and deserializes it with Gson into an ApiResponse.
 * They differ on empty data: the agenda turns missing items into an empty list, while the
 * next-event lookup fails.
 */
package es.garvodex.lemur.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import es.garvodex.lemur.data.model.Event;
import es.garvodex.lemur.data.model.NextEvent;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.principal.JSONParser;

import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EventsRemoteDataSource {
    ApiService service = Injector.provideService();

    public Single<List<Event>> getEvents(String cod_municipio, String idioma) {
        return Single.fromCallable(() -> {
            String url;
            // Null and "es" use agenda2.php, and gl, va, ca and eu get their own suffixed pages.
            // Any other value falls through to the "_as" page.
            if (idioma == null) {
                url = "http://www.garvodex.com/agenda/agenda2.php?cod_municipio=" + cod_municipio;
            } else if (idioma.equals("es")) {
                url = "http://www.garvodex.com/agenda/agenda2.php?cod_municipio=" + cod_municipio;
            } else if (idioma.equals("gl")) {
                url = "http://www.garvodex.com/agenda/agenda_gl.php?cod_municipio=" + cod_municipio;
            } else if (idioma.equals("va")) {
                url = "http://www.garvodex.com/agenda/agenda_va.php?cod_municipio=" + cod_municipio;
            } else if (idioma.equals("ca")) {
                url = "http://www.garvodex.com/agenda/agenda_ca.php?cod_municipio=" + cod_municipio;
            } else if (idioma.equals("eu")) {
                url = "http://www.garvodex.com/agenda/agenda_eu.php?cod_municipio=" + cod_municipio;
            } else {
                url = "http://www.garvodex.com/agenda/agenda_as.php?cod_municipio=" + cod_municipio;
            }
            return url;
        }).flatMap(url -> {
            // The download runs synchronously inside flatMap, on the thread the subscriber chose.
            String jsonResult = new JSONParser().getJSONFromUrl(url).toString();
            Gson gson = new Gson();
            Type type = new TypeToken<ApiResponse<Event>>() {
            }.getType();
            ApiResponse<Event> response = gson.fromJson(jsonResult, type);
            // A response without items yields an empty list instead of an error.
            if (response.getItems() == null) {
                return Single.just(new ArrayList<>());
            }
            return Single.just(response.getItems());
        });
    }

    public Single<NextEvent> getSiguienteEvento(String codigoMunicipio, String idioma) {
        return Single.fromCallable(() -> {
            String url;
            // Same language mapping as getEvents, using the siguiente_evento pages; any unlisted
            // code falls through to the "_as" page.
            if (idioma == null) {
                url = "http://www.garvodex.com/webservice/siguiente_evento.php?cod_municipio=" + codigoMunicipio;
            } else if (idioma.equals("es")) {
                url = "http://www.garvodex.com/webservice/siguiente_evento.php?cod_municipio=" + codigoMunicipio;
            } else if (idioma.equals("gl")) {
                url = "http://www.garvodex.com/webservice/siguiente_evento_gl.php?cod_municipio=" + codigoMunicipio;
            } else if (idioma.equals("va")) {
                url = "http://www.garvodex.com/webservice/siguiente_evento_va.php?cod_municipio=" + codigoMunicipio;
            } else if (idioma.equals("ca")) {
                url = "http://www.garvodex.com/webservice/siguiente_evento_ca.php?cod_municipio=" + codigoMunicipio;
            } else if (idioma.equals("eu")) {
                url = "http://www.garvodex.com/webservice/siguiente_evento_eu.php?cod_municipio=" + codigoMunicipio;
            } else {
                url = "http://www.garvodex.com/webservice/siguiente_evento_as.php?cod_municipio=" + codigoMunicipio;
            }
            // Strips the literal "null" left by a null codigoMunicipio, so the parameter is sent
            // empty; any other "null" text in the URL is removed too.
            url = url.replaceAll("null", "");
            return url;
        }).flatMap(url -> {
            String apiResultFromUrl = new JSONParser().getJSONFromUrl(url).toString();
            Type apiResponseNextEvent = new TypeToken<ApiResponse<NextEvent>>() {
            }.getType();
            ApiResponse<NextEvent> response = new Gson().fromJson(apiResultFromUrl, apiResponseNextEvent);

            // Missing or empty items become an error carrying this message, so subscribers must
            // handle onError. Otherwise only the first item is emitted and any others are dropped.
            if (response.getItems() == null || response.getItems().isEmpty()) {
                return Single.error(new Exception("Json siguiente evento fallido"));
            }
            return Single.just(response.getItems().get(0));
        });
    }
}
