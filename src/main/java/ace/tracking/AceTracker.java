/*
 * Singleton that takes the app configuration once, starts a daemon sending thread, and turns
 * activity starts, push extras, deep links, install referrers and direct calls into items queued
 * on that thread. init must run before getInstance. The constructor sets the encryption key,
 * starts the sender, arms a first-run timeout on a Handler and registers a lifecycle observer.
 * Intent parsing writes the static fields appKey, pendingQuery and queryString on Tracker, and
 * handleIntent reads them to decide whether to force a page view. The sender is woken with notify
 * when the install referrer arrives or when the timeout fires.
 */
package ace.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.AceConfiguration;
import R.DefaultTracker;
import R.Tracker;

/**
 * AceCounter+ 의 Core 기능을 담당 하는 싱글톤 클래스입니다.
 */
public final class AceTracker {
	/**
	 * Set only by init and null until then, which makes getInstance throw.
	 */
	private static AceTracker instance;

	/**
	 * Simple class names of contexts whose page views are skipped, and only while automatic
	 * collection is on.
	 */
	private HashSet ignoreList;

	private String appId;

	private QuerySendThread sender;

	private boolean collectPages = false;

	/**
	 * handler and timeoutTask are set only on a first execution, by scheduleTimeout, and
	 * cancelTimeout clears them; a null handler means no timeout is pending.
	 */
	private Handler handler;

	private Runnable timeoutTask;

	/**
	 * 생성자 입니다. 생성자는 외부로 노출 되지 않습니다.
	 * 
	 * @param config
	 *            {@link AceConfiguration} 빌더로 생성한 사용자 설정 데이터
	 */
	private AceTracker(AceConfiguration config) {
		Logger.debug("###AceTM init start###");

		Application mApplication = config.getApplication();  // Application 참조는 설정에서 받음.

		// 설정에 Application 이 없으면 여기서 종료
		if (mApplication == null) {
			// Both checks throw before any thread, key or observer is set up, so a bad config
			// leaves nothing half started.
			throw new RuntimeException("###AceConfiguration의 생성자에 올바른 Application 클래스를 넣어주세요.###");
		}

		// 생성자 app Id 없는 경우 error
		if (TextUtils.isEmpty(config.getAppId())) {
			throw new RuntimeException("###AceConfiguration 에 App id(Service id) 를 설정해주세요.###");
		} else {
			this.appId = config.getAppId();
		}

		this.collectPages = config.isAutoPageView();
		ignoreList = config.getIgnoreList();
		// 암호화 Key 초기화 및 설정
		final EncryptedPrefs ep = EncryptedPrefs.getInstance(mApplication);
		// The key is set before the sender thread is created and started.
		ep.setEncryptionKey(mApplication, TrackerUtils.getMetaEncryptKey(mApplication));
		// 전송할 항목을 Queue 에 순차로 쌓아 처리하는 thread 를 생성하고 시작 함.
		sender = new QuerySendThread(mApplication);
		// A daemon thread does not keep the JVM alive when only it remains.
		sender.setDaemon(true);
		sender.start();

		scheduleTimeout(mApplication);

		// activity life cycle 을 관찰하고 있는 ActivityLifecycleObserver 에 등록한다.
		mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleObserver(collectPages));

