package com.bellezo.rusumat.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * What the app's tests share: the backend stand-in and a wait for asynchronous work. Registered in
 * META-INF/services as a Robolectric plugin, it runs before Robolectric creates each test's
 * Application, so the URL settings point at the stand-in before MainApplication creates NetworkManager,
 * and each test starts with an empty backend as it starts with empty preferences.
 */
public class TestSupport implements TestEnvironmentLifecyclePlugin {

    private static BackendServer backend;

    /**
     * The stand-in of this class loader, started on first use, with the URL settings pointed at it.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("rusumat.api.url", backend.apiUrl());
        System.setProperty("rusumat.file.url", backend.fileUrl());
        return backend;
    }

    /**
     * Runs what the main looper holds and sleeps until done is true; fails after about 30 s.
     */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void onSetupApplicationState() {
        backend().reset();
    }
}
