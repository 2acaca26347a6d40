/*
 * Activity that shows a push message as a popup over a transparent window. onCreate applies the
 * window setup chosen in PushSettings (open animation, blur, optional lock-screen flags), binds
 * every view, builds a PushMessage from the intent extras and hands it to populateDialog.
 * populateDialog styles the texts, buttons, backdrop and corners from PushSettings and then picks
 * the body: a banner image fetched with Volley, HTML or a URL in the WebView, or title and text
 * alone. The buttons broadcast the original extras to a receiver class named in PushSettings and
 * close the popup. A new intent replaces the popup with a fresh one, and the WebView follows the
 * activity's pause, resume and destroy.
 */
package com.tms.sdk;

import ui.AnimIds;
import push.CornerDrawables;
import ui.LayoutIds;
import push.ViewIds;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageLoader;

import image.BitmapCache;

import api.ApiClient;
import api.RequestQueueHolder;

import popup.Logger;
import popup.NotificationBuilder;
import popup.PushSettings;

import message.PushMessage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tms.sdk.view.RoundedImageView;
import com.tms.sdk.view.RoundedLinearLayout;

import java.lang.reflect.InvocationTargetException;

public class DefaultDialog extends AppCompatActivity {
    private ProgressBar progressBar;
    private WebView webView;
    private Button leftButton, rightButton;
    private TextView titleview, textview;
    private RoundedLinearLayout popupLayout;
    private LinearLayout popupWrapper;
    private RoundedImageView bannerView;
    private RelativeLayout webContainer;
    private RelativeLayout mainLayout;

    /**
     * Drops the exact text ", target-densitydpi=device-dpi" from the content; "width=device-width,
     * target-densitydpi=device-dpi" becomes "width=device-width", while other target-densitydpi
     * values stay as they are.
     */
    private String removeByDensityDpi(String headerString) {
        return headerString.indexOf("target-densitydpi") != -1
                ? headerString.replace(", target-densitydpi=device-dpi", "")
                : headerString;
    }

