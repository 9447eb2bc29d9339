/*
 * Posts three form fields (the rating text, the device id and the town code) through JSONParser on
 * an RxJava io thread, and handles the JSON answer on the main thread. Every outcome sets a result
 * and finishes, so a caller that started it for a result learns whether the feedback arrived.
 * onDestroy drops pending callbacks.
 */
package es.garvodex.lemur.principal;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import es.garvodex.lemur.device.EncodingHelper;
import es.garvodex.lemur.di.Injector;
import es.garvodex.lemur.informa.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends valorar_no's rating text (param_nombre_detalle, as valorar_no encodes it, sent as it was typed) with the device id
 * and the town, says whether it was received and finishes (RESULT_OK only when it was).
 */
public class insertar_feedback extends AppCompatActivity {

    private static final String INSERTAR_FEEDBACK_URL = "https://www.buzon-municipal.example/buzon/buzon_webservice/insertar_feedback.php";

    JSONParser jsonParser = new JSONParser();
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviando);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("detalle", EncodingHelper.toUtf8(getIntent().getStringExtra("param_nombre_detalle"))));
        // These are the same device id and town fields that buzon_insertar_aviso sends.
        params.add(new BasicNameValuePair("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        params.add(new BasicNameValuePair("cod_municipio", Injector.provideTownCode()));

        subscriptions.add(
                Single.fromCallable(() -> jsonParser.makeHttpRequest(INSERTAR_FEEDBACK_URL, "POST", params))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                json -> {
                                    // Any success value other than 1 counts as refused, and the
                                    // server's message is appended to the text.
                                    if (json.getInt("success") == 1) {
                                        Toast.makeText(this, R.string.feedback_recibido, Toast.LENGTH_LONG).show();
                                        // setResult comes before finish so that the caller's
                                        // onActivityResult receives it.
                                        setResult(RESULT_OK);
                                    } else {
                                        Toast.makeText(this, getString(R.string.feedback_no_recibido) + " " + json.getString("message"), Toast.LENGTH_LONG).show();
                                        setResult(RESULT_CANCELED);
                                    }
                                    finish();
                                },
                                error -> {
                                    // A network failure or a non-JSON answer arrives here and is
                                    // reported as not received, with RESULT_CANCELED.
                                    Toast.makeText(this, R.string.feedback_no_recibido, Toast.LENGTH_LONG).show();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                        )
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps the callbacks from setting a result or showing toasts after this
        // activity is gone.
        subscriptions.clear();
    }
}
