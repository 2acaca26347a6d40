package app.core;

import android.util.Log;

public class LogUtil {

    public static void logBlock(String title, String value) {
        Log.d("LogUtil", title + " " + value);
    }
}
