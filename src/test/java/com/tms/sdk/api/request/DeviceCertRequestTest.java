/*
 * Tests device certification against the server that PushApiHarness starts fresh for each test. It
 * checks the deviceCert.m body and what is stored from the answer, and that pending clicks are
 * flushed afterwards. It also covers when other requests certify first: before any certification,
 * after a 901 answer from a restarted server, and after a session idle for more than thirty
 * minutes. Results are compared as codes: "000" for success and "902" when the server is
 * unreachable. "906" and "907" come from licence and lock flags that refuse a request before it
 * reaches the server.
 */
package com.tms.sdk.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiClient;
import db.LogDatabase;
import popup.Prefs;
import popup.PushSettings;
import popup.SharedPrefs;
import server.PushApiServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceCertRequestTest {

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
    public void certificationStoresWhatTheServerIssued() throws Exception {
        // certify blocks until the callback runs, so everything asserted below has already been
        // stored.
        assertEquals("000", h.certify());

        assertEquals("devicecert_complete", PushSettings.getDeviceCertStatus(h.app));
        // received gives the raw request bodies per endpoint in arrival order, and this test sends
        // only one deviceCert.m.
        JSONObject sent = new JSONObject(h.server.received("deviceCert.m").get(0));
        assertEquals("maeiliA-app-key", sent.getString("appKey"));
        assertEquals(PushSettings.getUuid(h.app), sent.getString("uuid"));
        // A fresh application has no push token, and the request carries "noToken" in its place.
        assertEquals("noToken", sent.getString("pushToken"));
        assertTrue(PushSettings.getAppUserId(h.app).length() > 0);
        // The encKey is kept only in encrypted form.
        String encKey = PushSettings.getEncryptionKey(h.app);
        // The key read through getEncryptionKey has 16 characters, while the raw enc_key pref
        // holds a different string, so the value passes through decryption when it is read.
        assertEquals(16, encKey.length());
        assertNotEquals(encKey, SharedPrefs.getString(h.app, "enc_key"));
        assertEquals("Y", SharedPrefs.getString(h.app, "api_log_flag"));
        assertEquals("Y", SharedPrefs.getString(h.app, "noti_flag"));
        assertEquals("N", SharedPrefs.getString(h.app, "mkt_flag"));
    }

    @Test
    public void certificationSendsPendingClicksAndClearsThem() throws Exception {
        JSONObject click = new JSONObject().put("msgId", "m7").put("linkSeq", "1")
                .put("linkUrl", "http://127.0.0.1/x").put("msgPushType", "T").put("workday", "20240101120000");
        // The click is queued under click_list in the same shape the clickMsg.m body carries in
        // its clicks array.
        PushSettings.appendToJsonList(h.app, "click_list", click);

        assertEquals("000", h.certify());
        // The click upload finishes after the certification callback, so the test waits for the
        // list to be emptied before reading the server log.
        PushApiHarness.await(() -> "".equals(new Prefs(h.app).getString("click_list")));

        JSONObject sent = new JSONObject(h.server.received("clickMsg.m").get(0));
        assertEquals("m7", sent.getJSONArray("clicks").getJSONObject(0).getString("msgId"));
    }

    @Test
    public void firstRequestCertifiesBeforeItIsSent() {
        PushApiHarness.Result r = new PushApiHarness.Result();
        // No certification has happened yet, so this setConfig call has to send deviceCert.m
        // first; exactly one of each request reaches the server.
        new api2.SetConfigRequest(h.app).setConfig("Y", "N", r);

        assertEquals("000", r.await());
        assertEquals(1, h.server.received("deviceCert.m").size());
        assertEquals(1, h.server.received("setConfig.m").size());
        assertEquals("devicecert_complete", PushSettings.getDeviceCertStatus(h.app));
    }

    @Test
    public void answer901CertifiesAgainAndRetries() throws Exception {
        assertEquals("000", h.certify());
        String firstId = PushSettings.getAppUserId(h.app);
        // A restarted server knows neither the appUserId nor the encKey it issued before.
        h.server.stop();
        // The new server listens on another port, and startServer points the SDK at it, so the
        // next request reaches a server that has never certified this device.
        h.server = h.startServer();

        PushApiHarness.Result r = new PushApiHarness.Result();
        // This login is expected to certify again, resend once and report the retried result; the
        // new certification issues a different appUserId.
        new LoginRequest(h.app).sendLoginRequest("alice", null, r);

        assertEquals("000", r.await());
        assertEquals(1, h.server.received("deviceCert.m").size());
        assertEquals(1, h.server.received("login.m").size());
        assertNotEquals(firstId, PushSettings.getAppUserId(h.app));
    }

    @Test
    public void sessionIdleOverThirtyMinutesCertifiesAgain() {
        assertEquals("000", h.certify());
        // expireSession sets the last API time 31 minutes back, so the next request finds the
        // session idle for longer than 30 minutes.
        expireSession();
        assertEquals("000", login());
        assertEquals(2, h.server.received("deviceCert.m").size());

        // A certification that then fails reaches the caller.
        expireSession();
        h.server.stop();
        // With the server gone, the forced recertification fails, and its 902 is the code the
        // login callback receives.
        assertEquals("902", login());
    }

    @Test
    public void certificationAfterLogoutKeepsLaterMessages() {
        PushSettings.setCustId(h.app, "alice");
        assertEquals("000", h.certify());
        PushApiHarness.Result r = new PushApiHarness.Result();
        new api2.LogoutRequest(h.app).logout(r);
        assertEquals("000", r.await());
        assertEquals("000", h.certify());

        // m1 is inserted after the post-logout certification, and the next certification must
        // leave it in the table.
        LogDatabase db = LogDatabase.getInstance(h.app);
        db.insertMessage(LoginRequestTest.message("m1"));
        assertEquals("000", h.certify());
        assertTrue(db.existsMessage("m1"));
    }

    @Test
    public void licenceFlagsRefuseRequestsLocally() {
        assertEquals("000", h.certify());

        // Licence "E" and SDK lock "Y" each refuse with 907, and licence "P" refuses with 906,
        // certification included. Each flag is reset before the next one is set, so only one
        // refusal cause is active at a time.
        PushSettings.setLicenseFlag(h.app, "E");
        assertEquals("907", login());
        PushSettings.setLicenseFlag(h.app, "");
        PushSettings.setSdkLockFlag(h.app, "Y");
        assertEquals("907", login());
        PushSettings.setSdkLockFlag(h.app, "N");
        PushSettings.setLicenseFlag(h.app, "P");
        assertEquals("906", login());
        assertEquals("906", h.certify());

        // None of the refused calls reached the server; the only deviceCert.m is the one sent at
        // the start.
        assertEquals(0, h.server.received("login.m").size());
        assertEquals(1, h.server.received("deviceCert.m").size());
    }

    private void expireSession() {
        // The pref holds epoch milliseconds as a string, and 31 * 60 * 1000 moves it 1,860,000 ms,
        // or 31 minutes, into the past.
        ApiClient.getInstance(h.app).getPrefs().putString("pref_last_api_time",
                String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000L));
    }

    private String login() {
        // Waits for the login callback and returns only its result code.
        PushApiHarness.Result r = new PushApiHarness.Result();
        new LoginRequest(h.app).sendLoginRequest("alice", null, r);
        return r.await();
    }
}
