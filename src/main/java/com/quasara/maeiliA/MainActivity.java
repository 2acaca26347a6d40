package com.quasara.maeiliA;

import ace.tracking.AceTracker;

import api2.LogoutRequest;
import api2.SetConfigRequest;

import app.core.AppState;
import app.core.AppWebView;
import app.core.ConfigStore;
import app.core.DeviceInfo;
import app.core.TextUtil;
import app.core.WebAppBridge;
import app.state.AppFlags;

import com.tms.sdk.api.request.LoginRequest;

import hybrid.HybridAppBridge;

import popup.PushSettings;
import result.ApiResult;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The web app shell. It loads the home page, or the link of a push message or a deep link, and
 * serves the page's bridges. The splash screen covers it while the first page loads.
 */
public class MainActivity extends Activity {

  /** The live MainActivity; the web bridge and the settings screen reach it here. */
  public static Context appContext;

  private AppWebView webView;
  private RelativeLayout loadingLayout;
  private AnimationDrawable loadingAnimation;

  /** Read by the splash screen from a worker thread, so it is cached here and not asked of the WebView. */
  private volatile int webProgress = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_main);

    appContext = this;
    // The splash screen casts this to MainActivity, so it is set before the splash starts. This
    // activity is kept out of MainApplication's list, which the splash finishes when it closes.
    DeviceInfo.getInstance().setActivity(this);

    loadingLayout = (RelativeLayout) findViewById(R.id.loading_bar);
    loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.loading)).getDrawable();

    initWebView();

    // The splash screen calls loadWebPage and shows the progress until the page is loaded.
    startActivity(new Intent(this, SplashActivity.class));
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    // A push link or a deep link opens in the page already shown; a plain launch keeps the page.
    if (intent.getStringExtra("pushLink") != null || intent.getStringExtra("schemeurl") != null) {
      loadWebPage();
    }
  }

  private void initWebView() {
    webView = (AppWebView) findViewById(R.id.main_webView);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);

    webView.addJavascriptInterface(new WebAppBridge(webView), getString(R.string.js_app_bridge));
    webView.addJavascriptInterface(new HybridAppBridge(this), getString(R.string.js_hybrid_bridge));

    webView.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged(WebView view, int newProgress) {
        webProgress = newProgress;
      }
    });
    webView.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url) {
        AceTracker.getInstance().sendWebViewLog(view);
      }
    });
  }

  /** Loads the push link or the deep link of the intent, else the home page. */
  public void loadWebPage() {
    String url = getIntent().getStringExtra("pushLink");
    if (TextUtil.isBlank(url)) {
      url = getIntent().getStringExtra("schemeurl");
    }
    if (TextUtil.isBlank(url)) {
      url = getString(R.string.home_url);
    }
    webProgress = 0;
    webView.loadUrl(url);
  }

  public int getWebProgress() {
    return webProgress;
  }

  public void showLoading() {
    loadingLayout.setVisibility(View.VISIBLE);
    loadingAnimation.start();
  }

  public void hideLoading() {
    loadingLayout.setVisibility(View.GONE);
    if (loadingAnimation.isRunning()) {
      loadingAnimation.stop();
    }
  }

  /**
   * Stores the login. The third value is the customer id, which is also logged in with the push
   * server. The page passes its auto-login choice as both flags.
   */
  public void onLogin(String userId, String password, String custId, boolean autoLogin, boolean autoLoginAgain) {
    ConfigStore.getInstance().setText("uUSER_ID", userId);
    ConfigStore.getInstance().setText("uUSER_PASS", password);
    ConfigStore.getInstance().setText("uCUST_ID", custId);
    AppState.userId = userId;
    AppState.userPassword = password;
    AppState.custId = custId;

    AppState.autoLoginEnabled = autoLogin;
    ConfigStore.getInstance().setFlag("uAUTO_LOGIN_FLAG", autoLogin);
    // After the first login, launches keep the user's push choice instead of turning it on.
    ConfigStore.getInstance().setFlag("uFRIST_LOGIN_FLAG", true);

    PushSettings.setCustId(this, custId);
    new LoginRequest(this).login(custId, null, new LoginRequest.LoginCallback() {
      public void onLoginResult(ApiResult result, String notiFlag, String mktFlag) {
        Log.d("onLogin", "login.m success=" + result.isSuccess() + " notiFlag=" + notiFlag + " mktFlag=" + mktFlag);
      }
    });
  }

  public void onLogout() {
    ConfigStore.getInstance().setText("uUSER_ID", null);
    ConfigStore.getInstance().setText("uUSER_PASS", null);
    ConfigStore.getInstance().setText("uCUST_ID", null);
    AppState.userId = null;
    AppState.userPassword = null;
    AppState.custId = null;

    new LogoutRequest(this).logout(null);
  }

  /** Sends the push consent (AppState.pushEnabled) to the push server. */
  public void syncUserId() {
    String flag = AppState.pushEnabled ? "Y" : "N";
    new SetConfigRequest(this).setConfig(flag, flag, null);
  }

  public void openExternalUrl(String url) {
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void openSettings() {
    startActivity(new Intent(this, SettingActivity.class));
  }

  /** Closes the shell and leaves the process running. */
  public void finishActivity() {
    finish();
  }

  /** Exits the app, as the splash screen's double Back does. */
  public void killApp() {
    AppFlags.active = false;

    finish();
    MainApplication.resetRunning();
    MainApplication.popActivity(this);
    MainApplication.finishActivities();
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
