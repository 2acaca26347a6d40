/*
 * Defines the hook the host app implements to inspect a push message's extras and stop it before
 * display.
 */
package com.tms.sdk.push;

import android.content.Context;
import android.os.Bundle;

/**
 * Set with PushSettings.setNotificationInterceptorReceiver. The class needs a public no-arg
 * constructor and must be declared as a receiver in the manifest. Returning true drops the
 * message before any notification is made.
 */
public interface NotificationInterceptor {
    /**
     * Gets the message extras bundle; returning false lets the notification go ahead.
     */
    boolean isIntercepted(Context context, Bundle extras);
}
