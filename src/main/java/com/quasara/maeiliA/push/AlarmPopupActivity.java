/*
 * Alarm screen for the feeding time. On creation it sets GlobalFlags.enabled, vibrates once and
 * shows a one-button dialog that closes itself after 30 seconds. The confirm button, the timeout
 * and onDestroy each clear the flag, and dismissAlarm closes the dialog and finishes the activity.
 */
package com.quasara.maeiliA.push;

import app.core.GlobalFlags;

import com.quasara.maeiliA.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Window;

public class AlarmPopupActivity extends Activity{
	private Runnable dismissTask;
	private Handler timeoutHandler;
	private DialogInterface dialog;
	private boolean isShowing = false;
	private boolean isFinished = false;

	public static Context activeContext;

	public void dismissAlarm() {
		GlobalFlags.enabled = false;

		if (dialog != null) {
			dialog.dismiss();
		}

		this.finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		activeContext = this;

		GlobalFlags.enabled = true;

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Android reads the pattern as alternating off and on durations in milliseconds, so this
		// gives three 200 ms pulses 200 ms apart; -1 means no repeat.
		long[] pattern = new long[] { 0, 200, 200, 200, 200, 200, 0 };
		vibrator.vibrate(pattern, -1);

		AlertDialog.Builder builder = new AlertDialog.Builder(activeContext);

		builder.setPositiveButton(
				"확인",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						GlobalFlags.enabled = false;
						dialog.dismiss();
						dismissAlarm();
					}
				});

		builder.setTitle("수유시간알림");
		builder.setMessage("수유시간입니다.\n[알림시간은 개인정보관리 > 환경설정에서 변경해주세요.] ");
		builder.setIcon(R.drawable.ic_launcher_background);
		dialog = builder.show();
		dismissTask = new Runnable() {
			@Override
			public void run() {
				GlobalFlags.enabled = false;
				dialog.dismiss();
				dismissAlarm();
			}
		};

		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(dismissTask, 30000);

	}

	@Override
	protected void onDestroy() {
		GlobalFlags.enabled = false;

		// Removing the pending timeout keeps dismissTask from running after the activity is
		// destroyed.
		timeoutHandler.removeCallbacks(dismissTask);
		super.onDestroy();
	}

}
