/*
 * The alert and slide subclasses add nothing, so onStartCommand and showRichNotification carry the
 * whole flow: the extras arrive, the notification is posted at once, and an async image load may
 * then repost it. Both postings use the same notificationId, so the second startForeground updates
 * the existing notification instead of adding another. Every path of onStartCommand returns
 * START_NOT_STICKY, and onBind returns null so the service cannot be bound.
 */
package richpush;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import api.ApiClient;
import api.RequestQueueHolder;
import image.BitmapCache;
import popup.Logger;
import popup.NotificationBuilder;

/**
 * Common Service base shared by the alert and slide rich push services.
 * Started by PushReceiver with the push extras; it posts the rich notification in the
 * foreground under the extras' notificationId, first without the picture, then again once the
 * message's image (notiImg) has loaded. Stopped by NotificationClickActivity on click.
 */
public abstract class RichPushServiceBase
        extends Service
{
    @Override
    public IBinder onBind(final Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        final Bundle extras = intent == null ? null : intent.getExtras();
        // With no extras there is nothing to show, so only this start request is stopped.
        if (extras == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Posted first so the message appears without waiting for the network.
        showRichNotification(extras, null);

        final String imageUrl = extras.getString("notiImg");
        // Because the test is only contains("http"), both http and https addresses pass, and any
        // value without that text skips the image load.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains("http")) {
            // Volley's ImageLoader can call onResponse immediately with a null bitmap before the
            // network result arrives; the null check below skips that call, so only a loaded
            // bitmap reposts the notification.
            new ImageLoader(RequestQueueHolder.getInstance().getRequestQueue(), new BitmapCache()).get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate)
                {
                    if (response != null && response.getBitmap() != null) {
                        showRichNotification(extras, response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(final VolleyError error)
                {
                    // On failure the notification posted without the picture stays as it is.
                    Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeVolleyError(error));
                }
            });
        }
        return START_NOT_STICKY;
    }

    private void showRichNotification(final Bundle extras, final Bitmap image)
    {
        final Notification notification = NotificationBuilder.getInstance()
                .buildFullImageStyle(this, extras, image, true, extras.getBoolean("EXTRA_KEY_HAS_THUMBNAIL")).build();
        startForeground(extras.getInt("notificationId"), notification);
    }

    @Override
    public void onDestroy()
    {
        // Leaving the foreground also removes the notification, so a stopped service leaves
        // nothing in the notification tray.
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
