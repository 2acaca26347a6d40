package app.core;

import android.app.Activity;

/**
 * Holds the main activity, which the web bridge and the splash screen reach through it.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();
    private Activity activity;

    public static DeviceInfo getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
