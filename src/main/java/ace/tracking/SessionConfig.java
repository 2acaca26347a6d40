package ace.tracking;

import android.content.Context;
import android.os.Bundle;

/**
 * 세션 설정. Manifest meta-data (ACE_SESSION_TIMEOUT: 분, ACE_APP_TYPE) 가 없으면 기본값을 사용 합니다.
 */
public final class SessionConfig {
	private static final int DEFAULT_TIMEOUT_MINUTES = 30;
	private static final String DEFAULT_APP_TYPE = "Native";

	private SessionConfig() {
	}

	/**
	 * @return 세션 유지 시간 (ms)
	 */
	public static long getSessionTimeout(Context context) {
		Bundle meta = TrackerUtils.getMetaData(context);
		long minutes = meta != null ? meta.getInt("ACE_SESSION_TIMEOUT", DEFAULT_TIMEOUT_MINUTES) : DEFAULT_TIMEOUT_MINUTES;
		return minutes * 60 * 1000;
	}

	public static String getAppType(Context context) {
		Bundle meta = TrackerUtils.getMetaData(context);
		String type = meta != null ? meta.getString("ACE_APP_TYPE") : null;
		return type != null ? type : DEFAULT_APP_TYPE;
	}
}
