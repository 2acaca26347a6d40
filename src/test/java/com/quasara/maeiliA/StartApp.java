/*
 * Runs the whole app under Robolectric to show its screens rather than to check them. It starts a
 * PushApiServer and an AnalyticsCollector, then follows the chain of started activities from the
 * launcher intent. For each screen it prints the visible text and the web view's URL. The finally
 * block stops both servers even if an activity fails.
 */
package com.quasara.maeiliA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AnalyticsCollector;
import server.PushApiServer;

/**
 * The start command (README): Robolectric hosts the app. Starts the stand-ins on the ports the
 * manifest's settings name, launches the launcher activity through MainApplication, follows the
 * activities started and prints what each screen shows. Not one of the tests (run with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PushApiServer push = new PushApiServer(18080);
        AnalyticsCollector collector = new AnalyticsCollector(18081);
        push.start();
        collector.start();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
            java.util.List<Activity> shown = new java.util.ArrayList<>();
            // At most ten activities are followed, so screens that keep starting others cannot
            // loop forever. The chain ends when an activity starts nothing.
            for (int i = 0; intent != null && i < 10; i++) {
                // The class name in the intent is resolved by reflection, so any activity in the
                // chain can be built from its own intent.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                shown.add(activity);
                // Idling lets posted work run before the screen is printed.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("== " + type.getSimpleName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
                print(activity.getWindow().getDecorView());
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null) {
                    System.out.println("   starts " + intent.getComponent().getShortClassName());
                }
            }
            // Walking back from the last activity shown, the first one not finishing is what the
            // user sees, e.g. MainActivity once the splash has finished.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (!shown.get(i).isFinishing()) {
                    System.out.println("== now showing " + shown.get(i).getClass().getSimpleName());
                    print(shown.get(i).getWindow().getDecorView());
                    break;
                }
            }
        } finally {
            push.stop();
            collector.stop();
        }
    }

    /**
     * Prints visible views depth-first and skips hidden subtrees. WebView is tested before
     * ViewGroup because it is one, so its internal children are never walked.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("   web view: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
