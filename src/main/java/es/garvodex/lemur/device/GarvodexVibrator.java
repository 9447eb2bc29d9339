/*
 * Triggers one 50 ms vibration, looking up the system vibrator from Injector's context on every
 * call.
 */
package es.garvodex.lemur.device;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import es.garvodex.lemur.di.Injector;

/** A short vibration, as feedback on a tap. */
public class GarvodexVibrator {

    private static final long MILLIS = 50;

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) Injector.provideContext().getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26. Older releases take the plain duration in
        // milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(MILLIS);
        }
    }
}
