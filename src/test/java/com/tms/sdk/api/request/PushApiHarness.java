/*
 * Gives each request test a clean environment. It resets the ApiClient and LogDatabase singletons
 * by reflection, starts a PushApiServer on port 0 and points the SDK's server URL at it. await
 * polls a condition for up to 15 seconds, idling the main looper and sleeping 20 ms between
 * checks. Result records the code from an ApiClient callback, and certify uses it to run device
 * certification synchronously. stop belongs in @After, where it shuts the server and drops the
 * singletons again.
 */
package com.tms.sdk.api.request;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import api.ApiClient;
import db.LogDatabase;
import popup.PushSettings;
import server.PushApiServer;

/**
 * Test support: the push API stand-in on a free port with the app pointed at it, and waiting for
 * Volley's answers (delivered on the paused main looper).
 */
public class PushApiHarness {

    public final Application app = RuntimeEnvironment.getApplication();
    public PushApiServer server;

    /** Each test gets fresh SDK singletons bound to its own application. */
    public PushApiHarness() throws Exception {
        clearSingletons();
        server = startServer();
    }

    /** Robolectric keeps statics from test to test, each with a new application. */
    private static void clearSingletons() throws Exception {
        // Both singletons hold the application they were created with, so keeping them would tie
        // the next test to the previous application and database.
        clearStatic(ApiClient.class, "instance");
        clearStatic(LogDatabase.class, "instance");
    }

    public PushApiServer startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() is read after start so it carries the
        // port actually bound.
        PushApiServer s = new PushApiServer(0);
        s.start();
        // Every later request goes to this server, so a replacement must also be started through
        // this method to be reachable.
        PushSettings.setServerUrl(app, s.url());
        return s;
    }

    public void stop() throws Exception {
        server.stop();
        clearSingletons();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // A null target is what Field.set takes for a static field.
        f.set(null, null);
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Response callbacks run as main-looper tasks, so without this idle the condition
            // would never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs any tasks posted as the condition turned true, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A callback that keeps the result code and waits for it. */
    public static class Result implements ApiClient.ResponseCallback {
        public final AtomicReference<String> code = new AtomicReference<>();
        public volatile JSONObject json;
        private volatile boolean done;

        @Override
        public void onResponse(String resultCode, JSONObject result) {
            code.set(resultCode);
            json = result;
            // done is written last, so once await sees it the code and json have already been
            // stored.
            done = true;
        }

        public String await() {
            PushApiHarness.await(() -> done);
            return code.get();
        }
    }

    /** Certifies the device against the stand-in and waits for the answer. */
    public String certify() {
        Result r = new Result();
        new DeviceCertRequest(app).requestDeviceCert(r);
        return r.await();
    }
}
