/*
 * Hosts the settings screen as a local HTML page in a WebView and keeps AppState and ConfigStore
 * in step with the choices made there. Each setter writes its value both to an AppState field and
 * to ConfigStore, under the same key that syncUserDataToWeb uses when it sends the whole state
 * back to the page as JSON after each page load. Breastfeeding changes also start or cancel a
 * repeating alarm through AlarmScheduler. Closing the screen, by the close controls or the back
 * key, goes through confirmSettingsReset. That method will not leave an enabled mode with a 00/00
 * time until the user disables that mode; clearDisabledSettings then zeroes the times of disabled
 * modes and finishes the activity.
 */
package com.quasara.maeiliA;

import ace.tracking.AceTracker;

import app.core.AlarmScheduler;
import app.core.AppState;
import app.core.ConfigStore;
import app.core.TextUtil;
import app.core.WebBridge;
import app.state.AppFlags;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the addJavascriptInterface call made in initWebView.
 */
@SuppressLint("JavascriptInterface")
/**
 * 설정 관련 웹뷰를 띄우기 위한 화면
 *
 */
public class SettingActivity extends Activity {

  private WebView webView;
  /**
   * Set to this activity at the end of onCreate; the dialogs and AlarmScheduler calls below use
   * it, so they assume this activity has already been created.
   */
  public static Context appContext;

  public final Handler handler = new Handler();

  private FrameLayout closeLayout;
  private ImageButton closeButton;

  AnimationDrawable loadingAnimation;// 로딩 화면

  private ImageView loadingImage;
  /**
   * Shown while the page loads; hideLoadingAfterDelay hides it and stops loadingAnimation.
   */
  RelativeLayout loadingLayout;

  /**
   * 자동 로그인 설정을 저장
   *
   * @param isChecked 자동 로그인 사용 여부
   */
  public void setAutoLogin(boolean isChecked) {

    // The auto-login choice lives in AppState.autoLoginEnabled, and syncUserDataToWeb sends that field
    // back under the key uAUTO_LOGIN_FLAG.
    if (isChecked) {
      AppState.autoLoginEnabled = true;
      ConfigStore.getInstance().setFlag("uAUTO_LOGIN_FLAG", true);
    } else {
      AppState.autoLoginEnabled = false;
      ConfigStore.getInstance().setFlag("uAUTO_LOGIN_FLAG", false);
    }

    // The tracker receives the choice as text, e.g. "USER_AUTO_LOGIN_SETTING : true".
    AceTracker.getInstance().trackAction(this, "USER_AUTO_LOGIN_SETTING : " + isChecked);

  }

  /**
   * The breastfeeding flag lives in AppState.breastfeedingEnabled. Its hour and minute live in
   * breastfeedingHour and breastfeedingMinute.
   */
  public void setBreastfeeding(boolean isChecked) {
    // Enabling keeps the stored hour and minute and passes them to scheduleBreastfeedingAlarm,
    // which cancels rather than schedules when both are "00". Because of the early return, only
    // the disabling branch reaches the tracking call at the end.
    if (isChecked) {
      AppState.breastfeedingEnabled = true;
      ConfigStore.getInstance().setFlag("uBREASTFEEDING_FLAG", true);
      scheduleBreastfeedingAlarm();
      return;
    } else {
      AppState.breastfeedingEnabled = false;

      ConfigStore.getInstance().setFlag("uBREASTFEEDING_FLAG", false);
      // Disabling resets hour and minute to "00", the pair that scheduleBreastfeedingAlarm and
      // confirmSettingsReset both treat as no time set.
      AppState.breastfeedingHour = "00";
      ConfigStore.getInstance().setText("uBREASTFEEDING_HOUR_TIME", "00");
      AppState.breastfeedingMinute = "00";
      ConfigStore.getInstance().setText("uBREASTFEEDING_MINUTE_TIME", "00");
      AlarmScheduler.getInstance().cancelRepeating(appContext);
    }

    AceTracker.getInstance().trackAction(this, "USER_BREASTFEEDING_SETTING : " + isChecked);
  }

