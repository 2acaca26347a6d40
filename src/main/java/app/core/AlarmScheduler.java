package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quasara.maeiliA.push.AlarmReceive;

/**
 * The feeding alarm: a repeating alarm every (hours, minutes) that AlarmReceive receives.
 */
public class AlarmScheduler {
    private static final int REQUEST_CODE = 1001;
    private static final AlarmScheduler instance = new AlarmScheduler();

    public static AlarmScheduler getInstance() {
        return instance;
    }

    private PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceive.class);
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** First alarm one interval from now, then every interval. */
    public void scheduleRepeating(Context context, String hours, String minutes) {
        long interval = (Integer.parseInt(hours) * 60L + Integer.parseInt(minutes)) * 60L * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                alarmIntent(context));
    }

    public void cancelRepeating(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }
}
