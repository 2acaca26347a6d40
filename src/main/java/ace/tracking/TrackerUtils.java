package ace.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * 기기 정보와 SDK 저장 상태(방문 수, 실행 시간, 유입 정보, 쿠키 등)를 다루는 유틸리티 입니다.
 */
public final class TrackerUtils {
	private static final String SDK_VERSION = "1.0.0";
	private static final String PREFS = "_AceTM";

	private static final String KEY_CID = "cid";
	private static final String KEY_UID = "uid";
	private static final String KEY_DSC = "dsc";
	private static final String KEY_FIRST_EXEC = "firstExec";
	private static final String KEY_AVC = "avc";
	private static final String KEY_EXEC_TIME = "execTime";
	private static final String KEY_FIRST_BUY_TIME = "firstBuyTime";
	private static final String KEY_COOKIE = "cookie.";

	private TrackerUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * @return Manifest 의 meta-data, 읽을 수 없으면 null
	 */
	static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData;
		} catch (Exception e) {
			Logger.warn(context, "###Can not read meta-data! reason:" + e.getLocalizedMessage() + "###");
			return null;
		}
	}

	static String getMetaString(Context context, String name) {
		Bundle meta = getMetaData(context);
		return meta != null ? meta.getString(name) : null;
	}

	/**
	 * @return Manifest meta-data ACE_ENCRYPT_KEY 의 16자 AES 키
	 */
	public static String getMetaEncryptKey(Context context) {
		return getMetaString(context, "ACE_ENCRYPT_KEY");
	}

	public static String getSdkVersion(Context context) {
		return SDK_VERSION;
	}

	/**
	 * @return 첫 번째 IPv4 주소 (loopback 제외), 없으면 "0.0.0.0"
	 */
	public static String getIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Logger.warn(context, "###Can not get 'IpAddress'! reason:" + e.getLocalizedMessage() + "###");
		}
		return "0.0.0.0";
	}

	/**
	 * @return 2자리 대문자 언어 코드 (예: "KO")
	 */
	public static String getLanguageCode(Context context) {
		String language = Locale.getDefault().getLanguage();
		if (language == null || language.length() < 2) {
			return "XX";
		}
		return language.substring(0, 2).toUpperCase(Locale.US);
	}

	/**
	 * @return 저장된 client id, 없으면 새로 만들어 저장 합니다.
	 */
	public static synchronized String loadOrCreateCid(Context context) {
		SharedPreferences prefs = prefs(context);
		String cid = prefs.getString(KEY_CID, null);
		if (cid == null) {
			cid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_CID, cid).commit();
		}
		return cid;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getApplicationName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String loadUid(Context context) {
		return prefs(context).getString(KEY_UID, null);
	}

	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm != null ? tm.getSimOperator() : null;
		return operator != null ? operator : "";
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.warn(context, "###Can not get 'AppVersion'! reason:" + e.getLocalizedMessage() + "###");
			return null;
		}
	}

	public static long getFirstBuyTime(Context context) {
		return prefs(context).getLong(KEY_FIRST_BUY_TIME, 0L);
	}

	/**
	 * @return SHA-1 hex, 입력이 null 이면 null
	 */
	public static String sha1Hex(Context context, String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.error(context, "###Can not 'sha1Hex'! reason:" + e.getLocalizedMessage() + "###", e);
			return null;
		}
	}

	public static void saveCookie(Context context, String name, String value) {
		prefs(context).edit().putString(KEY_COOKIE + name, value).commit();
	}

	public static String loadCookie(Context context, String name) {
		return prefs(context).getString(KEY_COOKIE + name, null);
	}

	public static String loadDsc(Context context) {
		return prefs(context).getString(KEY_DSC, null);
	}

	public static void saveDsc(Context context, String dsc) {
		prefs(context).edit().putString(KEY_DSC, dsc).commit();
	}

	/**
	 * @return 설치 유입 처리 (referrer 또는 60초 경과) 전이면 true
	 */
	public static boolean isFirstExec(Context context) {
		return prefs(context).getBoolean(KEY_FIRST_EXEC, true);
	}

	public static void clearFirstExec(Context context) {
		prefs(context).edit().putBoolean(KEY_FIRST_EXEC, false).commit();
	}

	public static synchronized void incrementAvc(Context context) {
		SharedPreferences prefs = prefs(context);
		prefs.edit().putInt(KEY_AVC, prefs.getInt(KEY_AVC, 0) + 1).commit();
	}

	public static int loadAvc(Context context) {
		return prefs(context).getInt(KEY_AVC, 0);
	}

	public static long loadExecTime(Context context) {
		return prefs(context).getLong(KEY_EXEC_TIME, 0L);
	}

	public static void saveExecTime(Context context, long time) {
		prefs(context).edit().putLong(KEY_EXEC_TIME, time).commit();
	}
}
