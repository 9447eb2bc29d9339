/*
 * Tests call start before anything else so the stub town service is running and cleared. waitFor
 * lets background work finish while main-thread callbacks still run.
 */
package es.garvodex.lemur;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import es.garvodex.lemur.stub.TownWebService;

/** Starts the stub town service for a test and waits for background work while the main looper runs. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void start() {
        TownWebService.start();
        TownWebService.clear();
    }

    /**
     * Each pass first runs what is queued on the main looper, so results posted from background
     * threads reach the activity, and then checks the condition. It sleeps 20 ms between passes
     * and fails after about 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
