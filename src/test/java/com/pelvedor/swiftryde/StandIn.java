package com.pelvedor.swiftryde;

import android.os.Looper;

import com.pelvedor.swiftryde.utils.URLs;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import standin.RiderBackend;

/** Starts the stand-in rider backend once, points the app's URLs at it, and waits for its answers. */
public final class StandIn {

    /**
     * Shared by every test in the JVM; start creates it only on the first call.
     */
    private static RiderBackend backend;

    private StandIn() {
    }

    /** The running stand-in (started on the first call); URLs.baseURL and URLs.placesURL lead to it. */
    public static synchronized RiderBackend start() {
        if (backend == null) backend = RiderBackend.start();
        // Set on every call, so any test that calls start leaves the app pointing at this backend.
        URLs.baseURL = backend.baseUrl();
        URLs.placesURL = backend.placesUrl();
        return backend;
    }

    /**
     * Runs the main looper's pending tasks (Volley answers on its own threads and delivers there) with short
     * sleeps until the condition holds; false if it still does not after about 10 seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {     // 500 x 20 ms (counted: Robolectric may hold its clock still)
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                // The sleep gives Volley's own threads time to answer before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and stops waiting.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last idle and check once the tries are used up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
