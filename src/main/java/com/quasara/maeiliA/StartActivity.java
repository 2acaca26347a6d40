/*
 * Launch screen that loads saved settings into shared state and then hands off to MainActivity.
 * onCreate stores itself in the static activityContext, initialises ConfigStore, turns a VIEW
 * intent whose data contains the param_scheme text into a decoded "schemeurl" extra, wraps any
 * extras in a PushMessage and records the app version before calling initialize. initialize wires
 * the push settings and popup viewer, applies first-run defaults, copies login, push,
 * do-not-disturb and feeding-time values from ConfigStore into static AppState fields, and finally
 * starts MainActivity.
 */
package com.quasara.maeiliA;

import app.state.AppFlags;

import app.core.MessageToast;
import app.core.ConfigStore;
import app.core.AppState;
import app.core.TextUtil;

import push.PushManager;
import push.NotificationPopup;

import message.PushMessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import java.io.Serializable;

import org.json.JSONObject;

public class StartActivity extends Activity implements Serializable {
	private transient popup.Prefs localStore = null;
	private transient Context appContext = null;
	/**
	 * Static reference to the latest instance, assigned both in onCreate and in initContext.
	 */
	public static Context activityContext;
	private transient PushManager pushSettings = null;
	private NotificationPopup popupViewer = null;
	MessageToast toaster = null;
	private PushMessage pushMessage;
	private JSONObject jsonData = null;
	boolean ready = false;
	boolean started = false;
	private static final Handler mainHandler = new Handler();
	/**
	 * Stays "" unless loadPreferences finds a non-blank customer id.
	 */
	private String customerId = "";

	private void initContext() {
		activityContext = this;
		toaster = new MessageToast(activityContext);

		markReady();
	}

