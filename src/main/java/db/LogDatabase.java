/*
 * SQLite store kept as one process-wide instance: getInstance opens it on the application context,
 * onCreate makes the logs and messages tables, and every data method is synchronized on that
 * instance so reads and writes from different threads run one at a time. Log rows are written one
 * at a time with insert, read back per type and day with getLogs, and removed per day with
 * deleteLogs. Message rows are keyed by the unique msg_id and are replaced, looked up, marked read
 * or dropped all together.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.LogRecord;
import model.MessageRecord;

/**
 * The push SDK's database: the API / private-connection log rows the daily log collection sends,
 * and the received messages (for de-duplication and read state).
 */
public class LogDatabase extends SQLiteOpenHelper {

    private static LogDatabase instance;

    public static synchronized LogDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton holds no Activity.
            instance = new LogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private LogDatabase(Context context) {
        super(context, "tms_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time TEXT, type TEXT,"
                + " api TEXT, param TEXT, result TEXT, value TEXT)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT UNIQUE,"
                + " read_flag TEXT, delete_flag TEXT, expire_time TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insert(LogRecord record) {
        ContentValues values = new ContentValues();
        values.put("date", record.date);
        values.put("time", record.time);
        values.put("type", record.type);
        values.put("api", record.url);
        values.put("param", record.params);
        values.put("result", record.response);
        values.put("value", record.value);
        // LogRecord's url, params and response go into the api, param and result columns;
        // LogRecord(Cursor) reads them back from there.
        getWritableDatabase().insert("logs", null, values);
    }

    /** The rows of one type and day ("yyyyMMdd"), oldest first; never null. */
    public synchronized Cursor getLogs(String type, String date) {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().query("logs", null, "type = ? AND date = ?", new String[] {type, date},
                null, null, "time ASC, _id ASC");
    }

    public synchronized void deleteLogs(String date) {
        // Removes that day's rows of every type.
        getWritableDatabase().delete("logs", "date = ?", new String[] {date});
    }

    public synchronized void insertMessage(MessageRecord message) {
        ContentValues values = new ContentValues();
        values.put("msg_id", message.msgId);
        values.put("read_flag", message.readFlag);
        values.put("delete_flag", message.deleteFlag);
        values.put("expire_time", message.expireTime);
        values.put("status", message.status);
        // msg_id is UNIQUE, so storing an id again deletes the old row and inserts the new one,
        // which replaces its read and delete flags.
        getWritableDatabase().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized boolean existsMessage(String msgId) {
        // A null id counts as not stored, and no query runs.
        if (msgId == null) return false;
        Cursor c = getReadableDatabase().query("messages", new String[] {"msg_id"}, "msg_id = ?", new String[] {msgId},
                null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    public synchronized void markAsRead(String msgId) {
        ContentValues values = new ContentValues();
        values.put("read_flag", "Y");
        // An id that is not stored updates no row and raises no error.
        getWritableDatabase().update("messages", values, "msg_id = ?", new String[] {msgId});
    }

    /** Drops the stored messages (a new customer, or a logout). */
    public synchronized void deleteAll() {
        // Only the messages table is emptied; the log rows stay.
        getWritableDatabase().delete("messages", null, null);
    }

    public void clearAll() {
        // Same as deleteAll, and it locks through deleteAll.
        deleteAll();
    }
}
