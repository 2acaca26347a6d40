/*
 * Static lookups of device, app and network facts, each a thin wrapper over the platform API that
 * falls back to an empty value or false instead of throwing. createUuidIfAbsent is the one method
 * that writes, storing an install identifier through PushSettings.
 */
package popup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Device, app and connection facts the SDK reports or checks.
 */
public class DeviceUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing or no network is active, and the callers
        // then report not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Offline gives false here and in isMobileConnected; while connected, exactly one of the
        // two is true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Any connected network other than Wi-Fi (cellular, ethernet ...). */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, such as the package not being found, gives an empty string.
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getModel() {
        return getDeviceModel();
    }

    public static String getCountryCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // E.g. a Korean locale gives "KR" here and "ko" from getLanguageCode; a locale without a
        // country gives "".
        return locale == null ? "" : locale.getCountry();
    }

    public static String getLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? "" : locale.getLanguage();
    }

    /**
     * Stores a new random UUID when none is stored yet. Returns true when it made one.
     */
    public static boolean createUuidIfAbsent(Context context) {
        // TextUtils.isEmpty covers both null and "", so an empty stored value is replaced as well.
        if (!TextUtils.isEmpty(PushSettings.getUuid(context))) {
            return false;
        }
        PushSettings.setUuid(context, UUID.randomUUID().toString());
        return true;
    }

    public static boolean isImageDownloadEnabled() {
        // Always true; no setting is read.
        return true;
    }
}
