package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The main activity's web view; layouts inflate it. */
public class AppWebView extends WebView {

    public AppWebView(Context context) {
        super(context);
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
