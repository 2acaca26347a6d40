/*
 * Tests ReadMsgRequest. setUp certifies the device and stores an unread message m1, and read()
 * sends a read for it and waits for the code. A success marks m1 read, empties the stored read
 * list and resets the resend counter. A failure against a stopped server keeps the read in the
 * list, broadcasts a resend start and schedules an alarm. The last test fires that alarm chain by
 * hand until the resend gives up after five attempts.
 */
package com.tms.sdk.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import db.LogDatabase;
import popup.Prefs;
import popup.PushSettings;

@RunWith(RobolectricTestRunner.class)
public class ReadMsgRequestTest {

    private PushApiHarness h;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        h = new PushApiHarness();
        // The shadow lets the tests inspect and fire the alarms that the resend schedules.
        alarms = shadowOf((AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE));
        assertEquals("000", h.certify());
        LogDatabase.getInstance(h.app).insertMessage(LoginRequestTest.message("m1"));
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void readMarksTheMessageReadAndClearsTheStoredList() throws Exception {
        // A leftover read for m0 and a counter of 3 act as an earlier failed resend, and a
        // successful read has to clear both.
        PushSettings.addReadMsgBatchListToPrefs(h.app, new JSONArray().put(PushSettings.buildMessageJson("m0")));
        new Prefs(h.app).putInt("PREF_READMSG_RESEND_COUNT", 3);

        assertEquals("000", read());

        JSONObject sent = new JSONObject(h.server.received("readMsg.m").get(0));
        assertEquals("m1", sent.getJSONArray("reads").getJSONObject(0).getString("msgId"));
        assertEquals("Y", readFlag("m1"));
        assertEquals(0, PushSettings.getReadList(h.app).length());
        assertEquals(0, new Prefs(h.app).getInt("PREF_READMSG_RESEND_COUNT"));
    }

    @Test
    public void failedReadIsStoredAndStartsTheResend() throws Exception {
        h.server.stop();

        // With the server stopped the request reports 902, m1 stays "N" in the table and its read
        // is kept in the list.
        assertEquals("902", read());

        assertEquals("m1", PushSettings.getReadList(h.app).getJSONObject(0).getString("msgId"));
        assertEquals("N", readFlag("m1"));
        List<Intent> sent = shadowOf(h.app).getBroadcastIntents();
        // The start broadcast is the last intent sent, and handling it arms an alarm whose
        // PendingIntent carries ACTION_RESEND_RESEND.
        assertEquals("ACTION_RESEND_START_FROM_READMSG", sent.get(sent.size() - 1).getAction());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals("ACTION_RESEND_RESEND", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void resendGivesUpAfterFiveAttempts() throws Exception {
        h.server.stop();
        assertEquals("902", read());

        int fired = 0;
        // getNextScheduledAlarm removes the alarm it returns, while peekNextScheduledAlarm leaves
        // it, so the wait below only sees an alarm armed by this attempt. The cap of 10 ends the
        // loop if the resend never stops.
        for (ShadowAlarmManager.ScheduledAlarm alarm; (alarm = alarms.getNextScheduledAlarm()) != null && fired < 10; ) {
            alarm.operation.send();
            fired++;
            // Each attempt ends in a new start broadcast that either arms the next alarm or,
            // after the fifth, resets the counter.
            final int n = fired;
            PushApiHarness.await(() -> alarms.peekNextScheduledAlarm() != null
                    || (n >= 5 && new Prefs(h.app).getInt("PREF_READMSG_RESEND_COUNT") == 0));
        }

        // Exactly five attempts ran; none is left scheduled, the counter is back to 0 and the
        // unsent read is still stored.
        assertEquals(5, fired);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0, new Prefs(h.app).getInt("PREF_READMSG_RESEND_COUNT"));
        assertTrue(PushSettings.getReadList(h.app).length() > 0);
    }

    private String read() {
        PushApiHarness.Result r = new PushApiHarness.Result();
        // The callback's result is passed on to a Result, so read() waits and returns the code the
        // same way as the other request tests.
        new ReadMsgRequest(h.app).readMsgWithCallback(new ReadMsgRequest(h.app).buildReadArray("m1"), result -> r.onResponse(result.getCode(), result.getJson()));
        return r.await();
    }

    private String readFlag(String msgId) {
        // The read flag is queried directly; the method returns null when no row has that msg_id.
        Cursor c = LogDatabase.getInstance(h.app).getReadableDatabase()
                .rawQuery("SELECT read_flag FROM messages WHERE msg_id = ?", new String[] {msgId});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
