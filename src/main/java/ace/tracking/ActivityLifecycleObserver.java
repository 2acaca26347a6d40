package ace.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity 생명주기를 관찰하여 Activity 가 시작될 때마다 AceTracker 에 알립니다.
 */
public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {
	private final boolean collectPages;

	/**
	 * @param collectPages
	 *            true 이면 Activity 시작 시 PageView 를 전송 합니다.
	 */
	public ActivityLifecycleObserver(boolean collectPages) {
		this.collectPages = collectPages;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		AceTracker.getInstance().onActivityStarted(activity, collectPages);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
