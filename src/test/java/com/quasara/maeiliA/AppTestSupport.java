/*
 * Shared launch steps. launch builds StartActivity through Robolectric and returns the intent it
 * started. launchMain feeds that intent into a MainActivity, and appBridge takes the registered
 * app bridge off the main WebView. Because of this chain, MainActivity sees whatever extras
 * StartActivity forwarded.
 */
package com.quasara.maeiliA;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import app.core.WebAppBridge;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the app's tests share: launching and the web bridge. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Launches StartActivity with the given intent (null = launcher) and returns what it started. */
    static Intent launch(Intent intent) {
        ActivityController<StartActivity> start = intent == null
                ? Robolectric.buildActivity(StartActivity.class)
                : Robolectric.buildActivity(StartActivity.class, intent);
        // setup() runs create through resume, so the hand-off has happened by the time the shadow
        // is asked. The result is null if StartActivity started nothing.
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
}
