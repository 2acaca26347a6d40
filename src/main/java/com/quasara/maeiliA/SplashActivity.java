/*
 * Shows a splash screen whose progress bar follows the main WebView's loading, and closes when
 * loading ends or a poll limit is reached. onCreate turns push extras into a PushMessage, sets up
 * preferences and the push manager, then starts ProgressTask. That task asks MainActivity to load
 * its page and polls its progress every 150 ms. A second back press within two seconds quits the
 * whole app.
 */
package com.quasara.maeiliA;

import app.core.DeviceInfo;
import app.core.MessageToast;
import app.core.TextUtil;
import message.PushMessage;
import push.NotificationPopup;
import push.PushManager;
import app.state.AppFlags;

import popup.PopupData;
import popup.Prefs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.Random;

import org.json.JSONObject;

/**
 * 최초 실행되는 엑티비티 혹은 푸시 알림으로 실행되는 엑티비티
 *
 */
public class SplashActivity extends Activity implements Serializable {

  private transient PushManager pushManager;
  public static Context appContext;
  private transient Prefs prefs;

  private final long splashDelayMillis = 2000L;

  MessageToast toaster;
  /**
   * Time of the previous back press; 0 until the first press, so the first press always shows the
   * toast.
   */
  private long lastBackPressTime = 0;

  private transient Context context = null;
  private static Boolean isStarted = Boolean.FALSE;
  private static final Handler mainHandler = new Handler();

  public String pendingMessage = "";

  private ImageView logoImage;

  private TextView progressText;
  private ProgressBar progressBar;
  private int progress = 0;
  boolean isReady;
  boolean isChecked;
  boolean loadingFinished;

  private PushMessage pushMessage;

  private NotificationPopup popupViewer = null;

  private String pendingUrl = "";
  private JSONObject pendingJson = null;
  private boolean isExiting = false;

  /**
   * Moves the splash progress bar with MainActivity's web progress and finishes the splash when
   * the polling ends.
   */
  public class ProgressTask extends AsyncTask<Void, Integer, Void> {
    int progressValue;

    /**
     * Runs on the UI thread before polling. It casts the activity held by DeviceInfo to
     * MainActivity, so that activity must already be registered there.
     */
    @Override
    protected void onPreExecute() {
      ((MainActivity) DeviceInfo.getInstance().getActivity()).loadWebPage();
      progressValue = 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // 웹 로딩이 끝나거나 최대 50회까지 진행률을 가져옴
      for (int i = 0; progressValue < 100 && i < 50; i++) {
        // Polls at most 50 times, 150 ms apart, so the bar waits about 7.5 s at most before
        // jumping to 100. When DeviceInfo has no activity, the last value is published again.
        if (DeviceInfo.getInstance().getActivity() != null) {
          progressValue = ((MainActivity) DeviceInfo.getInstance().getActivity()).getWebProgress();
        }
        publishProgress(progressValue);
        SystemClock.sleep(150);
      }
      // Completion is forced even if the page never reported 100.
      progressValue = 100;
      publishProgress(100);
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      // 2차 프로그레스바(백그라운드)에 들어갈 값 : progress값보다 1 큰 값으로
      progressBar.setSecondaryProgress((values[0] + 1));  // 2차 프로그레스바 progress값 설정
      progressBar.setProgress(values[0]);
      progressText.setText(values[0] + "%");
    }

    @Override
    protected void onPostExecute(Void result) {
      // The splash closes without starting another activity here; onDestroy then runs the
      // MainApplication teardown.
      loadingFinished = true;
      finish();
    }
  }

  /**
   * A press within 2000 ms of the previous one exits: alerts are turned off, the task moves back,
   * this package's background processes are killed and the process ends. Otherwise the time is
   * kept and a toast asks for another press; e.g. presses at 0 ms and 1500 ms exit, while 0 and
   * 2500 only show the toast again.
   */
  @Override
  public void onBackPressed() {
    long tempTime = System.currentTimeMillis();
    long intervalTime = tempTime - lastBackPressTime;

    if (0 <= intervalTime && 2000 >= intervalTime) {
      AppFlags.active = false;

      pushManager.setAlertEnabled(false);

      moveTaskToBack(true);

      ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      mngr.killBackgroundProcesses(getPackageName());

      finish();
      MainApplication.resetRunning();
      MainApplication.popActivity(this);
      MainApplication.finishActivities();
      android.os.Process.killProcess(android.os.Process.myPid());
    } else {
      lastBackPressTime = tempTime;
      toaster.showMessage("'뒤로'버튼을한번더누르시면종료됩니다.", Toast.LENGTH_SHORT);
    }
  }

  /**
   * UI 관련 처리
   */
  private void initViews() {
    appContext = this;
    toaster = new MessageToast(appContext);
    // Registers this activity with MainApplication; onDestroy and onBackPressed pop it again.
    MainApplication.pushActivity(this);
    progressText = (TextView) findViewById(R.id.splash_progress_text);
    progressBar = (ProgressBar) findViewById(R.id.splash_progress);
  }

  /**
   * 웹페이지의 로딩 시간을 스플래시 화면과 함께 랜더링하기 위해서 스플래시를 로딩해주는 바디 처리
   */
  private void startProgressTask() {
    new ProgressTask().execute();
  }

  //메인 엑티비티로부터 web Progress를 가져와서 세팅함.
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_splash);
    AppFlags.active = true;

    //외부 푸시로 시작된 경우 전달된 메시지를 세팅
    Bundle extras = SplashActivity.this.getIntent().getExtras();
    if (!TextUtil.isBlank("" + extras)) {
      //메시지 구조체 세팅
      pushMessage = new PushMessage(extras);
    }

    context = SplashActivity.this;
    prefs = new Prefs(this);
    pushManager = PushManager.getInstance(context);

    new Random();

    logoImage = (ImageView) findViewById(R.id.splash_image);
    logoImage.setImageResource(R.drawable.splash_bg);

    // initViews must run before startProgressTask, because onProgressUpdate writes to the bar and
    // text that it looks up.
    initViews();
    startProgressTask();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // Runs the same MainApplication teardown as the exit path whenever the splash is destroyed,
    // including after ProgressTask finishes it.
    MainApplication.resetRunning();
    MainApplication.popActivity(this);
    MainApplication.finishActivities();
    super.onDestroy();
  }

  /**
   * These listeners read popupViewer, so it must be assigned before any of them fires.
   */
  private final PopupData.ClickListener finishAction = new PopupData.ClickListener() {
    public void onClick() {
      // Finishes the activity that the popup reports, not necessarily this splash.
      popupViewer.getActivity().finish();
    }
  };

  private final PopupData.ClickListener restartAction = new PopupData.ClickListener() {
    public void onClick() {
      popupViewer.notifyReceiver();
    }
  };

  private final PopupData.TouchListener openLinkAction = new PopupData.TouchListener() {
    public void onTouch() {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The popup's link URL is opened with ACTION_VIEW from the popup's activity.
      intent.setData(android.net.Uri.parse(popupViewer.getLinkUrl()));
      popupViewer.getActivity().startActivity(intent);
    }
  };
}
