package api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.text.SimpleDateFormat;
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
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = day.format(new Date());
        String yesterday = day.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));

        // A first certification only starts the log day.
        assertEquals("000", h.certify());
        assertEquals(today, SharedPrefs.getString(h.app, "yesterday"));
        assertEquals(0, h.server.received("collectLog.m").size());

        // As if that was yesterday: its API log rows are still stored.
        SharedPrefs.putString(h.app, "yesterday", yesterday);
        LogDatabase db = LogDatabase.getInstance(h.app);
        db.insert(row(yesterday, "093000", "login"));
        db.insert(row(today, "080000", "readMsg"));

        assertEquals("000", h.certify());
        PushApiHarness.await(() -> "Y".equals(SharedPrefs.getString(h.app, "oneday_log")));

        JSONObject sent = new JSONObject(h.server.received("collectLog.m").get(0));
        JSONArray rows = sent.getJSONObject("apiLogs").getJSONArray(yesterday);
        assertEquals(1, rows.length());
        assertEquals("login", rows.getJSONObject(0).getString("api"));
        assertTrue(!sent.getJSONObject("apiLogs").has(today));
        assertEquals(today, SharedPrefs.getString(h.app, "yesterday"));
        assertEquals(0, count(db, yesterday));
        assertTrue(count(db, today) >= 1);
    }

    private static LogRecord row(String date, String time, String api) {
        LogRecord r = new LogRecord();
        r.date = date;
        r.time = time;
        r.type = "A";
        r.url = api;
        r.params = "{}";
        r.response = "{\"code\":\"000\",\"msg\":\"ok\"}";
        return r;
    }

    private static int count(LogDatabase db, String date) {
        Cursor c = db.getLogs("A", date);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