	private void startWorkerThread() {
		Log.d("startAct0.3", "startAct");
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					public void run() {
					}
				});
			}
		}).start();
	}

	/**
	 * Order matters here: appContext, localStore and pushSettings are assigned before
	 * applyFirstRunSettings uses them, and loadPreferences fills AppState before MainActivity is
	 * started.
	 */
	private void initialize() {

		appContext = this;
		localStore = new popup.Prefs(this);
		pushSettings = PushManager.getInstance(appContext);

		initContext();

		applyFirstRunSettings();

		if (pushSettings.getRegistrationId().equals("")) {
			startBackgroundTask();
		} else {

			startBackgroundTask();
		}

		loadPreferences();

		startMainActivity();
	}

	private void startMainActivity() {

		Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);

		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity on the stack is brought forward
		// and receives the intent instead of a second copy being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Extras are forwarded when the push message has a non-blank msgId, so MainActivity
		// receives the same push fields this activity was launched with.
		if (!TextUtil.isBlank(pushMessage + "") && !TextUtil.isBlank(pushMessage.msgId)) {
			intent.putExtras(getIntent().getExtras());
		}

		if (getIntent().getStringExtra("schemeurl") != null) {
			intent.putExtras(getIntent().getExtras());
		}

		startActivity(intent);

	}

	private void startBackgroundTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					public void run() {
					}
				});
			}
		}).start();
	}

	private void configurePopup() {
		// Dialog 세팅
		popupViewer = PushManager.getViewer();
		popupViewer.setCancelable(true);
		popupViewer.setLayoutTextResId("tms_text_popup");
		popupViewer.setXmlTextButtonTypes("LinearLayout", "LinearLayout");
		popupViewer.setXmlTextButtonTagNames("button1", "button2");
		popupViewer.setLayoutRichResId("tms_rich_popup");
		popupViewer.setXmlRichButtonTypes("ImageView");
		popupViewer.setXmlRichButtonTagNames("button1");

		popupViewer.dismiss();
	}

	// 최초 실행시 필수 설정들
	private void applyFirstRunSettings() {
		// The viewer is initialised with the dialog class named in DEFAULT_DIALOG_CLASS before
		// configurePopup fetches it through PushManager.getViewer.
		pushSettings.initViewer(false, appContext.getString(R.string.DEFAULT_DIALOG_CLASS));
		pushSettings.setAlertEnabled(false);
		// 혹시 세팅된 값이 없다면, 기본값을 세팅한다.


		if (!localStore.getBoolean("app_first")) {
			// While app_first reads false, these defaults are re-applied on every launch,
			// overriding earlier choices: ring and vibrate on, badge and sound off.
			pushSettings.setRingEnabled(true);
			pushSettings.setVibeEnabled(true);
			pushSettings.setBadgeEnabled(false);
			pushSettings.setSoundEnabled(false);
		}

		configurePopup();

	}
	private void loadPreferences() {
		//로그인 Flag
		if(!ConfigStore.getInstance().getFlag("uAUTO_LOGIN_FLAG") )
		{
			// Without auto-login, the stored id, password and customer id are cleared before being
			// read, so AppState receives the cleared values.
			ConfigStore.getInstance().setText("uUSER_ID", null);
			ConfigStore.getInstance().setText("uUSER_PASS", null);
			ConfigStore.getInstance().setText("uCUST_ID", null);
		}

		AppState.userId = ConfigStore.getInstance().getText("uUSER_ID");
		AppState.userPassword = ConfigStore.getInstance().getText("uUSER_PASS");
		AppState.custId = ConfigStore.getInstance().getText("uCUST_ID");
		AppState.autoLoginEnabled = ConfigStore.getInstance().getFlag("uAUTO_LOGIN_FLAG");

		if(!TextUtil.isBlank(AppState.custId)) {
			customerId = AppState.custId;
		}

		//푸쉬사용 Flag
		if(!ConfigStore.getInstance().getFlag("uFRIST_LOGIN_FLAG")){
			// The stored push flag is forced on here, so the read that follows sets
			// AppState.pushEnabled to true on this path.
			AppState.pushEnabled = true;
			ConfigStore.getInstance().setFlag("uPUSH_FLAG", true);

			startWorkerThread();
		}
		AppState.pushEnabled = ConfigStore.getInstance().getFlag("uPUSH_FLAG");

		//방해금지 Flag
		AppState.disturbEnabled = ConfigStore.getInstance().getFlag("uDISTURB_FLAG");
		AppState.disturbStartTime = ConfigStore.getInstance().getText("uDISTURB_START_TIME");
		AppState.disturbEndTime = ConfigStore.getInstance().getText("uDISTURB_END_TIME");
		AppState.disturbLoopEnabled = ConfigStore.getInstance().getFlag("uDISTURB_LOOP");

		//수유시간 Flag
		if(!ConfigStore.getInstance().getFlag("uBREASTFEEDING_FLAG")){
			// Whenever the feeding alarm is off, its stored time is reset to "00":"00" before
			// being copied into AppState.
			ConfigStore.getInstance().setText("uBREASTFEEDING_HOUR_TIME", "00");
			ConfigStore.getInstance().setText("uBREASTFEEDING_MINUTE_TIME", "00");
		}

		AppState.breastfeedingEnabled = ConfigStore.getInstance().getFlag("uBREASTFEEDING_FLAG");
		AppState.breastfeedingHour = ConfigStore.getInstance().getText("uBREASTFEEDING_HOUR_TIME");
		AppState.breastfeedingMinute = ConfigStore.getInstance().getText("uBREASTFEEDING_MINUTE_TIME");

	}

	public void markReady() {
		AppFlags.active = true;
		ready = true;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Log.d("onConfigurationChanged", "onConfigurationChanged!!!");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, otherwise Android rejects the
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);

		activityContext = this;

		// ConfigStore is initialised here, ahead of initialize, because loadPreferences reads it
		// through getInstance.
		ConfigStore.initInstance(this);

		final Intent intent = getIntent();

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String scheme = intent.getDataString();
			if (scheme.indexOf(getResources().getString(R.string.param_scheme)) != -1) {
				intent.putExtra("schemeurl",
						Uri.decode(scheme.substring(getResources().getString(R.string.param_scheme).length(), scheme.length())));
			}
		}

		if(intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			// pushMessage stays null when the activity is launched without extras.
			pushMessage = new PushMessage(extras);

			String msgId =  "";

			if (!TextUtil.isBlank(pushMessage.msgId)) {
				msgId = pushMessage.msgId;

			}
		}

		PackageInfo packageInfo = null;

		// If the lookup of the app's own package fails, the stack trace is printed and
		// AppState.currentAppVersion keeps its previous value.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			AppState.currentAppVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// initialize runs last, so the schemeurl extra and pushMessage are already set when
		// startMainActivity reads them.
		initialize();



	}

}
