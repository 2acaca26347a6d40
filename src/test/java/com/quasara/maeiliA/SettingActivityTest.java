/*
 * Tests SettingActivity. Its local HTML page calls the WebBridge registered as settingBridge,
 * which stores the choices in ConfigStore and AppState, schedules the feeding alarm and sends the
 * push consent to the push server. setUp launches the main screen first, then builds the settings
 * screen and takes its bridge, so each test calls the same object the page would. The tests idle
 * the main looper after bridge calls before reading results. Closing refuses enabled features
 * whose times are all 00 and resets the times of disabled ones.
 */
package com.quasara.maeiliA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.core.AppState;
import app.core.ConfigStore;
import app.core.WebBridge;

import com.quasara.maeiliA.push.AlarmReceive;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.tms.sdk.api.request.PushApiHarness;
import server.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private PushApiServer server;
    private SettingActivity setting;
    private WebBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = new PushApiHarness().server;
        AppTestSupport.launchMain();
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // This name must match the one the page's script calls; the first test checks every method
        // the page calls against this class.
        bridge = (WebBridge) web().getJavascriptInterface("settingBridge");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowWebView web() {
        return shadowOf((WebView) setting.findViewById(R.id.setting_webView));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the latest dialog's message contains the expected text, presses the given button
     * and idles so the button's work has run. It returns the dialog for further checks.
     */
    private static AlertDialog answer(String expectedText, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(expectedText));
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void pageGetsTheSettingsAndHidesTheOverlay() throws Exception {
        assertEquals("file:///android_asset/www/setting_app.html", web().getLastLoadedUrl());
        String page;
        // The page is read from the assets so that its script and the bridge class are checked
        // against each other.
        try (InputStream in = setting.getAssets().open("www/setting_app.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("function userDataSet(str)"));
        // Every settingBridge.name( call in the page must match a public WebBridge method
        // annotated @JavascriptInterface. Without the annotation the WebView would not expose the
        // method to the script.
        Matcher call = Pattern.compile("settingBridge\\.(\\w+)\\(").matcher(page);
        while (call.find()) {
            boolean found = false;
            for (java.lang.reflect.Method m : WebBridge.class.getMethods()) {
                found |= m.getName().equals(call.group(1)) && m.isAnnotationPresent(JavascriptInterface.class);
            }
            assertTrue("bridge lacks " + call.group(1), found);
        }

        // Called by hand because finishing the page load is what hands the stored settings to the
        // page.
        web().getWebViewClient().onPageFinished((WebView) setting.findViewById(R.id.setting_webView),
                "file:///android_asset/www/setting_app.html");
        String js = web().getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:userDataSet('"));
        // The URL has the form javascript:userDataSet('<json>'). Cutting the prefix and the last
        // two characters, the quote and the parenthesis, leaves the JSON.
        JSONObject data = new JSONObject(js.substring("javascript:userDataSet('".length(), js.length() - 2));
        assertTrue(data.getBoolean("uPUSH_FLAG"));
        assertEquals("00", data.getString("uBREASTFEEDING_HOUR_TIME"));
        assertEquals("1.0", data.getString("uDEVICE_VERSION"));

        View overlay = setting.findViewById(R.id.loading_bar);
        // The overlay's removal is delayed: after a plain idle it is still shown, and only
        // advancing the clock by 1.5 s hides it.
        bridge.hideLoading();
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, overlay.getVisibility());

        // With the installed version already current, checkUpdate shows a dialog saying so, which
        // answer checks and dismisses.
        bridge.checkUpdate();
        idle();
        answer("최신버전이 설치되어있습니다.", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void choicesAreStoredAndPushConsentIsSent() throws Exception {
        // Each setter writes to ConfigStore and mirrors the value into AppState; the combined
        // asserts below check both sides.
        bridge.setAutoLogin(true);
        bridge.setDisturbMode(true);
        // Hours are two-digit strings, start then end.
        bridge.setDisturbTime("22", "06");
        bridge.setDisturbLoop(true);
        // Turning push off also shows a refusal toast carrying a date and sends notiFlag "N" to
        // the server.
        bridge.setPushNotification(false);
        idle();
        ConfigStore store = ConfigStore.getInstance();
        assertTrue(store.getFlag("uAUTO_LOGIN_FLAG") && AppState.autoLoginEnabled);
        assertTrue(store.getFlag("uDISTURB_FLAG") && store.getFlag("uDISTURB_LOOP"));
        assertEquals("22", store.getText("uDISTURB_START_TIME"));
        assertEquals("06", AppState.disturbEndTime);
        assertFalse(store.getFlag("uPUSH_FLAG") || AppState.pushEnabled);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast.startsWith("맞춤 혜택/광고성 정보 PUSH 받기 거부"));
        // Only the date's yyyy.MM.dd shape is checked, because its value depends on the day of the
        // run.
        assertTrue(Pattern.compile("\\d{4}\\.\\d{2}\\.\\d{2}").matcher(toast).find());
        PushApiHarness.await(() -> !server.received("setConfig.m").isEmpty());
        assertEquals("N", new JSONObject(server.received("setConfig.m").get(0)).getString("notiFlag"));

        // switching do-not-disturb off resets its hours, held and stored alike
        bridge.setDisturbMode(false);
        idle();
        assertEquals("00", AppState.disturbStartTime);
        assertEquals("00", AppState.disturbEndTime);
        assertEquals("00", store.getText("uDISTURB_END_TIME"));
        assertFalse(store.getFlag("uDISTURB_LOOP"));
    }

    @Test
    public void feedingAlarmIsScheduledAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) setting.getSystemService(Context.ALARM_SERVICE));
        // Switching the alarm on with no time set schedules nothing.
        bridge.setBreastfeeding(true);
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The hour and minute strings give the repeat interval: 01 h 30 min is 60 + 30 = 90
        // minutes, i.e. 5,400,000 ms.
        bridge.setBreastfeedingTime("01", "30");
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(90 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's PendingIntent must address AlarmReceive.
        assertEquals(AlarmReceive.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("30", ConfigStore.getInstance().getText("uBREASTFEEDING_MINUTE_TIME"));

        // Switching the alarm off cancels it and resets the stored hour to "00".
        bridge.setBreastfeeding(false);
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("00", ConfigStore.getInstance().getText("uBREASTFEEDING_HOUR_TIME"));
    }

    @Test
    public void closeRefusesZeroOrMissingTimes() {
        // do-not-disturb on with no hours set
        bridge.setDisturbMode(true);
        // With do-not-disturb on and both hours still 00, close is refused. The negative button
        // leaves the screen open.
        bridge.close();
        idle();
        answer("00시~00시는 설정할 수 없습니다", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(setting.isFinishing());

        // 00 to 00: accepting switches it off, and the closing goes on
        bridge.setDisturbTime("00", "00");
        idle();
        // The back button runs the same check as close. The positive answer turns do-not-disturb
        // off and lets the screen finish.
        setting.onBackPressed();
        answer("00시~00시는 설정할 수 없습니다", DialogInterface.BUTTON_POSITIVE);
        assertFalse(ConfigStore.getInstance().getFlag("uDISTURB_FLAG"));
        assertTrue(setting.isFinishing());

        // the feeding alarm on with 00 hours 00 minutes
        SettingActivity second = Robolectric.buildActivity(SettingActivity.class).setup().get();
        second.setBreastfeeding(true);
        // confirmSettingsReset runs the closing check. With the alarm on at 00 h 00 min, the
        // negative answer keeps the screen, and the positive one switches the alarm off and
        // finishes.
        second.confirmSettingsReset();
        answer("00시간 , 00분은 설정할 수 없습니다", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(second.isFinishing());
        second.confirmSettingsReset();
        answer("00시간 , 00분은 설정할 수 없습니다", DialogInterface.BUTTON_POSITIVE);
        assertFalse(ConfigStore.getInstance().getFlag("uBREASTFEEDING_FLAG"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void closeResetsTheTimesOfDisabledFeatures() {
        // Times are set while both features are still off, so closing has to reset them.
        bridge.setDisturbTime("05", "07");
        bridge.setDisturbLoop(true);
        bridge.setBreastfeedingTime("02", "00");
        idle();
        // The close button takes the same path as bridge.close, and finishing uses the end_enter
        // transition.
        setting.findViewById(R.id.setting_close).performClick();

        ConfigStore store = ConfigStore.getInstance();
        assertEquals("00", store.getText("uDISTURB_START_TIME"));
        assertEquals("00", store.getText("uDISTURB_END_TIME"));
        assertFalse(store.getFlag("uDISTURB_LOOP"));
        assertEquals("00", store.getText("uBREASTFEEDING_HOUR_TIME"));
        assertTrue(setting.isFinishing());
        assertEquals(R.anim.end_enter, shadowOf(setting).getPendingTransitionEnterAnimationResourceId());

        // an enabled feature keeps its hours
        SettingActivity second = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With do-not-disturb on and non-zero hours, the back press finishes without a dialog and
        // keeps the hours.
        second.setDisturbMode(true);
        second.setDisturbTime("22", "06");
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals("22", store.getText("uDISTURB_START_TIME"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
