/*
 * Static read and write helpers over one preferences file, which is opened on every call; get and
 * put are aliases of getString and putString.
 */
package popup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static key/value store for the SDK settings. Its keys never meet those Prefs keeps, so both
 * share the "pref_tms" file. A missing key reads as "", never null.
 */
public class SharedPrefs {

    private static SharedPreferences prefs(Context context) {
        // MODE_MULTI_PROCESS asks the platform to re-check the file for changes from other
        // processes each time it is opened.
        return context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
    }

    public static String getString(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * A null value removes the key, so it reads as "" again.
     */
    public static void putString(Context context, String key, String value) {
        // commit() writes synchronously before returning, so a read right after it sees the value.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }
}
