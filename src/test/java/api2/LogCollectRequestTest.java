/*
 * Robolectric tests for collecting logs, run through PushApiHarness against its test server. The
 * first test drives certify to show that a new day sends the previous day's API rows to
 * collectLog.m and deletes them. The second calls buildCollectBody directly to show how private
 * rows are grouped per day and per hour. tearDown stops the harness server after each test.
 */
package api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tms.sdk.api.request.PushApiHarness;

import db.LogDatabase;
import model.LogRecord;
import popup.DateUtils;
import popup.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class LogCollectRequestTest {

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
    public void certificationOnANewDaySendsAndDeletesThePreviousDaysLogs() throws Exception {
        // Dates use the same yyyyMMdd form as the stored rows and the "yesterday" pref, with
        // Locale.US so the digits stay ASCII.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = day.format(new Date());
        String yesterday = day.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));

        // A first certification only starts the log day.
        assertEquals("000", h.certify());
        // After the first certify, "yesterday" holds today's date, marking the start of the log
        // day.
        assertEquals(today, SharedPrefs.getString(h.app, "yesterday"));
        assertEquals(0, h.server.received("collectLog.m").size());

        // As if that was yesterday: its API log rows are still stored.
        SharedPrefs.putString(h.app, "yesterday", yesterday);
        LogDatabase db = LogDatabase.getInstance(h.app);
        db.insert(row(yesterday, "093000", "login"));
        db.insert(row(today, "080000", "readMsg"));

        // The "yesterday" pref now differs from today, which makes this certify send the stored
        // day.
        assertEquals("000", h.certify());
        // Collection runs asynchronously, and oneday_log turning "Y" marks it done before the
        // request body is read.
        PushApiHarness.await(() -> "Y".equals(SharedPrefs.getString(h.app, "oneday_log")));

        JSONObject sent = new JSONObject(h.server.received("collectLog.m").get(0));
        // apiLogs is keyed by date. Only the stored previous day is sent, and today's row stays
        // out.
        JSONArray rows = sent.getJSONObject("apiLogs").getJSONArray(yesterday);
        assertEquals(1, rows.length());
        assertEquals("login", rows.getJSONObject(0).getString("api"));
        assertTrue(!sent.getJSONObject("apiLogs").has(today));
        assertEquals(today, SharedPrefs.getString(h.app, "yesterday"));
        // Sent rows are deleted, and today's are kept. The check is >= 1 because the certify calls
        // may log rows of their own.
        assertEquals(0, count(db, yesterday));
        assertTrue(count(db, today) >= 1);
    }

    @Test
    public void privateLogsOfEachDayGetTheirOwnHoursAndSummary() throws Exception {
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        String first = new SimpleDateFormat("yyyyMMdd", Locale.US).format(twoDaysAgo.getTime());
        String second = DateUtils.nextDay(first);
        // Private rows only appear in the body while this flag is "Y".
        SharedPrefs.putString(h.app, "private_log_flag", "Y");

        // The same rows on both days: 12:00 and 12:10, then 13:00 and 13:55.
        LogDatabase db = LogDatabase.getInstance(h.app);
        for (String date : new String[] {first, second}) {
            db.insert(privateRow(date, "120000", "a"));
            db.insert(privateRow(date, "121000", "b"));
            db.insert(privateRow(date, "130000", "c"));
            db.insert(privateRow(date, "135500", "d"));
        }

        // The body is built starting from first, and it holds both first and second.
        JSONObject logs = new LogCollectRequest(h.app).buildCollectBody(first).getJSONObject("privateLogs");
        JSONObject day = logs.getJSONObject(first);
        // Values in one hour are joined in time order: "a" at 12:00 and "b" at 12:10 give "ab"
        // under key "12".
        assertEquals("ab", day.getString("12"));
        assertEquals("cd", day.getString("13"));
        assertTrue(day.has("S"));
        // Identical rows on the two days must produce identical day objects, hours and "S" summary
        // alike.
        assertEquals(day.toString(), logs.getJSONObject(second).toString());

        // A last row alone in a new hour is written under its own hour.
        db.insert(privateRow(second, "140000", "e"));
        // Adding "e" at 14:00 opens hour "14", while hour "13" keeps "cd".
        day = new LogCollectRequest(h.app).buildCollectBody(second).getJSONObject("privateLogs").getJSONObject(second);
        assertEquals("cd", day.getString("13"));
        assertEquals("e", day.getString("14"));
    }

    private static LogRecord privateRow(String date, String time, String value) {
        LogRecord r = new LogRecord();
        r.date = date;
        r.time = time;
        // Type "P" marks a private row, which carries only a value.
        r.type = "P";
        r.value = value;
        return r;
    }

    private static LogRecord row(String date, String time, String api) {
        LogRecord r = new LogRecord();
        r.date = date;
        r.time = time;
        // Type "A" marks an API row: url holds the API name that comes back as "api" in the body.
        r.type = "A";
        r.url = api;
        r.params = "{}";
        r.response = "{\"code\":\"000\",\"msg\":\"ok\"}";
        return r;
    }

    private static int count(LogDatabase db, String date) {
        // Counts only API rows of the given date. The cursor is closed in finally, even when
        // getCount throws.
        Cursor c = db.getLogs("A", date);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
