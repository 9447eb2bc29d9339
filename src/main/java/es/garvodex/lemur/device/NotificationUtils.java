/*
 * Builds and posts one notification per call. It first makes a launcher intent with an id from a
 * shared counter, then picks or creates a channel that matches the sound and vibration switches,
 * and finally sets the same switches as builder defaults for releases before channels existed.
 * Nothing is posted when notifications are disabled.
 */
package es.garvodex.lemur.device;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import es.garvodex.lemur.informa.R;
import es.garvodex.lemur.principal.modulos;

/**
 * Posts the town's push notices. The tap opens the launcher with the "tipo" extra, so the town's
 * configuration is loaded before the home or, for tipo "eventos", the events agenda opens.
 */
public class NotificationUtils {

    /**
     * Shared by every call and increased before use, so the ids run 1, 2, 3 and so on within the
     * process.
     */
    private static int lastId = 0;

    public static void sendNotification(Context context, String title, String message, String tipo,
                                        boolean sound, boolean vibrate, boolean enabled) {
        // A disabled call returns before any intent, channel or notification is created.
        if (!enabled) return;

        Intent intent = new Intent(context, modulos.class);
        intent.putExtra("tipo", tipo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id serves as both the PendingIntent request code and the notification id. Distinct
        // request codes keep FLAG_UPDATE_CURRENT from overwriting the "tipo" extra of earlier
        // notices, and distinct notification ids stop a new notice from replacing an older one.
        int id = ++lastId;
        // Android 12 and later require an explicit mutability flag. FLAG_IMMUTABLE means no later
        // sender can change the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From O on the channel decides sound and vibration, so each combination has its own.
        String channelId = "avisos" + (sound ? "_sonido" : "") + (vibrate ? "_vibracion" : "");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Example: sound on and vibration off gives the channel "avisos_sonido", and both off
        // gives "avisos". Recreating an existing channel does not change its sound or vibration,
        // which is why each combination needs its own id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.device_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes the channel silent, since channels otherwise play the default
            // sound.
            if (!sound) channel.setSound(null, null);
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }

        // Before API 26 these defaults control sound and vibration. On later releases the channel
        // settings apply instead.
        int defaults = 0;
        if (sound) defaults |= NotificationCompat.DEFAULT_SOUND;
        if (vibrate) defaults |= NotificationCompat.DEFAULT_VIBRATE;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