  /**
   * 설정된 수유 알림 시간(시,분) 값을 가져와 수유 알림을 설정
   *
   * @param hour, min
   */
  public void setBreastfeedingTime(String hour, String min) {

    // Values are stored as given, with no range check. Scheduling then depends on the flag: with
    // it on, "02" and "30" schedule an alarm, while "00" and "00" cancel it; with it off, nothing
    // is scheduled.
    AppState.breastfeedingHour = hour;
    ConfigStore.getInstance().setText("uBREASTFEEDING_HOUR_TIME", hour);
    AppState.breastfeedingMinute = min;
    ConfigStore.getInstance().setText("uBREASTFEEDING_MINUTE_TIME", min);

    scheduleBreastfeedingAlarm();
  }

  /**
   * The disturb start and end times live in disturbStartTime and disturbEndTime.
   */
  public void setDisturbLoop(boolean isChecked) {
    // Only the loop flag changes here; the disturb mode flag and its times are left as they are.
    if (isChecked) {
      AppState.disturbLoopEnabled = true;
      ConfigStore.getInstance().setFlag("uDISTURB_LOOP", true);
    } else {
      AppState.disturbLoopEnabled = false;
      ConfigStore.getInstance().setFlag("uDISTURB_LOOP", false);
    }

    AceTracker.getInstance().trackAction(this, "USER_BREASTFEEDING_DISTURB_LOOP_SETTING : " + isChecked);
  }

  public void setDisturbMode(boolean isChecked) {
    if (isChecked) {
      // Enabling leaves the times untouched, so if they are still "00" or blank,
      // confirmSettingsReset will stop the screen from closing until they are changed.
      AppState.disturbEnabled = true;
      ConfigStore.getInstance().setFlag("uDISTURB_FLAG", true);
    } else {
      AppState.disturbEnabled = false;
      ConfigStore.getInstance().setFlag("uDISTURB_FLAG", false);
      // Turning the mode off clears both times to "00" and forces the loop flag off, so
      // re-enabling later starts from 00/00.
      AppState.disturbStartTime = "00";
      ConfigStore.getInstance().setText("uDISTURB_START_TIME", "00");
      AppState.disturbEndTime = "00";
      ConfigStore.getInstance().setText("uDISTURB_END_TIME", "00");
      AppState.disturbLoopEnabled = false;
      ConfigStore.getInstance().setFlag("uDISTURB_LOOP", false);
    }
    AceTracker.getInstance().trackAction(this, "USER_BREASTFEEDING_DISTURB_SETTING : " + isChecked);
  }

  public void setDisturbTime(String hour, String min) {
    // The hour argument becomes the start time and min becomes the end time; both are stored as
    // given.
    AppState.disturbStartTime = hour;
    ConfigStore.getInstance().setText("uDISTURB_START_TIME", hour);
    AppState.disturbEndTime = min;
    ConfigStore.getInstance().setText("uDISTURB_END_TIME", min);
  }

