/*
 * Gives page script a small native API for tracking. It reports that the page runs inside the app,
 * returns the tracker's app id, builds a tracking query string for a page name and forwards script
 * log messages to AceTracker.
 */
package hybrid;

import ace.tracking.AceTracker;

import android.content.Context;
import android.webkit.JavascriptInterface;

import R.Tracker;

public class HybridAppBridge {

    private Context context;

    public HybridAppBridge( Context context ) {
        this.context = context;
    }

    @JavascriptInterface
    public boolean isHybridApp() {
        return true;
    }

    @JavascriptInterface
    public String appid() {
        return AceTracker.getInstance().getAppId();
    }

    @JavascriptInterface
    public String getLog(String pageName ) {
        Tracker tracker = new Tracker.TrackerBuilder(context)
                .setPageName(pageName)
                .build() ;

        String url = tracker.toQueryString() ;
        // replace removes every "?", not only the leading one. For example, "?a=1&b=2" becomes
        // "a=1&b=2".
        url = url.replace("?", "") ;

        return url;
    }

    @JavascriptInterface
    public void sendNativeLog(String data ) {
        // A null message is dropped instead of being forwarded.
        if ( data != null ) {
            AceTracker.getInstance().onWebMessage( data );
        }
    }
}
