/*
 * Builds the form from the fixed extra names plus android_id and cod_municipio. It posts the form
 * through JSONParser on an RxJava io thread and handles the JSON answer on the main thread.
 * Success and failure both end in volver_inicio, which opens the home on the bandos section and
 * finishes this screen. onDestroy drops the pending callbacks.
 */
package es.garvodex.lemur.principal;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.ui.HomeActivityMoveContent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the incidence of the summary (its param_* extras, the device id and the town) to the mailbox
 * service, says whether it was received and returns to the home.
 */
public class buzon_insertar_aviso extends AppCompatActivity {

    private static final String INSERTAR_AVISO_URL = "https://www.buzon-municipal.example/buzon/buzon_webservice/insertar_aviso.php";
    /**
     * Each name is both the extra read and the form field sent, in this order; a missing extra
     * goes as an empty value, since JSONParser sends null as empty.
     */
    private static final String[] PARAMETROS = {"param_nombre_imagen", "param_nombre_direccion", "param_nombre_categoria",
            "param_nombre_detalle", "param_nombre_picturePath", "param_nombre", "param_apellidos", "param_email", "param_telefono"};

    JSONParser jsonParser = new JSONParser();
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviando);

        // The screen must be started with extras: without any, extras is null and the loop throws.
        Bundle extras = getIntent().getExtras();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String parametro : PARAMETROS) {
            params.add(new BasicNameValuePair(parametro, extras.getString(parametro)));
        }
        params.add(new BasicNameValuePair("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        params.add(new BasicNameValuePair("cod_municipio", Injector.provideTownCode()));

        // A network failure or a non-JSON answer reaches the error branch as the RuntimeException
        // thrown by JSONParser.
        subscriptions.add(
                Single.fromCallable(() -> jsonParser.makeHttpRequest(INSERTAR_AVISO_URL, "POST", params))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                json -> {
                                    // Any value of success other than 1 counts as a refusal, and
                                    // the server's message field is shown after the text.
                                    if (json.getInt("success") == 1) {
                                        Toast.makeText(this, R.string.buzon_aviso_recibido, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(this, getString(R.string.buzon_aviso_no_recibido) + " " + json.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                    volver_inicio();
                                },
                                error -> {
                                    Toast.makeText(this, R.string.buzon_aviso_no_recibido, Toast.LENGTH_LONG).show();
                                    volver_inicio();
                                }
                        )
        );
    }

    private void volver_inicio() {
        Intent intent = new Intent(this, HomeActivityMoveContent.class);
        intent.putExtra("initialSection", "bandos");
        // CLEAR_TOP finishes the mailbox screens stacked above an existing home, so back does not
        // return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps the callbacks from showing toasts or starting the home once this
        // activity is gone.
        subscriptions.clear();
    }
}