  public void setPushNotification(boolean isChecked) {

    // The push choice lives in AppState.pushEnabled.
    if (isChecked) {
      // Both branches build the same three-part toast text, a heading, today's date and a closing
      // notice; only the agree or refuse wording differs. After either branch,
      // MainActivity.appContext is cast to MainActivity to sync the user id, so MainActivity must
      // already exist.
      AppState.pushEnabled = true;
      ConfigStore.getInstance().setFlag("uPUSH_FLAG", true);

      String message;
      message = "맞춤 혜택/광고성 정보 PUSH 받기 동의\n\n";

      // SimpleDateFormat uses the device's default locale and time zone, so the shown date is
      // local, e.g. 2-digit month and day after a 4-digit year.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
      Date today = new Date();
      message += formatter.format(today);
      message += "\n\n";
      message += "맞춤 혜택/광고성 정보 PUSH 알림 받기\n를 동의하셨습니다. \n\n변경을 원하시면 메뉴 > 톱니바퀴 >\n환경설정에서 다시 설정해주세요.";

      Spannable centeredText = new SpannableString(message);
      // Centre alignment is applied across the message so every line of the multi-line toast is
      // centred.
      centeredText.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
          message.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      Toast.makeText(getApplicationContext(), centeredText, Toast.LENGTH_LONG).show();

    } else {
      AppState.pushEnabled = false;
      ConfigStore.getInstance().setFlag("uPUSH_FLAG", false);

      String message;
      message = "맞춤 혜택/광고성 정보 PUSH 받기 거부\n\n";

      SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
      Date today = new Date();
      message += formatter.format(today);
      message += "\n\n";
      message += "맞춤 혜택/광고성 정보 PUSH 알림 받기\n를 거부하셨습니다. \n\n변경을 원하시면 메뉴 > 톱니바퀴 >\n환경설정에서 다시 설정해주세요.";

      Spannable centeredText = new SpannableString(message);
      centeredText.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
          message.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      Toast.makeText(getApplicationContext(), centeredText, Toast.LENGTH_LONG).show();
    }

    ((MainActivity) MainActivity.appContext).syncUserId();
    AceTracker.getInstance().trackAction(this, "USER_PUSH_SETTING : " + isChecked);
  }

  public void checkUpdate() {
    AlertDialog.Builder dlg;

    // A blank current or latest version is reported as up to date, the same as matching versions.
    if (TextUtil.isBlank(AppState.currentAppVersion) || TextUtil.isBlank(AppState.latestAppVersion)) {
      dlg = new AlertDialog.Builder(appContext);
      dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });

