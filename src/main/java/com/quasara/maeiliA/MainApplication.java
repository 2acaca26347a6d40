package com.quasara.maeiliA;

import sdk.SdkConfig;
import sdk.UserInfo;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class MainApplication extends Application {

    /**
     * Holds activities that were pushed and not yet popped. The list is static and not
     * synchronized.
     */
    private static ArrayList activities = new ArrayList();

    public static void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishActivities() {
        // Iterates over a copy, so finish() callbacks that call popActivity cannot change the list
        // mid-loop.
        ArrayList<Activity> arrCopy = new ArrayList(activities);
        for (Activity activity : arrCopy) {
            if(!activity.isFinishing()) activity.finish();
        }
        // Cleared in full, including activities that were already finishing.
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

        // SDK 초기화
        UserInfo.init(new SdkConfig.Builder(this).setAppId(appId).build());
    }

    private static boolean appRunning = false;

    private static String appId = "YOUR_APP_ID";
}
