/*
 * Process-wide logging switch and tag, kept in static fields: the setters change them for every
 * later call, and each log method checks enabled before writing at its level.
 */
package popup;

import android.content.Context;
import android.util.Log;

/**
 * Push SDK log, written to android.util.Log under one tag while enabled.
 */
public class Logger {

    /**
     * Logging is on until setLogEnabled is called with false.
     */
    private static boolean enabled = true;
    private static String tag = "TMS";

    public static void setLogEnabled(Context context, boolean logEnabled) {
        enabled = logEnabled;
    }

    public static void setLogTag(Context context, String logTag) {
        // A null or empty tag is ignored, so the last valid tag stays.
        if (logTag != null && logTag.length() > 0) {
            tag = logTag;
        }
    }

    public static void log(String msg) {
        // String.valueOf makes a null message log as "null".
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }
}
