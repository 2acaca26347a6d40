/*
 * Static date helpers that work on text. format turns the current moment into day, time or
 * timestamp strings, and parseDay and parse turn such strings back into milliseconds for
 * comparison and arithmetic. Day parsing is strict and pinned to UTC, while formatting, timeGap
 * and isBetween use the device's default time zone.
 */
package popup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates the SDK stores and sends: days as "yyyyMMdd", times of day as "HHmmss". A text that does
 * not parse throws IllegalArgumentException; the callers catch it.
 */
public class DateUtils {

    private static final String DAY = "yyyyMMdd";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static String format(String pattern, Date date) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state; Locale.US keeps
        // the digits ASCII whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** A day as midnight UTC, so day arithmetic never meets a daylight-saving shift. */
    private static long parseDay(String day) {
        SimpleDateFormat f = new SimpleDateFormat(DAY, Locale.US);
        // Strict parsing rejects out-of-range parts such as month 13 or day 32 instead of rolling
        // them into the next month.
        f.setLenient(false);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return parse(f, day);
    }

    private static long parse(SimpleDateFormat f, String text) {
        try {
            return f.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("not a date: " + text);
        }
    }

    public static String getDate() {
        return format(DAY, new Date());
    }

    public static String getToday() {
        return getDate();
    }

    public static String today() {
        return getDate();
    }

    public static String getTime() {
        return format("HHmmss", new Date());
    }

    /** The moment a read or click happened, as "yyyyMMddHHmmss". */
    public static String getWorkday() {
        return format("yyyyMMddHHmmss", new Date());
    }

    /** Time of day shown in a notification. */
    public static String getCurrentTime() {
        return format("HH:mm", new Date());
    }

    public static String formatTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static boolean isSameDay(String day1, String day2) {
        // Throws IllegalArgumentException if either text is not a valid day; isDifferentDay
        // inherits this.
        return parseDay(day1) == parseDay(day2);
    }

    public static boolean isDifferentDay(String day1, String day2) {
        return !isSameDay(day1, day2);
    }

    /** Days from "from" up to before "to": 0 for the same day, 1 from yesterday to today. */
    public static long daysBetween(String from, String to) {
        // Both days are exact multiples of DAY_MILLIS, so the division leaves no remainder: one
        // day apart gives 86400000 / 86400000 = 1, and a "to" before "from" gives a negative
        // count.
        return (parseDay(to) - parseDay(from)) / DAY_MILLIS;
    }

    public static String nextDay(String day) {
        SimpleDateFormat f = new SimpleDateFormat(DAY, Locale.US);
        // Formatting in UTC matches parseDay, so midnight UTC plus one day prints the following
        // day; in a zone west of UTC it would print the same day again.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(parseDay(day) + DAY_MILLIS));
    }

    /** Seconds from prevTime to time ("HHmmss") on the given day. */
    public static long timeGap(String prevTime, String time, String day) {
        SimpleDateFormat f = new SimpleDateFormat(DAY + "HHmmss", Locale.US);
        f.setLenient(false);
        // Parsed in the default zone; e.g. prevTime "115930" and time "120000" give 30, and a time
        // before prevTime gives a negative gap.
        return (parse(f, day + time) - parse(f, day + prevTime)) / 1000;
    }

    /**
     * Whether the time of day of now lies in [start, end). An end before the start wraps past
     * midnight, e.g. 22:00-07:00.
     */
    public static boolean isBetween(Date start, Date end, Date now) {
        int s = minuteOfDay(start);
        int e = minuteOfDay(end);
        int n = minuteOfDay(now);
        if (s <= e) {
            // E.g. 09:00-18:00 holds 12:00; equal start and end leave this range empty, so the
            // result is always false.
            return s <= n && n < e;
        }
        // E.g. 22:00-07:00: 23:30 (1410 >= 1320) and 06:59 (419 < 420) fall inside, and 12:00 does
        // not.
        return n >= s || n < e;
    }

    private static int minuteOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Seconds and the date part are ignored; the default time zone decides the hour.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
