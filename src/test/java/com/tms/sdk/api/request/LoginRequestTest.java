/*
 * Tests LoginRequest against the test server after setUp has certified the device. A login stores
 * the customer id and logged-in state. It reports the result code together with the notification
 * and marketing flags. Logging in as a different customer empties the message table, while the
 * same customer logging in again keeps it. The message helper is also used by the other request
 * tests in this package.
 */
package com.tms.sdk.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import db.LogDatabase;
import model.MessageRecord;
import popup.PushSettings;
import popup.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    private PushApiHarness h;

    @Before
    public void setUp() throws Exception {
        h = new PushApiHarness();
        assertEquals("000", h.certify());
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void loginStoresTheCustomerAndFlags() throws Exception {
        String[] got = login("alice");

        // The code, notiFlag and mktFlag are joined into one string so that a failure shows all
        // three together.
        assertEquals("000/Y/N", got[0] + "/" + got[1] + "/" + got[2]);
        assertEquals("alice", PushSettings.getCustId(h.app));
        assertEquals("alice", SharedPrefs.getString(h.app, "logined_cust_id"));
        assertEquals("Y", SharedPrefs.getString(h.app, "logined_state"));
        assertEquals("alice", new JSONObject(h.server.received("login.m").get(0)).getString("custId"));
    }

    @Test
    public void anotherCustomerClearsTheStoredMessages() {
        login("bob");
        LogDatabase db = LogDatabase.getInstance(h.app);
        db.insertMessage(message("m1"));

        // The change from bob to alice deletes m1, and a second login as alice leaves m2 in place.
        login("alice");
        assertFalse(db.existsMessage("m1"));

        db.insertMessage(message("m2"));
        login("alice");
        assertTrue(db.existsMessage("m2"));
    }

    /**
     * Builds a minimal unread, undeleted record for insertMessage in which only the msgId varies.
     */
    static MessageRecord message(String msgId) {
        MessageRecord m = new MessageRecord();
        m.msgId = msgId;
        m.readFlag = "N";
        m.deleteFlag = "N";
        m.expireTime = "999999";
        m.status = "0";
        return m;
    }

    private String[] login(String custId) {
        AtomicReference<String[]> got = new AtomicReference<>();
        // The callback only records its arguments, and await keeps idling the main looper until it
        // has run.
        new LoginRequest(h.app).login(custId, null,
                (result, notiFlag, mktFlag) -> got.set(new String[] {result.getCode(), notiFlag, mktFlag}));
        PushApiHarness.await(() -> got.get() != null);
        return got.get();
    }
}
