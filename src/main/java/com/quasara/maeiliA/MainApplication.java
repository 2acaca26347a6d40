/*
 * Keeps a static list of activities that callers push and pop, so they can all be finished at
 * once. On process start it loads stored settings into AppState and then initializes the tracking
 * SDK with a fixed app id.
 */
package com.quasara.maeiliA;

import ace.tracking.AceTracker;
import config.AceConfiguration;

import app.core.AppState;
import app.core.ConfigStore;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class MainApplication extends Application {

    /**
     * The list holds strong references until the activity is popped or the list is cleared. push
     * does not check for duplicates.
     */
    private static ArrayList activities = new ArrayList();

    public static void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishActivities() {
        // The loop runs over a copy, so pushActivity or popActivity can change the list while
        // finish runs without breaking the iteration.
        ArrayList<Activity> arrCopy = new ArrayList(activities);
        for (Activity activity : arrCopy) {
            if(!activity.isFinishing()) activity.finish();
        }
        // The list is emptied even of activities that were skipped because they were already
        // finishing.
        activities.clear();
    }

    public static void resetRunning() {
        appRunning = false;
    }

    public static void popActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Ready before any activity, as a push tap or a restore may start MainActivity or
        // SettingActivity without StartActivity.
        ConfigStore.initInstance(this);
        AppState.load(ConfigStore.getInstance());

        // SDK 초기화
        AceTracker.init(new AceConfiguration.Builder(this).setAppId(appId).build());
    }

    private static boolean appRunning = false;

    private static String appId = "YOUR_APP_ID";
}
