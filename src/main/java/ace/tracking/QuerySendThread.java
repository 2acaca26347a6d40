package ace.tracking;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

import R.Tracker;

/**
 * 전송할 항목을 Queue 에 순차로 쌓아 별도 스레드에서 하나씩 HTTP GET 으로 전송 합니다.
 * 전송 주소는 Manifest meta-data ACE_COLLECTOR_URL 이며, 저장된 GsCK_UAC 쿠키를 함께 보냅니다.
 * 첫 실행 중 (유입 정보 확인 전) 에는 자기 자신을 monitor 로 wait 하며, AceTracker 가 notify 하면 전송을 시작 합니다.
 */
public class QuerySendThread extends Thread {
	private static final int TIMEOUT_MS = 10000;

	/**
	 * 전송 직전에 전송 스레드에서 Tracker 를 만드는 항목 입니다.
	 */
	public interface ItemSource {
		Tracker getItem();
	}

	private final Context context;

	private final String collectorUrl;

	// ItemSource 또는 그대로 보낼 query 문자열
	private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();

	public QuerySendThread(Context context) {
		super("AceTM-QuerySendThread");
		this.context = context;
		this.collectorUrl = TrackerUtils.getMetaString(context, "ACE_COLLECTOR_URL");
		if (TextUtils.isEmpty(collectorUrl)) {
			Logger.warn(context, "###Manifest meta-data ACE_COLLECTOR_URL 이 없어 전송하지 않습니다.###");
		}
	}

	public void handleItem(ItemSource item) {
		if (item != null) {
			queue.offer(item);
		}
	}

	/**
	 * 이미 만들어진 query 를 그대로 전송 합니다.
	 */
	public void queueQuery(String query) {
		if (query != null) {
			queue.offer(query);
		}
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				Object item = queue.take();
				waitFirstExec();
				String query;
				if (item instanceof ItemSource) {
					Tracker tracker = ((ItemSource) item).getItem();
					query = tracker != null ? tracker.toQueryString() : null;
				} else {
					query = (String) item;
				}
				send(query);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				Logger.warn(context, "###전송 항목을 처리하지 못했습니다. reason:" + e.getLocalizedMessage() + "###");
			}
		}
	}

	/**
	 * 첫 실행 상태가 해제 될 때까지 기다립니다.
	 */
	private void waitFirstExec() throws InterruptedException {
		synchronized (this) {
			while (TrackerUtils.isFirstExec(context)) {
				Logger.debug("###유입 정보를 기다리는 중입니다.###");
				wait();
			}
		}
	}

	private void send(String query) {
		if (TextUtils.isEmpty(query) || TextUtils.isEmpty(collectorUrl)) {
			return;
		}
		String url = collectorUrl + (query.startsWith("?") ? query : "?" + query);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(false);
			String cookie = TrackerUtils.loadCookie(context, "GsCK_UAC");
			if (!TextUtils.isEmpty(cookie)) {
				conn.setRequestProperty("Cookie", "GsCK_UAC=" + cookie);
			}
			int code = conn.getResponseCode();
			Logger.debug("###Sent(" + code + ") : " + url + "###");
		} catch (Exception e) {
			Logger.warn(context, "###전송 실패 : " + e.getLocalizedMessage() + "###");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