    /**
     * Needs every view bound by onCreate. The steps run in this order: text styles, buttons,
     * outside-tap handling, dimming, shadow, texts, background, corner style, then the body. An
     * unknown corner style returns before the body is chosen, leaving those views as the layout
     * declares them.
     */
    private void populateDialog(PushMessage message) {
        titleview.setTextSize(PushSettings.getTitleTextSize(getApplicationContext()));
        titleview.setTextColor(PushSettings.getTitleTextColor(getApplicationContext()));
        textview.setTextSize(PushSettings.getContentTextSize(getApplicationContext()));
        textview.setTextColor(PushSettings.getContentTextColor(getApplicationContext()));
        // TextUtils.isEmpty also treats null as empty, so an unset label hides the button.
        if (TextUtils.isEmpty(PushSettings.getLeftButtonText(getApplicationContext()))) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(PushSettings.getLeftButtonText(getApplicationContext()));
            leftButton.setTextColor(PushSettings.getLeftButtonTextColor(getApplicationContext()));
            // MULTIPLY tints the button's existing background drawable rather than replacing it.
            leftButton.getBackground().setColorFilter(PushSettings.getLeftButtonBackgroundColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String action = PushSettings.getLeftButtonClickListenerAction(DefaultDialog.this.getApplicationContext());
                    String receiverName = PushSettings.getLeftButtonClickListenerReceiver(DefaultDialog.this.getApplicationContext());
                    // With no receiver configured, the left button just closes; an unknown class
                    // name is logged and the popup still closes.
                    if (!TextUtils.isEmpty(receiverName)) {
                        try {
                            Class<?> receiverClass = Class.forName(receiverName);
                            Intent intent = new Intent(DefaultDialog.this.getApplicationContext(), receiverClass)
                                    .putExtras(DefaultDialog.this.getIntent().getExtras());
                            intent.setAction(action);
                            DefaultDialog.this.sendBroadcast(intent);
                        } catch (ClassNotFoundException e) {
                            Logger.debug("DefaultDialg left button click listener is not set or cannot found (" + receiverName + ")");
                        }
                    }
                    DefaultDialog.this.finish();
                }
            });
        }
        if (TextUtils.isEmpty(PushSettings.getRightButtonText(getApplicationContext()))) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(PushSettings.getRightButtonText(getApplicationContext()));
            rightButton.setTextColor(PushSettings.getRightButtonTextColor(getApplicationContext()));
            rightButton.getBackground().setColorFilter(PushSettings.getRightButtonBackgroundColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the extras to the right-button receiver with the right-button action
                    // from PushSettings; an unknown class name is only logged before the popup
                    // finishes.
                    String action = PushSettings.getRightButtonClickListenerAction(DefaultDialog.this.getApplicationContext());
                    String receiverName = PushSettings.getRightButtonClickListenerReceiver(DefaultDialog.this.getApplicationContext());
                    try {
                        Class<?> receiverClass = Class.forName(receiverName);
                        Intent intent = new Intent(DefaultDialog.this.getApplicationContext(), receiverClass)
                                .putExtras(DefaultDialog.this.getIntent().getExtras());
                        intent.setAction(action);
                        DefaultDialog.this.sendBroadcast(intent);
                    } catch (ClassNotFoundException e) {
                        Logger.debug("DefaultDialg right button click listener is not set or cannot found (" + receiverName + ")");
                    }
                    DefaultDialog.this.finish();
                }
            });
        }
        if (PushSettings.isCancellable(getApplicationContext())) {
            // In cancellable mode, a tap on the area around the popup finishes the activity.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DefaultDialog.this.finish();
                }
            });
            // swallows clicks so that touches inside the popup do not close it
            popupWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });
        } else {
            // Not cancellable: taps outside the popup do nothing.
            mainLayout.setOnClickListener(null);
        }
        if (!PushSettings.isDimOnOutside(getApplicationContext())) {
            // Without dimming, the window's dim flag is cleared; with it, mainLayout instead gets
            // a translucent colour as the backdrop.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            mainLayout.setBackgroundColor(Color.parseColor("#20000000"));
        }
        if (PushSettings.isShadowEnabled(getApplicationContext())) {
            // Raising the wrapper on the Z axis makes it cast a shadow.
            popupWrapper.setTranslationZ(16.0F);
        }
        titleview.setText(NotificationBuilder.getInstance().toCharSequence(message.title));
        textview.setText(NotificationBuilder.getInstance().toCharSequence(message.message));
        popupLayout.setBackgroundColor(PushSettings.getBackgroundColor(getApplicationContext()));
        // Style 1 gives square corners everywhere; style 2 uses the rounded background with a
        // radius of 16 on the popup and on the first two banner radii.
        if (1 == PushSettings.getCornerStyle(getApplicationContext())) {
            popupWrapper.setBackgroundResource(CornerDrawables.squareBackground);
            popupLayout.setRadius(getApplicationContext(), 0.0F);
            bannerView.setRadii(0.0F, 0.0F, 0.0F, 0.0F);
        } else {
            if (2 != PushSettings.getCornerStyle(getApplicationContext())) {
                Logger.warn("unKnown CornerStyle..");
                return;
            }
            popupWrapper.setBackgroundResource(CornerDrawables.roundedBackground);
            popupLayout.setRadius(getApplicationContext(), 16.0F);
            bannerView.setRadii(16.0F, 16.0F, 0.0F, 0.0F);
        }
        // "H" is HTML content, "L" is a link; anything else shows the image
        if (!"H".equals(message.type) && !"L".equals(message.type)) {
            // Image path: the progress bar stays visible until the banner image arrives or fails.
            webContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(message.imageUrl)) {
                bannerView.setVisibility(View.VISIBLE);
                RequestQueue requestQueue = RequestQueueHolder.getInstance().getRequestQueue();
                // Clearing the shared queue's cache makes the banner be fetched again instead of
                // reused from an earlier popup.
                requestQueue.getCache().clear();
                new ImageLoader(requestQueue, new BitmapCache()).get(message.imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        // Volley's ImageLoader first answers at once with an empty container when
                        // the image is not cached; returning here keeps the spinner until the call
                        // that carries the bitmap.
                        if (container == null || container.getBitmap() == null) {
                            return;
                        }
                        DefaultDialog.this.bannerView.setImageBitmap(container.getBitmap());
                        DefaultDialog.this.bannerView.setVisibility(View.VISIBLE);
                        DefaultDialog.this.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("onErrorResponse:" + ApiClient.getInstance(DefaultDialog.this.getApplicationContext()).describeVolleyError(error));
                        // On failure only the spinner is hidden; the banner area stays visible
                        // without an image.
                        DefaultDialog.this.progressBar.setVisibility(View.GONE);
                    }
                });
                return;
            }
            // No image URL: the whole media area is hidden, and only the title, text and buttons
            // show.
            bannerView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            webContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(message.content)) {
            // HTML or link with content: the banner is hidden and the WebView shows the page.
            bannerView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Clearing cache, history and form data keeps state from an earlier popup out of this
            // one.
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearView();
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Wide viewport together with overview mode zooms the page out so its full width fits
            // the popup.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Safe Browsing settings exist only from API 26, hence the version check.
                webView.getSettings().setSafeBrowsingEnabled(true);
            }
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    DefaultDialog.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DefaultDialog.this.progressBar.setVisibility(View.GONE);
                            DefaultDialog.this.webView.setVisibility(View.VISIBLE);
                        }
                    });
                    // flush writes the cookies collected so far to persistent storage.
                    CookieManager.getInstance().flush();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Logger.debug("webView onReceivedError()");
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                    super.onReceivedHttpError(view, request, response);
                    Logger.debug("webView onReceivedHttpError()");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.debug("webview shouldOverrideUrlLoading() url : " + url);
                    // Returning true keeps the WebView from following any navigation; the
                    // requested URL is only logged.
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // The spinner is hidden either here at full progress or in onPageFinished,
                    // whichever comes first; running it twice has no further effect.
                    if (progress >= 100) {
                        DefaultDialog.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DefaultDialog.this.progressBar.setVisibility(View.GONE);
                                DefaultDialog.this.webView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            if ("L".equals(message.type) && message.content.startsWith("http")) {
                titleview.setVisibility(View.GONE);
                textview.setVisibility(View.GONE);
                webView.loadUrl(message.content);
                return;
            }
            titleview.setVisibility(View.GONE);
            textview.setVisibility(View.GONE);
            String html = removeByDensityDpi(message.content);
            // The fixed base URL gives relative references in the HTML something to resolve
            // against.
            webView.loadDataWithBaseURL("tms://pms.humuson.com/", html, "text/html", "utf-8", null);
            return;
        }
        // HTML or link type with empty content: the media area is hidden, and the title and text
        // stay.
        bannerView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        webContainer.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        if (PushSettings.hasTransition(getApplicationContext())) {
            // Calling overridePendingTransition right after finish swaps the default exit
            // animation for the configured one.
            overridePendingTransition(AnimIds.hold, AnimIds.closeExit);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the screen behind show around the popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (PushSettings.hasTransition(getApplicationContext())) {
            overridePendingTransition(AnimIds.openEnter, AnimIds.hold);
        }
        // Both the framework and the AppCompat action bar are hidden, whichever one the theme
        // provides.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // Lock-screen mode lets the popup appear over the keyguard and keeps the screen on while
        // it shows.
        if (PushSettings.isShowOnLockScreen(getApplicationContext())) {
            // dismiss keyguard, show when locked, keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(LayoutIds.dialog);
        mainLayout = (RelativeLayout) findViewById(ViewIds.mainLayout);
        popupWrapper = (LinearLayout) findViewById(ViewIds.popupWrapper);
        popupLayout = (RoundedLinearLayout) findViewById(ViewIds.popupLayout);
        webContainer = (RelativeLayout) findViewById(ViewIds.webContainer);
        titleview = (TextView) findViewById(ViewIds.titleView);
        textview = (TextView) findViewById(ViewIds.textView);
        leftButton = (Button) findViewById(ViewIds.leftButton);
        rightButton = (Button) findViewById(ViewIds.rightButton);
        webView = (WebView) findViewById(ViewIds.webView);
        bannerView = (RoundedImageView) findViewById(ViewIds.bannerView);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        // populateDialog runs only after all the findViewById calls, because it touches every
        // bound view.
        populateDialog(new PushMessage(getIntent().getExtras()));
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is cleared and destroyed after super.onDestroy and the field is set to null,
        // so nothing may use webView after this point.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearView();
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rather than updating in place, the current popup finishes and a new DefaultDialog starts
        // with the new intent's extras, so a second push replaces the first.
        finish();
        Intent newIntent = new Intent(getApplicationContext(), DefaultDialog.class);
        newIntent.putExtras(intent);
        startActivity(newIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers is process-wide: it pauses layout, parsing and JavaScript timers of every
        // WebView in the app, not only this one.
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // WebView.onResume is invoked through reflection; any reflective failure is printed,
            // and resumeTimers still runs, undoing the pauseTimers from onPause.
            WebView.class.getMethod("onResume", (Class<?>[]) null).invoke(webView, (Object[]) null);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        webView.resumeTimers();
    }
}
