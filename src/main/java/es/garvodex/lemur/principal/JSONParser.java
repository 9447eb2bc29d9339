/*
 * Encodes the name/value pairs as a UTF-8 form string. For GET it appends that string to the URL;
 * for POST it writes it as the body. It then reads the whole response as UTF-8 and parses it into
 * one JSONObject. The connection is closed in finally whatever the outcome, and the call blocks,
 * so it must run off the main thread.
 */
package es.garvodex.lemur.principal;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Peticiones bloqueantes al servicio web, en UTF-8; la respuesta es un objeto JSON. Un fallo de red
 * o una respuesta que no es JSON llega como RuntimeException.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) {
        return makeHttpRequest(url, "GET", new ArrayList<NameValuePair>());
    }

    /**
     * GET lleva los parámetros en la query; POST los envía como formulario.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder datos = new StringBuilder();
            // Pairs (a,"x y") and (b,null) give "a=x+y&b="; a null value is sent as empty.
            for (NameValuePair param : params) {
                if (datos.length() > 0) {
                    datos.append('&');
                }
                datos.append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "", "UTF-8"));
            }

            // The match is exact and case-sensitive, so any other method, "post" included, is sent
            // as GET.
            boolean post = method.equals("POST");
            if (!post && datos.length() > 0) {
                // A URL that already has a query gets '&' instead of '?': "s?p=1" becomes
                // "s?p=1&a=x+y".
                url += (url.contains("?") ? "&" : "?") + datos;
            }

            HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (post) {
                    conexion.setRequestMethod("POST");
                    conexion.setDoOutput(true);
                    conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream salida = conexion.getOutputStream();
                    salida.write(datos.toString().getBytes("UTF-8"));
                    salida.close();
                }

                // For an HTTP error status getInputStream throws IOException, which is rethrown as
                // RuntimeException.
                BufferedReader lector = new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8"));
                StringBuilder respuesta = new StringBuilder();
                String linea;
                while ((linea = lector.readLine()) != null) {
                    respuesta.append(linea).append('\n');
                }
                lector.close();

                // An empty body or a JSON array fails here with JSONException.
                return new JSONObject(respuesta.toString());
            } finally {
                conexion.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
