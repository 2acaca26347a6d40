/*
 * Checks StartActivity's hand-off to MainActivity: the flags it sets, the startup state it writes
 * to AppState and ConfigStore, how it unwraps a deep link into a schemeurl extra, and which push
 * extras it forwards. The last test logs in and opts out of push, then launches again to show that
 * the opt-out and the remembered login survive. tearDown stops the harness's server.
 */
package com.quasara.maeiliA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import app.core.AppState;
import app.core.ConfigStore;
import app.core.WebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.tms.sdk.api.request.PushApiHarness;
import server.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private PushApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new PushApiHarness().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchHandsOverToMainActivity() {
        Intent next = AppTestSupport.launch(null);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only these two bits, so other flags on the intent do not affect the check
        // while both must be set.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, next.getFlags() & flags);
        // A plain launch forwards no extras at all.
        assertNull(next.getExtras());
        assertEquals("1.0", AppState.currentAppVersion);
        // before any login push is on, stored and held
        assertTrue(AppState.pushEnabled);
        assertTrue(ConfigStore.getInstance().getFlag("uPUSH_FLAG"));
        // the feeding times of a disabled alarm are reset to "00"
        assertEquals("00", AppState.breastfeedingHour);
        assertEquals("00", AppState.breastfeedingMinute);
    }

    @Test
    public void deepLinkIsDecodedAndLoadedByMainActivity() {
        // The page has a query string and a space, so it survives only if StartActivity decodes
        // the url parameter that Uri.encode escaped.
        String page = "http://127.0.0.1:18090/event?id=7&tab=b c";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("maeili://open?url=" + Uri.encode(page)));

        Intent next = AppTestSupport.launch(view);
        assertEquals(page, next.getStringExtra("schemeurl"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.loadWebPage();
        assertEquals(page, shadowOf((WebView) main.findViewById(R.id.main_webView)).getLastLoadedUrl());
    }

    @Test
    public void pushExtrasAreForwardedOnlyWithAMessageId() {
        // Extras are forwarded only when the message id "i" is present. The second launch has just
        // "data", so it forwards nothing.
        Intent push = new Intent(Intent.ACTION_MAIN);
        push.putExtra("i", "m-42");
        push.putExtra("data", "hello");
        Intent next = AppTestSupport.launch(push);
        assertEquals("m-42", next.getStringExtra("i"));
        assertEquals("hello", next.getStringExtra("data"));

        Intent other = new Intent(Intent.ACTION_MAIN);
        other.putExtra("data", "no id");
        assertNull(AppTestSupport.launch(other).getExtras());
    }

    @Test
    public void pushOptOutSurvivesTheNextLaunch() throws Exception {
        MainActivity main = AppTestSupport.launchMain().get();
        AppTestSupport.appBridge(main).appLogin("mom", "secret", "C100", "Y");

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        WebBridge bridge = (WebBridge) shadowOf((WebView) setting.findViewById(R.id.setting_webView))
                .getJavascriptInterface("settingBridge");
        // The opt-out is sent to the server, and await makes sure it arrived before the relaunch.
        bridge.setPushNotification(false);
        PushApiHarness.await(() -> !server.received("setConfig.m").isEmpty());
        assertFalse(AppState.pushEnabled);

        // The new launch reruns StartActivity's startup, which must keep the stored opt-out
        // instead of turning push on again.
        AppTestSupport.launch(null);
        assertFalse(AppState.pushEnabled);
        assertFalse(ConfigStore.getInstance().getFlag("uPUSH_FLAG"));
        // the login's id survives too, as auto-login was chosen
        assertEquals("mom", AppState.userId);
    }
}
