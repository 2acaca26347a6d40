package ace.tracking;

import android.content.Context;
import android.util.Log;

/**
 * SDK 로그 출력. debug/info 는 디버그 모드에서만, warn/error 는 항상 출력 합니다.
 */
public final class Logger {
	private static final String TAG = "AceTM";

	private static volatile boolean debug = false;

	private Logger() {
	}

	public static void setDebug(boolean enabled) {
		debug = enabled;
	}

	private static String withContext(Context context, String msg) {
		return context != null ? "[" + context.getClass().getSimpleName() + "] " + msg : msg;
	}

	public static void debug(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void debug(Context context, String msg) {
		debug(withContext(context, msg));
	}

	public static void info(String msg) {
		if (debug) {
			Log.i(TAG, msg);
		}
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void warn(Context context, String msg) {
		warn(withContext(context, msg));
	}

	public static void warn(Context context, String msg, Throwable t) {
		Log.w(TAG, withContext(context, msg), t);
	}

	public static void error(Context context, String msg, Throwable t) {
		Log.e(TAG, withContext(context, msg), t);
	}
}
