/*
 * Exposes native actions to the page shown in AppWebView. Each @JavascriptInterface method can be
 * called from script, and every method except getAppInfo moves to the UI thread of the activity
 * held by DeviceInfo before it touches dialogs, the WebView or MainActivity. Dialogs are built on
 * MainActivity.appContext. Login, logout, settings, external links, the loading indicator and exit
 * are all forwarded to MainActivity methods. getAppInfo instead runs on the calling thread and
 * returns a JSON string that describes the app and the device.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quasara.maeiliA.MainActivity;

import org.json.JSONObject;

public class WebAppBridge {

    /**
     * The WebView this bridge is attached to. Confirm callbacks run script in it, and login and
     * logout clear its history.
     */
    AppWebView webView;

    /**
     * The context is taken from the WebView, so getAppInfo can query the package manager and
     * secure settings without holding an activity.
     */
    public WebAppBridge( AppWebView webView) {
        this.webView = webView ;
        Log.d("bridge","brige ready");
        context = webView.getContext() ;
    }

    private Context context;

    /**
     * Shows a dialog with one button that only dismisses it; nothing is reported back to the page.
     */
    @JavascriptInterface
    public void appAlert(final String title, final String message) {
        Log.i("message123Alert", message);
        final Activity activity = DeviceInfo.getInstance().getActivity() ;

        // JavaScript interface calls arrive on a WebView background thread, so the dialog has to
        // be built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.appContext);
                alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.show();
            }
        });
    }

    /**
     * Shows a two-button dialog. Only the positive button reports back, by running script in the
     * WebView, so the page gets no signal when the user cancels.
     */
    @JavascriptInterface
    public void appAlertConfirm(final String title, final String message, final String script) {
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.appContext);
                alertDialogBuilder.setTitle(title);
                // With setCancelable(false), neither back press nor an outside touch closes the
                // dialog; the user has to pick one of the two buttons.
                alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The script runs as given with a semicolon appended. For example,
                                // script "onOk()" loads "javascript:onOk();". The dialog closes by
                                // itself after the click.
                                webView.loadUrl("javascript:" + script + ";");
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Asks MainActivity to kill the app, whereas appFinish below only finishes the activity.
     */
    @JavascriptInterface
    public void appExist() {
        Log.i("appFinish", "finish");
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) MainActivity.appContext).killApp();
            }
        });
    }

    @JavascriptInterface
    public void appFinish() {
        Log.i("appFinish==", "finish==");
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) MainActivity.appContext).finishActivity();
            }
        });
    }

    /**
     * A flag of "Y" in any letter case turns auto-login on, and the same value is passed for both
     * boolean parameters of onLogin. Any other flag passes false twice.
     */
    @JavascriptInterface
    public void appLogin(final String userId, final String password, final String custId, final String flag) {
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean autoLogin = flag.equalsIgnoreCase("Y");
                ((MainActivity) MainActivity.appContext).onLogin(userId, password, custId, autoLogin, autoLogin);
                // The history is cleared after onLogin, so the WebView's back list no longer holds
                // pages visited before login.
                webView.clearHistory();
            }
        });
    }

    @JavascriptInterface
    public void appLogout() {
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("appLogout","appLogout");
                ((MainActivity) MainActivity.appContext).onLogout();
                // The history is cleared after onLogout, so going back cannot return to pages from
                // the logged-in session.
                webView.clearHistory();
            }
        });
    }

    /**
     * Hands the URL unchanged to MainActivity.openExternalUrl.
     */
    @JavascriptInterface
    public void appOpenURL(final String url) {
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) MainActivity.appContext).openExternalUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void appSetting() {
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) MainActivity.appContext).openSettings();
                Log.i("appSetting", ".....callllllllllllllll");
            }
        });
    }

    /**
     * Runs on the calling bridge thread rather than the UI thread; it only reads package,
     * secure-settings and Build values.
     */
    @JavascriptInterface
    public String getAppInfo() {
        JSONObject myData = new JSONObject();
        // If any step throws, the exception is logged and the keys added so far are still
        // returned. For example, a failing getPackageInfo yields "{}".
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.i("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            myData.put("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            myData.put("appVer", packageInfo.versionName); // 버전 확인
            // appOs is always the fixed value "A". notiFlag mirrors AppState.pushEnabled as "Y" or
            // "N".
            myData.put("appOs", "A");
            myData.put("osVer", String.valueOf(Build.VERSION.RELEASE)); // OS 버전
            myData.put("appDevice", String.valueOf(Build.MODEL)); // 단말기명
            myData.put("notiFlag", AppState.pushEnabled ? "Y" : "N");
        } catch (Exception e) {
            Log.i("getAppInfo", e.toString());
        }

        return myData.toString();
    }

    /**
     * Hides MainActivity's loading indicator on the UI thread; loadingShow below is its
     * counterpart.
     */
    @JavascriptInterface
    public void loadingDismiss() {
        Log.i("loadingDismiss", "aaaa");
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) MainActivity.appContext).hideLoading();
            }
        });
    }

    @JavascriptInterface
    public void loadingShow() {
        Log.i("loadingShow", "aaaa");
        final Activity activity = DeviceInfo.getInstance().getActivity() ;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) MainActivity.appContext).showLoading();
            }
        });

    }
}
