/*
 * Drives MainActivity under Robolectric: the bridges it registers, the hand-off to the splash,
 * push and scheme links loaded into the WebView, and the calls the page makes through
 * WebAppBridge. Those calls cover alerts, login and logout reaching the push server, app info, the
 * loading overlay, navigation and exit. Each test keeps only the harness's server, stopped in
 * tearDown, and replaces the AsyncTask executor. Most tests start from AppTestSupport.launchMain,
 * so MainActivity is created with the intent StartActivity produced.
 */
package com.quasara.maeiliA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.core.AppState;
import app.core.ConfigStore;
import app.core.DeviceInfo;
import app.core.WebAppBridge;
import app.state.AppFlags;

import hybrid.HybridAppBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.tms.sdk.api.request.PushApiHarness;
import server.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private PushApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new PushApiHarness().server;
        // the splash's progress task runs on the test thread; its updates still go through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        // reset undoes the executor override, so the next test starts with Robolectric's default
        // AsyncTask handling.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Looked up on each call, so the shadow reflects the latest loads and registered interfaces.
     */
    private static ShadowWebView web(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.main_webView));
    }

    @Test
    public void shellRegistersBridgesAndSplashLoadsHome() {
        MainActivity main = AppTestSupport.launchMain().get();
        // Creation must register the activity both in the DeviceInfo singleton and in the static
        // appContext.
        assertSame(main, DeviceInfo.getInstance().getActivity());
        assertSame(main, MainActivity.appContext);
        assertTrue(web(main).getJavascriptInterface(main.getString(R.string.js_app_bridge)) instanceof WebAppBridge);
        assertTrue(web(main).getJavascriptInterface(main.getString(R.string.js_hybrid_bridge)) instanceof HybridAppBridge);

        // MainActivity starts SplashActivity itself. Building the splash from that exact intent
        // mirrors what the system would do.
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        assertEquals(main.getString(R.string.home_url), web(main).getLastLoadedUrl());

        // the page's load ends: the analytics log is handed to the page
        web(main).getWebViewClient().onPageFinished((WebView) main.findViewById(R.id.main_webView),
                main.getString(R.string.home_url));
        // onPageFinished is called by hand because Robolectric's WebView never finishes a load on
        // its own. The injected analytics call is checked by name only.
        assertTrue(web(main).getLastEvaluatedJavascript().contains("_AceTM.applog"));

        // Idling delivers the posted progress updates: the text reaches 100% and the splash
        // finishes, while MainActivity stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", ((TextView) splash.findViewById(R.id.splash_progress_text)).getText().toString());
        assertTrue(splash.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void splashBackOnceHintsTwiceExits() {
        AppTestSupport.launchMain();
        // the page is still loading: the progress task does not get to run
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first press only shows a toast and keeps the splash. The second finishes it, clears
        // AppFlags.active and kills the process.
        splash.onBackPressed();
        assertEquals("'뒤로'버튼을한번더누르시면종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        assertFalse(AppFlags.active);
        // ShadowProcess only records the kill, so the test run continues.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pushLinkAndSchemeUrlOpenInTheShell() {
        // MainActivity is built directly, without StartActivity, with the push link as an extra.
        // loadWebPage is then called by hand to load it.
        Intent first = new Intent().putExtra("pushLink", "http://127.0.0.1:18090/notice/1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, first).setup();
        c.get().loadWebPage();
        assertEquals("http://127.0.0.1:18090/notice/1", web(c.get()).getLastLoadedUrl());

        // newIntent reaches the running activity, and a schemeurl extra is loaded at once without
        // another loadWebPage call.
        c.newIntent(new Intent().putExtra("schemeurl", "http://127.0.0.1:18090/event"));
        assertEquals("http://127.0.0.1:18090/event", web(c.get()).getLastLoadedUrl());
        // the launcher again (no link) keeps the page shown
        c.newIntent(new Intent());
        assertEquals("http://127.0.0.1:18090/event", web(c.get()).getLastLoadedUrl());
    }

    @Test
    public void bridgeAlertsAndConfirmRunsTheScript() {
        MainActivity main = AppTestSupport.launchMain().get();
        WebAppBridge bridge = AppTestSupport.appBridge(main);

        bridge.appAlert("알림", "저장되었습니다");
        // The plain alert has no callback; its title and message come straight from the two
        // arguments.
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("알림", alert.getTitle().toString());
        assertEquals("저장되었습니다", alert.getMessage().toString());

        // The third argument is script text. After the positive button it is loaded as a
        // javascript: URL with a semicolon appended, so doDelete(3) becomes
        // javascript:doDelete(3);.
        bridge.appAlertConfirm("확인", "삭제할까요?", "doDelete(3)");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("취소", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The load shows up only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:doDelete(3);", web(main).getLastLoadedUrl());
    }

    @Test
    public void bridgeLoginAndLogoutReachThePushServer() throws Exception {
        MainActivity main = AppTestSupport.launchMain().get();
        WebAppBridge bridge = AppTestSupport.appBridge(main);

        // The four arguments land in ConfigStore and AppState before the call returns, and the
        // fourth, "Y", turns the auto-login flag on. The request to the push server goes out
        // asynchronously.
        bridge.appLogin("mom", "secret", "C100", "Y");
        assertEquals("mom", ConfigStore.getInstance().getText("uUSER_ID"));
        assertEquals("secret", ConfigStore.getInstance().getText("uUSER_PASS"));
        assertEquals("C100", AppState.custId);
        assertTrue(ConfigStore.getInstance().getFlag("uAUTO_LOGIN_FLAG"));
        assertTrue(ConfigStore.getInstance().getFlag("uFRIST_LOGIN_FLAG"));
        assertTrue(web(main).wasClearHistoryCalled());
        // The server records the login later, so await waits for it before the body is parsed for
        // the customer id.
        PushApiHarness.await(() -> !server.received("login.m").isEmpty());
        assertEquals("C100", new JSONObject(server.received("login.m").get(0)).getString("custId"));

        bridge.appLogout();
        // Logout clears the stored customer id and the held user id, then notifies the server,
        // whose receipt is awaited.
        assertNull(ConfigStore.getInstance().getText("uCUST_ID"));
        assertNull(AppState.userId);
        PushApiHarness.await(() -> !server.received("logout.m").isEmpty());
    }

    @Test
    public void bridgeInfoLoadingNavigationAndExit() throws Exception {
        MainActivity main = AppTestSupport.launchMain().get();
        WebAppBridge bridge = AppTestSupport.appBridge(main);

        // getAppInfo returns a JSON string. Before any opt-out the notification flag in it is "Y".
        JSONObject info = new JSONObject(bridge.getAppInfo());
        assertEquals("A", info.getString("appOs"));
        assertEquals("1.0", info.getString("appVer"));
        assertEquals("Y", info.getString("notiFlag"));

        View overlay = main.findViewById(R.id.loading_bar);
        bridge.loadingShow();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        bridge.loadingDismiss();
        assertEquals(View.GONE, overlay.getVisibility());

        // The splash started at launch is still first in the queue. Taking it off lets the next
        // read return the browser intent.
        shadowOf(main).getNextStartedActivity(); // the splash
        // External links leave the app through an ACTION_VIEW intent instead of loading in the
        // WebView.
        bridge.appOpenURL("https://example.org/terms");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/terms", view.getDataString());
        bridge.appSetting();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // appFinish only finishes the activity; appExist also clears AppFlags.active and kills the
        // process.
        bridge.appFinish();
        assertTrue(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        bridge.appExist();
        assertFalse(AppFlags.active);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
