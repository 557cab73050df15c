package com.bellezo.rusumat.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * What the app's tests share: the backend stand-in, a wait for asynchronous work, and screens that
 * end with the test that opened them. Registered in
 * META-INF/services as a Robolectric plugin, it runs before Robolectric creates each test's
 * Application, so the URL settings point at the stand-in before MainApplication creates NetworkManager,
 * and each test starts with an empty backend as it starts with empty preferences.
 */
public class TestSupport implements TestEnvironmentLifecyclePlugin {

    private static BackendServer backend;

    private static final List<ActivityController<?>> screens = new ArrayList<>();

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

    /**
     * Builds and sets up a screen, as the app starts it; the rule of closingScreens ends it after
     * the test.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /**
     * A rule that ends, after each test, the screens that it opened, last opened first, as a user who
     * leaves them would: pause, stop and destroy, so that their own onPause and onDestroy cancel
     * requests and drop listeners, and their windows go. A screen left open would get late answers in
     * the next test, from the reset backend and the next test's empty store, and show them.
     */
    public static TestRule closingScreens() {
        return new ExternalResource() {
            @Override
            protected void after() {
                for (int i = screens.size() - 1; i >= 0; i--) {
                    screens.get(i).close();
                }
                screens.clear();
            }
        };
    }

    @Override
    public void onSetupApplicationState() {
        backend().reset();
    }
}
