/*
 * Decides, when an alarm broadcast arrives, whether to launch AlarmPopupActivity. Boot-completed
 * broadcasts are only logged. Any other broadcast reads the do-not-disturb flag and the start and
 * end hours from private SharedPreferences, compares them with the current hour and starts the
 * popup outside the quiet window. Nothing is shown if either hour is missing; otherwise, unless
 * the loop flag is set, do-not-disturb is switched off afterwards.
 */
package com.quasara.maeiliA.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceive extends BroadcastReceiver{
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    /**
     * Set on each onReceive and used by showAlarmPopup, so showAlarmPopup must not run before a
     * broadcast has arrived.
     */
    public static Context receiverContext;

    public void showAlarmPopup(){
        Intent alarmIntent = new Intent(receiverContext,AlarmPopupActivity.class);
        // NEW_TASK is required to start an activity from a receiver's non-activity context.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        receiverContext.startActivity(alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receiverContext = context;
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i("BOOT_COMPLETED", "IN ALARM_RECEIVER");

        } else {

            //SharedPreference
            prefs = receiverContext.getSharedPreferences("Maeili_Config", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            Log.i("",""+prefs.getBoolean("uDISTURB_FLAG",false));

            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
            // "HH" yields a 24-hour value, so nowHour runs from 0 to 23.
            String nowHourText = hourFormat.format(date);

            String startHourText = prefs.getString("uDISTURB_START_TIME",null);
            String endHourText = prefs.getString("uDISTURB_END_TIME",null);

            if(startHourText != null && endHourText != null){
                int startHour,endHour,nowHour;

                // Stored hours must be plain integers; anything else throws NumberFormatException
                // out of onReceive.
                startHour = Integer.parseInt(startHourText);
                endHour = Integer.parseInt(endHourText);
                nowHour = Integer.parseInt(nowHourText);

                Log.i("strNow",""+"..."+nowHourText);

                // With do-not-disturb off, the stored hours are ignored. A start before noon gives a
                // same-day window [start, end). With start 1 and end 6, hours 1 to 5 are silent.
                if(!prefs.getBoolean("uDISTURB_FLAG",false)){
                    showAlarmPopup();
                }else if(startHour < 12){ //방해금지 설정 시간이 새벽일경우.
                    if ((nowHour >= startHour) && (nowHour < endHour)) {
                        Log.i("alarm","..........don't");
                    }else{
                        showAlarmPopup();
                    }
                }else{ //방해금지 설정 시간이 새벽을 포함하고 있는 경우.
                    // A start at noon or later with an end before noon wraps past midnight: with
                    // start 22 and end 6, hours 22, 23 and 0 to 5 are silent, while hour 12 shows
                    // the popup because 12 is below 22.
                    if(endHour < 12){
                        if(nowHour < 12){
                            if(nowHour < endHour){
                                Log.i("alarm","..........don't");
                            }else{
                                showAlarmPopup();
                            }
                        }else{
                            if(nowHour >= startHour){
                                Log.i("alarm","..........don't");
                            }else{
                                showAlarmPopup();
                            }
                        }
                    }else{ //방해금지 설정시간이 오전이나 오후일 경우
                        // When both hours are at noon or later they form a same-day window; start
                        // 13 and end 18 silences hours 13 to 17.
                        if ( (nowHour >= startHour) && (nowHour < endHour)) {
                            Log.i("alarm","..........don't");
                        }else{
                            showAlarmPopup();
                        }
                    }
                }

                // Without the loop flag, do-not-disturb is one-shot: the flag is cleared after
                // this check, and commit writes it synchronously.
                if(!prefs.getBoolean("uDISTURB_LOOP",false)) {
                    prefsEditor.putBoolean("uDISTURB_FLAG",false);
                    prefsEditor.commit();
                }
            }
        }
    }
}
