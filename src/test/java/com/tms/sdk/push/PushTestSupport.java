package com.tms.sdk.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import server.PushApiServer;

/** Sends push messages to PushReceiver the way the push host does, and serves their images. */
public final class PushTestSupport {
    public static final String MSG_EXTRA = "org.mosquitto.android.mqtt.MSG";
    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.nanoTime() % 1_000_000) * 100);
    private static PushApiServer images;

    private PushTestSupport() {
    }

    /** A valid message (msgId, title, text, type) with a fresh id. */
    public static JSONObject message() throws Exception {
        return new JSONObject()
                .put("i", String.valueOf(NEXT_ID.incrementAndGet()))
                .put("notiTitle", "Feeding time")
                .put("notiMsg", "Baby's next feed is due")
                .put("msgType", "T")
                .put("payload", "{\"l\":\"https://example.test/feed\"}");
    }

    public static void send(Context context, JSONObject json) {
        Intent intent = new Intent(context, PushReceiver.class)
                .setAction("org.mosquitto.android.mqtt.MSGRECVD")
                .putExtra(MSG_EXTRA, json.toString());
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs the main looper (Volley delivers there) until the condition holds, up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // ImageLoader batches for 100 ms
            Thread.sleep(10);
        }
    }

    /** URL of a picture, served by the push stand-in. */
    public static synchronized String imageUrl(String name) throws Exception {
        if (images == null) {
            images = new PushApiServer(0);
            images.start();
        }
        return images.url() + "images/" + name + ".png";
    }
}
