/*
 * Checks against the harness's push server that setConfig sends both answered flags with the login
 * state and stores them in SharedPrefs, and that a later login brings back the server's
 * notification flag over a local change. Each test gets a fresh PushApiHarness, which tearDown
 * stops. login() blocks until the login callback reports a result code.
 */
package api2;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tms.sdk.api.request.LoginRequest;
import com.tms.sdk.api.request.PushApiHarness;

import popup.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class SetConfigRequestTest {

    private PushApiHarness h;

    @Before
    public void setUp() throws Exception {
        h = new PushApiHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void setConfigStoresTheAnsweredFlagsAndTheServerKeepsThem() throws Exception {
        // A successful login ("000") comes first, and the request below is then expected to report
        // loginState "Y".
        assertEquals("000", login());

        PushApiHarness.Result r = new PushApiHarness.Result();
        new SetConfigRequest(h.app).setConfig("N", "Y", r);

        assertEquals("000", r.await());
        JSONObject sent = new JSONObject(h.server.received("setConfig.m").get(0));
        // Joining the three fields into one string, e.g. "N/Y/Y", makes one assertion show all of
        // them when it fails.
        assertEquals("N/Y/Y", sent.getString("notiFlag") + "/" + sent.getString("mktFlag") + "/" + sent.getString("loginState"));
        assertEquals("N", SharedPrefs.getString(h.app, "noti_flag"));
        assertEquals("Y", SharedPrefs.getString(h.app, "mkt_flag"));

        // The customer's consent stays on the server: a later login answers it.
        SharedPrefs.putString(h.app, "noti_flag", "Y");
        assertEquals("000", login());
        assertEquals("N", SharedPrefs.getString(h.app, "noti_flag"));
    }

    private String login() {
        AtomicReference<String> code = new AtomicReference<>();
        // The callback may arrive on another thread, so the code passes through an
        // AtomicReference, and await waits until it is no longer null.
        new LoginRequest(h.app).login("alice", null, (result, notiFlag, mktFlag) -> code.set(result.getCode()));
        PushApiHarness.await(() -> code.get() != null);
        return code.get();
    }
}
