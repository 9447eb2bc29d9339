/*
 * Receives Firebase Cloud Messaging pushes and decides whether to show a local notification. The
 * "data" entry of the data payload is a JSON object parsed into the inner Data class. Its tipo and
 * seccion decide which user preference in AppSettings must allow it. That preference check is
 * zipped with the global notification settings, and NotificationUtils.sendNotification runs on the
 * main thread only when both allow it. Notification payloads are only logged.
 */
package es.garvodex.lemur.device;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import es.garvodex.lemur.data.AppSettings;
import es.garvodex.lemur.data.model.NotificationSettings;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String KEY_PUSH_TYPE = "tipo";
    final String TAG = "Garvodex";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The JSON string lives under the key "data"; if the key is absent, extraData is null
            // and Gson returns null, so nothing is shown.
            String extraData = remoteMessage.getData().get("data");

            Gson gson = new Gson();
            Data data = gson.fromJson(extraData, Data.class);
            if (data != null) {
                // Zip waits for both the notification settings and the per-section check and pairs
                // them as (settings, sectionEnabled).
                Single.zip(
                        AppSettings.getNotificationSettings(),
                        Single.just(data)
                                .flatMap(d -> {
                                    // "comercial" pushes check the chosen businesses and "eventos"
                                    // pushes are always allowed. Any other tipo, including null,
                                    // checks the chosen sections by seccion.
                                    if (d.getTipo() != null && d.getTipo().equals("comercial")) {
                                        return AppSettings.isBusinessChosen(d.getSeccion());
                                    } else if (d.getTipo() != null && d.getTipo().equals("eventos")) {
                                        return Single.just(true);
                                    } else {
                                        return AppSettings.isChosen(d.getSeccion());
                                    }
                                }),
                        Pair::new)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(p -> {
                            NotificationSettings ns = p.first;
                            boolean sectionEnabled = p.second;

                            // Both the global switch and the section must be enabled; for example,
                            // notificationsEnabled true with sectionEnabled false shows nothing.
                            if (ns.notificationsEnabled && sectionEnabled) {
                                NotificationUtils.sendNotification(
                                        getApplicationContext(), data.getTitle(),
                                        data.getMessage(), data.getTipo(),
                                        ns.sound, ns.vibrate, ns.notificationsEnabled);
                            }
                        });
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Shape of the JSON held in the "data" entry. Gson fills the four fields by name, so the JSON
     * keys must be title, message, seccion and tipo.
     */
    class Data {
        private String title;
        private String message;
        private String seccion;
        private String tipo;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getSeccion() {
            return seccion;
        }

        public void setSeccion(String seccion) {
            this.seccion = seccion;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String type) {
            this.tipo = type;
        }
    }
}