		// 버전 info를 최초로 인스턴스 가져올때만 한번만 출력되도록 한다.
		Logger.info("### SDK 버전 : " + TrackerUtils.getSdkVersion(mApplication) + " ###");
		Logger.info("### 자동 페이지뷰 수집 : " + (collectPages ? "켜짐" : "꺼짐") + " ###");
		if (collectPages && !ignoreList.isEmpty()) {
			Logger.info("### Ignore List : " + ignoreList.toString() + " ###");
		}
		Logger.info("### AceCounter+ 가 실행 중입니다. ###");
	}

	/**
	 * AceTracker 객체를 반환 합니다.
	 * 
	 * @return AceTracker
	 */
	public static synchronized AceTracker getInstance() {
		if (instance == null) {
			throw new IllegalStateException("어플리케이션 시작시 initialize 를 실행해 주세요.");
		}
		return instance;
	}

	private Matcher findParam(String uri, String param) {
		// The \b stops "tk" from matching inside "xtk=", and group 1 takes only letters and
		// digits. For "a=1&tk=ab12&b=2", group() is "tk=ab12" and group(1) is "ab12".
		Pattern p = Pattern.compile("\\b" + param + "=([a-zA-Z0-9]+)");
		Matcher m = p.matcher(uri);

		if (m.find()) {
			return m;
		}
		return null;
	}

	/**
	 * SDK를 시작합니다.
	 * 
	 * @param config
	 *            {@link AceConfiguration} 빌더로 생성한 사용자 설정 데이터
	 */
	public static void init(AceConfiguration config) {
		if (config == null) throw new RuntimeException("### AceConfiguration is null. ###");
		// A second init keeps the first instance and its config, but still updates the debug flag
		// and calls Tracker.init again.
		if (instance == null) {
			instance = new AceTracker(config);
		}
		Logger.setDebug(config.isDebug());
		Tracker.init(config.getApplication());
	}

	private void sendPageView(final Context context, boolean imposed) {

		// imposed skips the ignore list, and handleIntent passes true when inbound data exists.
		if (isIgnored(context) && !imposed) {
			if (context != null) {
				Logger.warn("### " + context.getClass().getSimpleName() + "는 PageView 전송이 제한 된 항목입니다. ###");
			}
			return;
		}

		/**
		 * 큐를 이용해 분리된 스레드에서 순차로 동작 되도록 함.
		 */
		sender.handleItem(new QuerySendThread.ItemSource() {
			@Override
			public Tracker getItem() {
				// The builder is not called here; the sender calls getItem when it handles the
				// item.
				return new Tracker.TrackerBuilder(context).withCurrentPage().build(); // PageView 전송용 url 생성
			}
		});
	}

	private void cancelTimeout() {
		Logger.info("### 유입 정보가 확인 되어 전송을 시작합니다. ###");
		// This can be called more than once; after the first call handler is null and only the log
		// line runs.
		if (handler != null) {
			if (timeoutTask != null) {
				handler.removeCallbacks(timeoutTask);
				timeoutTask = null;
			}
			handler = null;
		}
	}

	/**
	 * Intent 의 acp_push 값을 검사해 유효하면 Push 유입 데이터로 저장 합니다.
	 */
	private boolean checkPushData(final Context context, Intent intent) {
		// Callers check that getExtras is non-null first. Only + _ % ? = & and letters and digits
		// pass, so "a=1&b=%20" is stored and "a b" is rejected. Callers ignore the return value.
		String pushData = intent.getExtras().containsKey("acp_push") ? intent.getExtras().getString("acp_push") : null;
		if (!TextUtils.isEmpty(pushData)) {
			if (Pattern.matches("^[+_%?=&a-zA-Z0-9]*$", pushData)) {
				Tracker.pendingQuery = pushData;
				return true;
			}
			Logger.warn(context, "### 유입된 Push 데이터가 유효성 검사를 통과하지 못했습니다. ###\nacp_push : " + pushData);
			return false;
		}
		return false;
	}

	private void parseDeepLink(Context context, Intent intent) {
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				String uri = data.getQuery();
				if (!TextUtils.isEmpty(uri)) {
					Matcher tk = findParam(uri, "tk");
					if (tk != null && tk.groupCount() > 0) {
						Tracker.appKey = tk.group(1);
						// Each matched pair is cut out so it is not forwarded in queryString.
						uri = uri.replace(tk.group(), "");
					}

					Matcher gsck = findParam(uri, "gsck");
					if (gsck != null && gsck.groupCount() > 0) {
						TrackerUtils.saveCookie(context, "GsCK_UAC", gsck.group(1));
						uri = uri.replace(gsck.group(), "");
					}
					// Worked case: "tk=ab&x=1&gsck=9" becomes "&x=1&gsck=9", then "&x=1&", then
					// "x=1&". Runs of & collapse and a leading & is dropped, but a trailing one
					// stays.
					Tracker.queryString = uri.replaceAll("&+", "&").replaceFirst("^&", "");
				}
			}
		}
	}

	private boolean isIgnored(Context context) {
		/**
		 * 자동 수집을 하지 않는 경우 제외하지 않음.
		 */
		if (!collectPages) {
			return false;
		}

		boolean ignored = false;
		// The match is by simple name only, so classes with the same name in different packages
		// are treated alike.
		if (ignoreList != null && context != null) {
			String simpleName = context.getClass().getSimpleName();
			ignored = ignoreList.contains(simpleName);
		}
		return ignored;
	}

	private void scheduleTimeout(final Context context) {
		// Only on a first execution. If no referrer arrives within 60000 ms, the task ends
		// first-run state, wakes the sender and clears itself.
		if (TrackerUtils.isFirstExec(context)) {
			// 60초 안에 유입 정보가 없으면 첫 실행 상태를 해제하고 전송 스레드를 깨운다.
			timeoutTask = new Runnable() {
				@Override
				public void run() {
					TrackerUtils.clearFirstExec(context);
					// notify needs the sender's monitor, so it is held here.
					synchronized (sender) {
						sender.notify();
					}
					cancelTimeout();
				}
			};
			handler = new Handler();
			handler.postDelayed(timeoutTask, 60000);
		}
	}

	/**
	 * 비동기 스레드에서 Query 를 전송 합니다.
	 * 
	 * @param item
	 *            Query 전송 메시지 {@link QuerySendThread.ItemSource}
	 * @see QuerySendThread.ItemSource
	 */
	public void enqueue(QuerySendThread.ItemSource item) {
		sender.handleItem(item);
	}

	public void handleIntent(Context context, Intent intent) {
		if (intent != null) {
			if (intent.getExtras() != null) {
				checkPushData(context, intent);
			}
			parseDeepLink(context, intent);
		}

		// These static fields are not cleared here, so a value left by an earlier intent also
		// forces a page view.
		if (!TextUtils.isEmpty(Tracker.appKey) || !TextUtils.isEmpty(Tracker.pendingQuery)) {
			sendPageView(context, true);
		}
	}

	/**
	 * PageView 를 전송 합니다.
	 * 
	 * @param context
	 *            컨텍스트
	 * @param pageUrl
	 *            전송 할 페이지 uri
	 */
	public void trackPage(final Context context, final String pageUrl) {
		if (!isIgnored(context)) {
			sender.handleItem(new QuerySendThread.ItemSource() {
				@Override
				public Tracker getItem() {
					return new Tracker.TrackerBuilder(context).send(pageUrl).build();
				}
			});
		} else {
			if (context != null) {
				Logger.warn("### " + context.getClass().getSimpleName() + "는 PageView 전송이 제한 된 항목입니다. ###");
			}
		}
	}

	/**
	 * 에러 로그를 전송 합니다.
	 * 
	 * @param context
	 * @param message
	 * @param e
	 */
	public void sendError(final Context context, final String message, final Throwable e) {
		getInstance().enqueue(new QuerySendThread.ItemSource() {
			@Override
			public Tracker getItem() {
				return new DefaultTracker.LogBuilder(context).error(message, e).build();
			}
		});
	}

	/**
	 * 리스트 Tag 데이터를 전송 합니다.
	 * 
	 * @param context
	 * @param gnb
	 */
	public void trackEvents(Context context, List gnb) {
		List<String> eventTags = TagLabels.toQueryStrings(context, gnb);

		for (final String query : eventTags) {
			getInstance().enqueue(new QuerySendThread.ItemSource() {
				@Override
				public Tracker getItem() {
					return new Tracker.TrackerBuilder(context).list(query).build();
				}
			});
		}
	}

	/**
	 * 액티비티 시작 시 기본 데이터를 초기화하고 Intent 의 유입 데이터를 파싱한 뒤, 요청 시 PageView 를 전송 합니다.
	 * 
	 * @param context
	 *            현재 구동 되고 있는 context 이다.
	 * @param shouldSendPageView
	 *            PageView 전송 여부
	 */
	public void onActivityStarted(Context context, boolean shouldSendPageView) {
		// Tracker.start runs before the intent is parsed and before any page view is queued.
		Tracker.start(context);

		if (context instanceof Activity) {
			Intent intent = ((Activity) context).getIntent();
			if (intent != null) {
				if (intent.getExtras() != null) {
					checkPushData(context, intent);
				}
				parseDeepLink(context, intent);
			}
		}

		if (shouldSendPageView) {
			// Not imposed, so the ignore list applies.
			sendPageView(context, false);
		}

	}

	/**
	 * Web 에서 전달된 query 를 전송 큐에 넣습니다.
	 * 
	 * @param message
	 *            전송 url query
	 */
	public void onWebMessage(String message) {
		Logger.debug("### Web to Native : " + message);
		// The raw message goes to the queue without passing through a builder.
		sender.queueQuery(message);
	}

	/**
	 * @return 현재 어플리케이션의 서비스 id
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 설치 유입 키워드를 저장합니다.
	 *
	 * @param context
	 * @param referrer
	 */
	public void handleReferrer(Context context, Intent referrer) {
		String strReferrer = null;
		if (referrer != null) {
			// The whole referrer is URL-decoded once, then split on & and =. For "as=a1&tk=t9&x",
			// params becomes {as=a1, tk=t9}; "x" and any pair with more than one '=' are dropped.
			strReferrer = referrer.getStringExtra("referrer");
			if (strReferrer != null) {
				String url_utm_temp = null;
				Map<String, String> params = new HashMap<>();
				if (!TextUtils.isEmpty(strReferrer)) {
					try {
						// If decoding throws, url_utm_temp stays null and nothing is stored.
						url_utm_temp = URLDecoder.decode(strReferrer, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (url_utm_temp != null) {
						Logger.debug(context, "###Install referrer:" + url_utm_temp + "###");
						if (!TextUtils.isEmpty(url_utm_temp)) {
							for (String keyValue : url_utm_temp.split("&")) {
								String[] pairs = keyValue.split("=");
								if (pairs.length == 2 && !TextUtils.isEmpty(pairs[0])) {
									Logger.debug(context, "###Referrer KEY:" + pairs[0] + " VALUE:" + pairs[1] + "###");
									params.put(pairs[0], pairs[1]);
								}
							}
						}
					}
				}

				if (params.containsKey("as")) {
					TrackerUtils.saveDsc(context, params.get("as"));
				}
				if (params.containsKey("tk")) {
					Tracker.appKey = params.get("tk");
				}
				if (params.containsKey("gsck")) {
					TrackerUtils.saveCookie(context, "GsCK_UAC", params.get("gsck"));
				}
			}
		}

		// This runs even with a null referrer, so any call ends first-run state and wakes the
		// sender.
		cancelTimeout();

		// 설치 유입 처리가 끝났으므로 더이상 첫 실행이 아님.
		TrackerUtils.clearFirstExec(context);
		synchronized (sender) {
			sender.notify();
		}
	}

	/**
	 * 안드로이드 WebView 에 A+ 로그 데이터를 전달 함
	 *
	 * @param webView
	 *            webView reference
	 */
	public void sendWebViewLog(WebView webView) {
		String strUrl = webView.getUrl();
		if (!TextUtils.isEmpty(strUrl)) {
			Context context = webView.getContext();
			if (context != null) {
				// The app files directory prefix is removed so local pages report a relative path.
				String absPath = context.getFilesDir().getAbsolutePath();
				if (strUrl.contains(absPath)) {
					strUrl = strUrl.replaceFirst(absPath, "");
				}

				if (strUrl.matches("http.*")) {
					strUrl = strUrl.replaceFirst("^(https?://)[^/]*/?", "");
				} else if (strUrl.matches("file.*")) {
					strUrl = strUrl.replaceFirst("^(file?://)[^/]*/?", "");
				}
				// replace removes every "?" in the built query string, not only the leading one.
				String query = new Tracker.TrackerBuilder(webView.getContext()).send(strUrl).build().toQueryString().replace("?", "");
				Logger.debug("###Send to WebView : " + query + " ###");
				webView.evaluateJavascript("window.aceHybridApp=1", null);
				// The 100 ms delay runs applog after the flag set by the previous call.
				webView.evaluateJavascript("setTimeout(function(){_AceTM.applog('" + query + "')}, 100);", null);
			}
		}
	}

	/**
	 * 클릭 이벤트를 전송 합니다.
	 * 
	 * @param context
	 * @param action
	 */
	public void trackAction(Context context, final String action) {
		sender.handleItem(new QuerySendThread.ItemSource() {
			@Override
			public Tracker getItem() {
				// Unlike page views, click events are built with BaseBuilder.
				return new Tracker.BaseBuilder(context).click(action).build();
			}
		});
	}

	/**
	 * 정보 로그를 전송 합니다.
	 * 
	 * @param context
	 * @param message
	 */
	public void sendLog(final Context context, final String message) {
		getInstance().enqueue(new QuerySendThread.ItemSource() {
			@Override
			public Tracker getItem() {
				return new DefaultTracker.LogBuilder(context).info(message).build();
			}
		});
	}
}
