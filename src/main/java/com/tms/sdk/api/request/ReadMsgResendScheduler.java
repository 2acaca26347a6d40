/*
 * Retries reporting stored read messages on a timer. A start action from ReadMsgRequest or
 * DeviceCertRequest replaces any pending alarm with one ten seconds ahead, as long as the resend
 * count is below five. The alarm's resend action raises the count and calls resendReadRequest,
 * whose failure broadcasts a start action again. With an empty stored list every action only logs
 * completion.
 */
package com.tms.sdk.api.request;

import api.ApiClient;

import popup.DateUtils;
import popup.Logger;
import popup.Prefs;
import popup.PushSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsgResendScheduler extends BroadcastReceiver {

	private AlarmManager alarmManager;

	/**
	 * FLAG_NO_CREATE returns null when no intent with this action and request code exists; target
	 * SDK S or later also needs FLAG_IMMUTABLE.
	 */
	private boolean isAlarmScheduled(Context ctx) {
		Intent intent = new Intent(ctx, ReadMsgResendScheduler.class);
		intent.setAction("ACTION_RESEND_RESEND");
		int flags =
			PushSettings.getTargetSdkVersion(ctx) >= Build.VERSION_CODES.S
				? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
				: PendingIntent.FLAG_NO_CREATE;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 901231, intent, flags);
		return pendingIntent != null;
	}

	private PendingIntent buildResendIntent(Context ctx){
		Intent intent = new Intent(ctx, ReadMsgResendScheduler.class);
		intent.setAction("ACTION_RESEND_RESEND");
		int flags =
			PushSettings.getTargetSdkVersion(ctx) >= Build.VERSION_CODES.S
				? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
				: PendingIntent.FLAG_UPDATE_CURRENT;
		return PendingIntent.getBroadcast(ctx, 901231 , intent, flags);
	}

	private void scheduleAlarm(Context ctx, AlarmManager alarm) {
		// 10초 후 재전송 알람 설정
		Calendar calendar = Calendar.getInstance();
		// The trigger is now plus 10 000 ms. RTC_WAKEUP with setExactAndAllowWhileIdle fires even
		// in idle mode, and a refusal to set the alarm is only logged.
		long triggerMillis = calendar.getTimeInMillis() + 10 * 1000;
		Logger.debug("AlarmManager Scheduled, next alarm at " + DateUtils.formatTime(triggerMillis));
		Logger.info("Device os version: " + Build.VERSION.SDK_INT);
		try {
			Logger.debug("Alarm schedule using setExactAndAllowWhileIdle.");
			alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, buildResendIntent(ctx));
		} catch (Exception aex) {
			Logger.error(aex.getMessage());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		String action = intent.getAction();
		Logger.info("[onReceive] action="+action);
		JSONArray readList = PushSettings.getReadList(context);
		if (readList != null && readList.length() > 0){
			Prefs prefs = new Prefs(context);
			int resendCount = prefs.getIntOrDefault("PREF_READMSG_RESEND_COUNT", 0);
			if ("ACTION_RESEND_START_FROM_READMSG".equals(action) || "ACTION_RESEND_START_FROM_DEVICECERT".equals(action)) {
				Logger.info("[ReadMsgResend] resendCount="+ resendCount);
				// Example: counts 0 to 4 each schedule an alarm and each resend raises the count.
				// After the fifth failed resend the count is 5, so the next start logs the list
				// and resets the count to 0, leaving the list stored.
				if (resendCount < 5) {
					alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

					if (isAlarmScheduled(context)) {
						Logger.info("[ReadMsgResend] already Scheduled");
						alarmManager.cancel(buildResendIntent(context));
					}
					scheduleAlarm(context, alarmManager);
				}
				else {
					Logger.info("[ReadMsgResend] resend failed " + readList.toString());
					prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
				}
			} else if ("ACTION_RESEND_RESEND".equals(action) ) {
				// The raised count is saved before the request, so it holds even if no reply
				// arrives.
				resendCount += 1;
				prefs.putInt("PREF_READMSG_RESEND_COUNT", resendCount);
				new ReadMsgRequest(context).resendReadRequest(readList, new ApiClient.ResponseCallback() {
					@Override
					public void onResponse(String code, JSONObject response) {
						Logger.info("[ReadMsgResend] code : " + code + " json : " + response.toString());
						if ("000".equals(code)) {
							prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
						}
					}
				});
			}

		}else{
			Logger.info("[ReadMsgResend] completed");
		}

	}
}
