/*
 * Sends a citizen proposal as a form POST and returns the service's JSON answer. All network work
 * runs inside fromCallable, so nothing is sent until subscription, and it runs on the subscriber's
 * thread.
 */
package es.garvodex.lemur.data;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import es.garvodex.lemur.device.EncodingHelper;
import es.garvodex.lemur.principal.JSONParser;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * The citizen mailbox service. The proposal's text comes as buzon_propuesta encodes it and is sent as
 * it was typed. A refusal of the service ({"success":0,...}) ends the Single in an error.
 */
public class BuzonRepo {

    private static final String URL_INSERTAR_PROPUESTA = "https://www.buzon-municipal.example/buzon/buzon_webservice/insertar_propuesta.php";

    public static Single<JSONObject> insertarPropuesta(String androidId, String townCode, String nombre, String apellidos, String detalle, String email, String telefono) {
        return Single.fromCallable(() -> {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("android_id", androidId));
            params.add(new BasicNameValuePair("cod_municipio", townCode));
            params.add(new BasicNameValuePair("nombre", nombre));
            params.add(new BasicNameValuePair("apellidos", apellidos));
            // Only detalle goes through EncodingHelper.toUtf8. The other fields are sent
            // unchanged, and a null detalle stays null.
            params.add(new BasicNameValuePair("detalle", EncodingHelper.toUtf8(detalle)));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("telefono", telefono));

            JSONObject json = new JSONParser().makeHttpRequest(URL_INSERTAR_PROPUESTA, "POST", params);
            // Any success value other than 1 fails the Single with the service's message. If the
            // success or message key is missing, getInt or getString throws JSONException, which
            // also ends the Single in an error.
            if (json.getInt("success") != 1) {
                throw new IllegalStateException(json.getString("message"));
            }
            return json;
        });
    }
}
