/*
 * Robolectric test for LogoutRequest through PushApiHarness. setUp logs in a customer first, so
 * the test can check that logout sends an empty body and clears the customer id, login state,
 * message id and stored messages.
 */
package api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tms.sdk.api.request.LoginRequest;
import com.tms.sdk.api.request.PushApiHarness;

import db.LogDatabase;
import model.MessageRecord;
import popup.PushSettings;
import popup.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class LogoutRequestTest {

    private PushApiHarness h;

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Before
    public void setUp() throws Exception {
        h = new PushApiHarness();
        PushApiHarness.Result r = new PushApiHarness.Result();
        // Logging in as "alice" gives logout a customer and a login state to clear.
        new LoginRequest(h.app).sendLoginRequest("alice", null, r);
        assertEquals("000", r.await());
    }

    @Test
    public void logoutForgetsTheCustomerAndItsMessages() {
        // A stored message whose deletion proves logout also empties the message table.
        MessageRecord m = new MessageRecord();
        m.msgId = "m1";
        LogDatabase.getInstance(h.app).insertMessage(m);

        PushApiHarness.Result r = new PushApiHarness.Result();
        new LogoutRequest(h.app).logout(r);

        assertEquals("000", r.await());
        // Logout sends an empty JSON body to logout.m.
        assertEquals("{}", h.server.received("logout.m").get(0));
        assertEquals("", PushSettings.getCustId(h.app));
        assertEquals("N", SharedPrefs.getString(h.app, "logined_state"));
        // After logout the max message id is reset to "-1" and noti_flag is set back to "Y".
        assertEquals("-1", SharedPrefs.getString(h.app, "max_user_msg_id"));
        assertEquals("Y", SharedPrefs.getString(h.app, "noti_flag"));
        assertFalse(LogDatabase.getInstance(h.app).existsMessage("m1"));
    }
}