      dlg.setTitle("업데이트 알림");
      dlg.setMessage("최신버전이 설치되어있습니다.");
      dlg.show();
    } else {
      // Versions are compared as whole strings, ignoring case; e.g. "1.2.0" against "1.3.0"
      // differs and takes the update branch.
      if (AppState.currentAppVersion.equalsIgnoreCase(AppState.latestAppVersion)) {
        dlg = new AlertDialog.Builder(appContext);
        dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

        dlg.setTitle("업데이트 알림");
        dlg.setMessage("최신버전이 설치되어있습니다.");
        dlg.show();
      } else {
        // This dialog cannot be cancelled by back or by touching outside it; only its confirm
        // button leads on, to goToStore.
        dlg = new AlertDialog.Builder(appContext);
        dlg.setTitle("업데이트 알림");
        dlg.setMessage("앱을 종료하고 최신버전으로 업데이트하시겠습니까?")
            .setCancelable(false)
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {
                goToStore();
              }
            }).setNegativeButton("취소", new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

        AlertDialog alert = dlg.create();
        alert.show();
      }
    }
  }

  /**
   * Opens the store listing through a market: URI, then shuts the app down: it clears
   * AppFlags.active, finishes this activity, has MainApplication finish its tracked activities and
   * kills the process. The store intent is started before the teardown so it is issued before the
   * process ends.
   */
  public void goToStore() {
    //마켓으로 이동하는 함수
    String url = "market://details?id=com.quasara.maeiliA";
    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

    startActivity(intent);
    AppFlags.active = false;

    finish();
    MainApplication.resetRunning();
    MainApplication.popActivity(this);
    MainApplication.finishActivities();
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /*
   * 설정 화면 이벤트(닫기버튼 또는 취소 버튼시)
   */
  View.OnClickListener closeClickListener = new View.OnClickListener() {

    // The close layout and the close button both run the same check, so a tap anywhere in the
    // close area behaves like the back key.
    public void onClick(View v) {

      switch (v.getId()) {
        case R.id.setting_close_layout:
          confirmSettingsReset();
          break;
        case R.id.setting_close:
          confirmSettingsReset();
          break;
      }
    }
  };

  /*
   * 수유 및 방해금지 설정시 시간 설정을 확인
   */
  public void confirmSettingsReset() {

    // Disturb mode is checked first: it is rejected when enabled with a blank start or end time,
    // or with both times "00". On confirm, the mode is disabled, the page is updated and this
    // method runs again, so the breastfeeding check follows; cancel leaves the user on the screen.
    // Only when neither check trips does clearDisabledSettings close the activity.
    if (AppState.disturbEnabled && (TextUtil.isBlank(AppState.disturbStartTime) || TextUtil.isBlank(AppState.disturbEndTime)
        || (AppState.disturbStartTime.equals("00") && AppState.disturbEndTime.equals("00")))) {
      AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
      dlg.setTitle("설정알림");
      dlg.setMessage("방해금지모드가 활성화되면 00시~00시는 설정할 수 없습니다.\n방해금지모드를 비활성화하시겠습니까?")
          .setCancelable(false).setPositiveButton("확인",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  AppState.disturbLoopEnabled = false;
                  ConfigStore.getInstance().setFlag("uDISTURB_LOOP", false);
                  // Times become null here rather than "00". syncUserDataToWeb sends them as empty
                  // strings, and clearDisabledSettings later replaces them with "00" because the
                  // mode is now off.
                  AppState.disturbStartTime = null;
                  ConfigStore.getInstance().setText("uDISTURB_START_TIME", null);
                  AppState.disturbEndTime = null;
                  ConfigStore.getInstance().setText("uDISTURB_END_TIME", null);
                  AppState.disturbEnabled = false;
                  ConfigStore.getInstance().setFlag("uDISTURB_FLAG", false);
                  syncUserDataToWeb();

                  confirmSettingsReset();
                }
              }).setNegativeButton("취소",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
      AlertDialog alert = dlg.create();
      alert.show();
    } else {
      // This check calls equals on breastfeedingHour and breastfeedingMinute directly, so both
      // must be non-null whenever the flag is on.
      if (AppState.breastfeedingEnabled && AppState.breastfeedingHour.equals("00")
          && AppState.breastfeedingMinute.equals("00")) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
        dlg.setTitle("설정알림");
        dlg.setMessage("수유 알림이 활성화되면 00시간 , 00분은 설정할 수 없습니다.\n"
            + "수유알림을 비활성화하시겠습니까?").setCancelable(false).setPositiveButton("확인",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                AppState.breastfeedingHour = "00";
                ConfigStore.getInstance().setText("uBREASTFEEDING_HOUR_TIME", "00");
                AppState.breastfeedingMinute = "00";
                ConfigStore.getInstance().setText("uBREASTFEEDING_MINUTE_TIME", "00");
                AppState.breastfeedingEnabled = false;
                ConfigStore.getInstance().setFlag("uBREASTFEEDING_FLAG", false);
                syncUserDataToWeb();
                // With breastfeeding now off and disturb already passing, the rerun reaches
                // clearDisabledSettings and closes the screen.
                confirmSettingsReset();
              }
            }).setNegativeButton("취소",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
        AlertDialog alert = dlg.create();
        alert.show();
      } else {
        clearDisabledSettings();
      }
    }
  }

  /**
   * Must run after setContentView, because it looks up the close controls, the loading overlay and
   * the WebView in the inflated layout.
   */
  public void initWebView() {

    closeLayout = (FrameLayout) findViewById(R.id.setting_close_layout);
    closeLayout.setOnClickListener(closeClickListener);

    closeButton = (ImageButton) findViewById(R.id.setting_close);
    closeButton.setOnClickListener(closeClickListener);

    loadingLayout = (RelativeLayout) findViewById(R.id.loading_bar);
    loadingImage = (ImageView) findViewById(R.id.loading);
    // The loading image's drawable must be an AnimationDrawable or this cast fails; the animation
    // keeps running until hideLoadingAfterDelay stops it.
    loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
    loadingAnimation.start();

    webView = (WebView) findViewById(R.id.setting_webView);
    WebSettings webSettings = webView.getSettings();
    webSettings.setBuiltInZoomControls(false);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSavePassword(true);
    webSettings.setSaveFormData(true);
    // JavaScript is needed for the page and for syncUserDataToWeb, which delivers its data through
    // a javascript: URL.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setSupportMultipleWindows(false);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    // 경도,위도 정보를 위한 사용설정
    webSettings.setGeolocationEnabled(true);
    webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
    webSettings.setDomStorageEnabled(true);

    // The bridge is exposed to the page's scripts under the name settingBridge.
    WebBridge jsInterface = new WebBridge(this);
    webView.addJavascriptInterface(jsInterface, "settingBridge");

    // 셋팅 화면 로딩
    webView.loadUrl("file:///android_asset/www/setting_app.html");

    // Links that isAssetUrl accepts stay in this WebView. Any other URL goes to the system as an
    // ACTION_VIEW intent, and a missing handler is only logged, leaving the page as it was. Both
    // paths return true, so the WebView never loads a non-asset link itself.
    webView.setWebViewClient(new WebViewClient() {
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isAssetUrl(url)) {
          view.loadUrl(url);
          return true;
        }
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
        return true;
      }

      public void onPageStarted(WebView view, String url, Bitmap favicon) {
      }

      // Every finished load sends the current settings, so any asset page loaded in this WebView
      // receives the stored values.
      public void onPageFinished(WebView view, String url) {
        syncUserDataToWeb();
      }
    });

  }

  private static boolean isAssetUrl(String url) {
    if (url == null) {
      return false;
    }
    Uri uri = Uri.parse(url);
    String path = uri.getPath();
    return "file".equalsIgnoreCase(uri.getScheme())
        && TextUtil.isBlank(uri.getAuthority())
        && path != null
        && path.startsWith("/android_asset/")
        && !path.contains("..");
  }

  /**
   * Hides the overlay 1500 ms after the call, whatever the page's progress. The handler binds to
   * the calling thread's looper, so this must be called on a thread that has one.
   */
  public void hideLoadingAfterDelay() {
    Handler handler = new Handler() {
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        loadingLayout.setVisibility(View.GONE);

        if (loadingAnimation.isRunning()) {
          loadingAnimation.stop();
        }
      }
    };
    handler.sendEmptyMessageDelayed(0, 1500);
  }

  // 수유 알람 설정
  public void scheduleBreastfeedingAlarm() {
    // 시간과 분이 모두 00이면 알람 취소
    if (AppState.breastfeedingEnabled) {
      if (AppState.breastfeedingHour.equals("00") && AppState.breastfeedingMinute.equals("00")) {  //off
        AlarmScheduler.getInstance().cancelRepeating(appContext);
      } else {// on
        AlarmScheduler.getInstance().scheduleRepeating(appContext, AppState.breastfeedingHour, AppState.breastfeedingMinute);
        AceTracker.getInstance().trackAction(this, "USER_BREASTFEEDING_SETTING : " + true);
      }
    }
  }

  /**
   * 현재 설정 값을 JSON으로 만들어 웹 화면에 전달
   */
  public void syncUserDataToWeb() {

    JSONObject callback = new JSONObject();
    try {

      if (TextUtil.isBlank(AppState.userId)) {
        callback.put("uUSER_ID", "");
      } else {
        callback.put("uUSER_ID", AppState.userId);
      }


      if (TextUtil.isBlank(AppState.userPassword)) {
        callback.put("uUSER_PASS", "");
      } else {
        callback.put("uUSER_PASS", AppState.userPassword);
      }

      if (TextUtil.isBlank(AppState.custId)) {
        callback.put("uCUST_ID", "");
      } else {
        callback.put("uCUST_ID", AppState.custId);
      }

      callback.put("uAUTO_LOGIN_FLAG", AppState.autoLoginEnabled);

      callback.put("uPUSH_FLAG", AppState.pushEnabled);

      callback.put("uDISTURB_FLAG", AppState.disturbEnabled);

      if (TextUtil.isBlank(AppState.disturbStartTime)) {
        callback.put("uDISTURB_START_TIME", "");
      } else {
        callback.put("uDISTURB_START_TIME", AppState.disturbStartTime);
      }

      if (TextUtil.isBlank(AppState.disturbEndTime)) {
        callback.put("uDISTURB_END_TIME", "");
      } else {
        callback.put("uDISTURB_END_TIME", AppState.disturbEndTime);
      }

      callback.put("uDISTURB_LOOP", AppState.disturbLoopEnabled);

      callback.put("uBREASTFEEDING_FLAG", AppState.breastfeedingEnabled);

      if (TextUtil.isBlank(AppState.breastfeedingHour)) {
        callback.put("uBREASTFEEDING_HOUR_TIME", "");
      } else {
        callback.put("uBREASTFEEDING_HOUR_TIME", AppState.breastfeedingHour);
      }

      if (TextUtil.isBlank(AppState.breastfeedingMinute)) {
        callback.put("uBREASTFEEDING_MINUTE_TIME", "");
      } else {
        callback.put("uBREASTFEEDING_MINUTE_TIME", AppState.breastfeedingMinute);
      }

      callback.put("uDEVICE_VERSION", AppState.currentAppVersion);

      callback.put("uSTORE_VERSION", AppState.latestAppVersion);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    // 자바스크립트 문자열 안에 넣기 위해 역슬래시와 작은따옴표를 이스케이프
    String userData = callback.toString().replace("\\", "\\\\").replace("'", "\\'");
    // The escaped text goes inside single quotes, so userDataSet receives the JSON as one string;
    // e.g. a value containing it's arrives as it\'s in the URL.
    webView.loadUrl("javascript:userDataSet('" + userData + "')");

  }

  /*
   * 설정 종료 처리 프로세스
   * - 비활성화된 수유 알림 및 방해금지 시간 값을 초기화하고 화면을 닫음
   */
  public void clearDisabledSettings() {

    // Only disabled modes are reset. Each one's times become "00", even where confirmSettingsReset
    // had left them null.
    if (!AppState.breastfeedingEnabled) {
      AppState.breastfeedingHour = "00";
      ConfigStore.getInstance().setText("uBREASTFEEDING_HOUR_TIME", "00");
      AppState.breastfeedingMinute = "00";
      ConfigStore.getInstance().setText("uBREASTFEEDING_MINUTE_TIME", "00");
    }

    if (!AppState.disturbEnabled) {
      AppState.disturbLoopEnabled = false;
      ConfigStore.getInstance().setFlag("uDISTURB_LOOP", false);
      AppState.disturbStartTime = "00";
      ConfigStore.getInstance().setText("uDISTURB_START_TIME", "00");
      AppState.disturbEndTime = "00";
      ConfigStore.getInstance().setText("uDISTURB_END_TIME", "00");
    }

    finish();
    // Applied right after finish, so the custom exit animation replaces the default transition.
    overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
  }

  /**
   * 백버튼 이벤트 핸들러
   */

  @Override
  public void onBackPressed() {
    // Back does not close the screen directly; it goes through the same checks as the close
    // controls.
    confirmSettingsReset();

  }

  /*
  * 해당 액티비티 CREATE시
  */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, or requesting the window feature fails.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_setting);

    AceTracker.getInstance().trackPage(this, "SettingActivity");

    initWebView();

    // Assigned last, after initWebView; dialogs that use it are only shown on later user actions.
    appContext = this;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
