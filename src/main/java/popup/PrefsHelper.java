/*
 * Looks up one manifest meta-data entry per call, reading the application info from the package
 * manager each time.
 */
package popup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Read-only SDK configuration: the application's manifest meta-data.
 */
public class PrefsHelper {

    /**
     * The meta-data value as text, or null when the key is absent or the lookup fails.
     */
    public static String get(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = appInfo.metaData;
            if (bd == null || key == null) {
                return null;
            }
            Object value = bd.get(key);
            // Meta-data that is not a string becomes text, e.g. an integer value 5 gives "5" and a
            // boolean true gives "true".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            // This also covers a failed package lookup.
            return null;
        }
    }

    public static String getValue(Context context, String key) {
        // Alias of get, with the same null results.
        return get(context, key);
    }
}
