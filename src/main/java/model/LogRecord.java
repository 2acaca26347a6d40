/*
 * Data holder for one row of the logs table, filled by hand before LogDatabase.insert or from a
 * cursor positioned on a row.
 */
package model;

import android.database.Cursor;

/**
 * One log row. ApiClient fills url / params / response; a row read back carries the same values
 * also as api / param / result, the names the log collection reads.
 */
public class LogRecord {
    public String date;
    public String time;
    public String type;
    public String url;
    public String params;
    public String response;
    public String value;
    public String api;
    public String param;
    public String result;

    /**
     * Leaves every field null.
     */
    public LogRecord() {
    }

    /**
     * The cursor must already be on a row and include every logs column, e.g. one from
     * LogDatabase.getLogs; a missing column throws IllegalArgumentException.
     */
    public LogRecord(Cursor c) {
        date = c.getString(c.getColumnIndexOrThrow("date"));
        time = c.getString(c.getColumnIndexOrThrow("time"));
        type = c.getString(c.getColumnIndexOrThrow("type"));
        api = url = c.getString(c.getColumnIndexOrThrow("api"));
        param = params = c.getString(c.getColumnIndexOrThrow("param"));
        result = response = c.getString(c.getColumnIndexOrThrow("result"));
        value = c.getString(c.getColumnIndexOrThrow("value"));
    }
}
