/*
 * Tests AlarmReceive and AlarmPopupActivity. A fired feeding alarm opens the popup, which
 * vibrates, shows its dialog and closes after 30 seconds or on its button; a do-not-disturb window
 * stored in the Maeili_Config preferences silences it. AlarmReceive reads the clock, so atHour
 * shifts the default time zone until local time reads the chosen hour and 30 minutes, and tearDown
 * restores the saved zone. popupAt stores a window, sets the hour, calls onReceive directly and
 * reports whether the popup was started.
 */
package com.quasara.maeiliA.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;

import app.core.AlarmScheduler;
import app.core.GlobalFlags;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiveTest {

    private Application app;
    private SharedPreferences prefs;
    private TimeZone savedZone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Maeili_Config", 0);
        savedZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Moves the default time zone so that the clock AlarmReceive reads shows hour:30. */
    private static void atHour(int hour) {
        // Minutes since UTC midnight, from 0 to 1439.
        long minuteOfDay = System.currentTimeMillis() / 60000 % (24 * 60);
        // The offset in minutes that turns UTC into hour:30, folded into 0..1439. For example, UTC
        // 10:00 (600) and hour 3 give ((210 − 600) % 1440 + 1440) % 1440 = 1050. Half past keeps
        // the clock away from an hour boundary during the run.
        long offset = ((hour * 60 + 30 - minuteOfDay) % (24 * 60) + 24 * 60) % (24 * 60);
        // Offsets over 12 h become negative so the zone stays within ±12 h: 1050 becomes −390,
        // i.e. GMT-06:30, and 10:00 UTC reads 03:30.
        if (offset > 12 * 60) {
            offset -= 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private boolean popupAt(String start, String end, int hour) {
        prefs.edit().putBoolean("uDISTURB_FLAG", true).putString("uDISTURB_START_TIME", start).putString("uDISTURB_END_TIME", end).commit();
        atHour(hour);
        // onReceive gets an empty intent, and the only effect checked is whether the popup
        // activity was started.
        new AlarmReceive().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null && AlarmPopupActivity.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void feedingAlarmFiresThePopupWhichVibratesAndCloses() {
        AlarmScheduler.getInstance().scheduleRepeating(app, "02", "00");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Hours 00 to 00 are stored so the fired alarm is not silenced.
        prefs.edit().putString("uDISTURB_START_TIME", "00").putString("uDISTURB_END_TIME", "00").commit();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmPopupActivity.class.getName(), started.getComponent().getClassName());

        AlarmPopupActivity popup = Robolectric.buildActivity(AlarmPopupActivity.class, started).setup().get();
        assertTrue(GlobalFlags.enabled);
        // While shown, the popup keeps GlobalFlags.enabled on and vibrates.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("수유시간알림", shadowOf(dialog).getTitle().toString());
        // Advancing the clock 30 seconds closes the popup on its own and clears the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(popup.isFinishing());
        assertFalse(GlobalFlags.enabled);

        // A second popup from the same intent is closed through its positive button instead.
        AlarmPopupActivity second = Robolectric.buildActivity(AlarmPopupActivity.class, started).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertFalse(GlobalFlags.enabled);
    }

    /**
     * The window includes its start hour and excludes its end hour. A start after the end wraps
     * past midnight: 22 to 06 silences 23:30 and 02:30 but not 06:30.
     */
    @Test
    public void doNotDisturbWindowSilencesThePopup() {
        // same day, early hours: [01, 06)
        assertFalse(popupAt("01", "06", 3));
        assertTrue(popupAt("01", "06", 6));
        assertTrue(popupAt("01", "06", 0));
        // across midnight: [22, 06)
        assertFalse(popupAt("22", "06", 23));
        assertFalse(popupAt("22", "06", 2));
        assertTrue(popupAt("22", "06", 6));
        assertTrue(popupAt("22", "06", 15));
        // afternoon: [13, 18)
        assertFalse(popupAt("13", "18", 13));
        assertTrue(popupAt("13", "18", 18));
        assertTrue(popupAt("13", "18", 9));
    }

    @Test
    public void loopOptionDecidesWhetherTheFlagIsCleared() {
        // After an alarm outside the window (12:30 against 22 to 06), the flag is kept only while
        // the loop option is on.
        prefs.edit().putBoolean("uDISTURB_FLAG", true).putBoolean("uDISTURB_LOOP", true).commit();
        popupAt("22", "06", 12);
        assertTrue(prefs.getBoolean("uDISTURB_FLAG", false));

        prefs.edit().putBoolean("uDISTURB_LOOP", false).commit();
        popupAt("22", "06", 12);
        assertFalse(prefs.getBoolean("uDISTURB_FLAG", false));
        // with the flag off, the stored hours no longer silence the alarm
        atHour(23);
        new AlarmReceive().onReceive(app, new Intent());
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // no hours stored: nothing happens, the flag stays
        prefs.edit().clear().putBoolean("uDISTURB_FLAG", true).commit();
        new AlarmReceive().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.getBoolean("uDISTURB_FLAG", false));
    }
}
