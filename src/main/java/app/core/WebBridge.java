package app.core;

import android.webkit.JavascriptInterface;

import com.quasara.maeiliA.SettingActivity;

/**
 * The settings page's "settingBridge". Calls arrive on the JavaBridge thread, so each one is
 * posted to the activity's UI-thread handler.
 */
public class WebBridge {

    private final SettingActivity activity;

    public WebBridge(SettingActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void setAutoLogin(final boolean isChecked) {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.setAutoLogin(isChecked);
            }
        });
    }

    @JavascriptInterface
    public void setPushNotification(final boolean isChecked) {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.setPushNotification(isChecked);
            }
        });
    }

    @JavascriptInterface
    public void setDisturbMode(final boolean isChecked) {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.setDisturbMode(isChecked);
            }
        });
    }

    @JavascriptInterface
    public void setDisturbTime(final String hour, final String min) {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.setDisturbTime(hour, min);
            }
        });
    }

    @JavascriptInterface
    public void setDisturbLoop(final boolean isChecked) {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.setDisturbLoop(isChecked);
            }
        });
    }

    @JavascriptInterface
    public void setBreastfeeding(final boolean isChecked) {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.setBreastfeeding(isChecked);
            }
        });
    }

    @JavascriptInterface
    public void setBreastfeedingTime(final String hour, final String min) {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.setBreastfeedingTime(hour, min);
            }
        });
    }

    @JavascriptInterface
    public void checkUpdate() {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.checkUpdate();
            }
        });
    }

    @JavascriptInterface
    public void close() {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.confirmSettingsReset();
            }
        });
    }

    @JavascriptInterface
    public void hideLoading() {
        activity.handler.post(new Runnable() {
            public void run() {
                activity.hideLoadingAfterDelay();
            }
        });
    }
}
