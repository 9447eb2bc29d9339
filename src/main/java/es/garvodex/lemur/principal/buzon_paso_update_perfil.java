/*
 * Saves the user's profile and sends it to the server, without setting any layout of its own.
 * onCreate reads name, surnames, phone, email and an origin marker from the extras, and replaces
 * spaces with underscores. It builds the request URL from URL-encoded values plus the device's
 * ANDROID_ID, then starts PostComment. The task stores the values in default shared preferences
 * and posts them through JSONParser. Its result, null on success or else a message, drives
 * onPostExecute, which opens buzon_paso1 when the origin is "inicio" and closes otherwise, showing
 * any message. POST_COMMENT_URL is a static field written in onCreate and read on the background
 * thread.
 */
package es.garvodex.lemur.principal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class buzon_paso_update_perfil extends Activity

        implements View.OnClickListener {

    private Button mSubmit;

    /**
     * desde picks the destination in onPostExecute; the four profile fields hold the underscored
     * values that are saved, sent and passed on.
     */
    public String nombre_pasado, apellidos_pasado, email_pasado,telefono_pasado,desde,idioma_activity;


    private ProgressDialog pDialog;

    JSONParser jsonParser = new JSONParser();
    /**
     * Static, so one value is shared by all instances; each onCreate overwrites it before starting
     * the task that reads it.
     */
    private static String POST_COMMENT_URL = "";
    /**
     * Key of the integer status in the server's JSON reply; 1 means success.
     */
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the server's text explanation, read only when the status is not 1.
     */
    private static final String TAG_MESSAGE = "message";
    private String id_usuario_nuevo,email_nuevo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Callers must pass param_desde and all four parametro_ extras: a missing one is null, and
        // the replace calls below or desde.equals in onPostExecute then throw.
        desde=bundle.getString("param_desde");
        nombre_pasado = bundle.getString("parametro_nombre");
        apellidos_pasado = bundle.getString("parametro_apellidos");
        telefono_pasado = bundle.getString("parametro_telefono");
        email_pasado = bundle.getString("parametro_email");

        // Example: "Ana María" becomes "Ana_María"; this underscored form is what goes to the
        // server, to preferences and to buzon_paso1.
        nombre_pasado=nombre_pasado.replace(" ","_");
        apellidos_pasado=apellidos_pasado.replace(" ","_");
        telefono_pasado=telefono_pasado.replace(" ","_");
        email_pasado=email_pasado.replace(" ","_");

        String android_id = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
        POST_COMMENT_URL =   "https://www.buzon-municipal.example/buzon/buzon_webservice/update_perfil.php?nombre="+codificar(nombre_pasado)+"&apellidos="+codificar(apellidos_pasado)+"&email="+codificar(email_pasado)+"&telefono="+codificar(telefono_pasado)+"&android_id="+codificar(android_id);

        new PostComment().execute();

    }

    /**
     * String.valueOf turns a null into the text "null" instead of throwing; UTF-8 support is
     * required of every Java platform, so the wrap only converts the checked exception.
     */
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(String.valueOf(valor), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClick(View v ) {
    }




    /**
     * Runs the request off the main thread; it returns null on success, otherwise a message for
     * onPostExecute to show.
     */
    class PostComment extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created before the request and dismissed in onPostExecute.
            pDialog = new ProgressDialog(buzon_paso_update_perfil.this);
            pDialog.setMessage("Perfil");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... args) {
            // getting UI information
            String nombre = nombre_pasado;
            String apellidos = apellidos_pasado;
            String email = email_pasado;
            String telefono = telefono_pasado;


            // Preferences are written before the request, so the local profile changes even when
            // the server rejects it; apply() saves asynchronously.
            PreferenceManager.getDefaultSharedPreferences(buzon_paso_update_perfil.this).edit()
                    .putString("buzon_nombre", nombre).putString("buzon_apellidos", apellidos)
                    .putString("buzon_email", email).putString("buzon_telefono", telefono).apply();

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("nombre_pasado", nombre));
                params.add(new BasicNameValuePair("apellidos_pasado", apellidos));
                params.add(new BasicNameValuePair("telefono_pasado", telefono));
                params.add(new BasicNameValuePair("email_pasado", email));



                Log.d("request!", "starting");

                // If the reply is null, json.toString throws a NullPointerException, which the
                // RuntimeException clause below catches.
                JSONObject json = jsonParser.makeHttpRequest(
                        POST_COMMENT_URL, "POST", params);

                // checking response
                Log.d("Post Comment attempt", json.toString());


                // finish() only marks the activity to close; onPostExecute still runs afterwards
                // with a null message.
                if (json.getInt(TAG_SUCCESS) == 1) {

                    finish();

                } else {
                    // Any status other than 1, including 0, returns the server's message; a reply
                    // without that key throws JSONException and yields the generic text instead.
                    Log.d("Comment Failure!", json.getString(TAG_MESSAGE));

                    return json.getString(TAG_MESSAGE);
                }

            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                // no answer, or not the expected one: the user is told, as with the server's own message
                return "Ha ocurrido un error";

            }

            return null;

        }

        @Override
        protected void onPostExecute(String message) {
            // dismiss the dialog once done
            pDialog.dismiss();



            // A null desde throws here. "inicio" opens buzon_paso1 with the underscored values
            // under the parametro_ keys, even when the server reported an error; any other value
            // just closes.
            if(desde.equals("inicio")) {

                Intent intent = new Intent(buzon_paso_update_perfil.this, buzon_paso1.class);
                intent.putExtra("parametro_nombre", nombre_pasado);
                intent.putExtra("parametro_apellidos", apellidos_pasado);
                intent.putExtra("parametro_email", email_pasado);
                intent.putExtra("parametro_telefono", telefono_pasado);
                startActivity(intent);
            }else{
                finish();
            }


            // show the server's error message, if any
            if (message != null) {
                // Shown after navigating, so the toast appears over whichever screen follows.
                Toast.makeText(buzon_paso_update_perfil.this, message, Toast.LENGTH_LONG).show();
            }


        }
    }




}
