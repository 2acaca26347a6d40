package com.quasara.maeiliA;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.core.WebAppBridge;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import api.ApiClient;
import db.LogDatabase;
import popup.PushSettings;
import server.PushApiServer;

/** Steps the app's tests share: the push stand-in, launching, and waiting for replies. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the push API stand-in on a free port and points the push SDK at it. The SDK's
     * singletons are cleared first: each test is a new process with its own application.
     */
    static PushApiServer startPushServer() throws Exception {
        for (Class<?> type : new Class<?>[] {ApiClient.class, LogDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PushApiServer server = new PushApiServer(0);
        server.start();
        PushSettings.setServerUrl(RuntimeEnvironment.getApplication(), server.url());
        return server;
    }

    /** Launches StartActivity with the given intent (null = launcher) and returns what it started. */
    static Intent launch(Intent intent) {
        ActivityController<StartActivity> start = intent == null
                ? Robolectric.buildActivity(StartActivity.class)
                : Robolectric.buildActivity(StartActivity.class, intent);
        return shadowOf(start.setup().get()).getNextStartedActivity();
    }

    /** Launches the app and creates the MainActivity that StartActivity asked for. */
    static ActivityController<MainActivity> launchMain() {
        return Robolectric.buildActivity(MainActivity.class, launch(null)).setup();
    }

    static WebAppBridge appBridge(MainActivity main) {
        return (WebAppBridge) shadowOf((WebView) main.findViewById(R.id.main_webView))
                .getJavascriptInterface(main.getString(R.string.js_app_bridge));
    }

    /** Runs the main looper until the condition holds (network replies arrive through it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
