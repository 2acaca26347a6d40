/*
 * Tests what PushReceiver does with incoming messages under Robolectric. It checks which
 * notification is posted and in which style, what is logged and which messages are dropped. It
 * also covers the do-not-disturb window, the launcher badge broadcasts, and rich pushes that go to
 * a foreground service. Messages come from PushTestSupport, and images are fetched from the URLs
 * that imageUrl returns. Picture styles therefore appear later, and the tests wait for them with
 * waitFor. post compares the notification list before and after a send, so notifications left by
 * earlier sends in the same test are not taken for the new one.
 */
package com.tms.sdk.push;

import static com.tms.sdk.push.PushTestSupport.imageUrl;
import static com.tms.sdk.push.PushTestSupport.message;
import static com.tms.sdk.push.PushTestSupport.notifications;
import static com.tms.sdk.push.PushTestSupport.send;
import static com.tms.sdk.push.PushTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.quasara.maeiliA.R;
import com.quasara.maeiliA.StartActivity;

import db.LogDatabase;
import push.DialogLayouts;
import push.PushManager;
import popup.Prefs;
import popup.SharedPrefs;
import richpush.RichAlertService;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Posts the message and returns the one notification it made (or null when none came). */
    private Notification post(JSONObject json, boolean waitForIt) throws Exception {
        // Taking the list first lets the filter return only what this send added. When waitForIt
        // is false nothing is awaited, so null only means that nothing was posted by the time send
        // returned.
        List<Notification> before = notifications(app);
        send(app, json);
        if (waitForIt) {
            waitFor(() -> notifications(app).size() > before.size());
        }
        return notifications(app).stream().filter(n -> !before.contains(n)).findFirst().orElse(null);
    }

    private static String template(Notification n) {
        // EXTRA_TEMPLATE holds the class name of the style set on the builder, such as
        // "android.app.Notification$BigTextStyle".
        return n.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void receivedMessageIsPostedAndLogged() throws Exception {
        JSONObject json = message();
        Notification n = post(json, true);

        assertEquals("Feeding time", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Baby's next feed is due", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A message with no image uses the text style, and its id is stored in the message log.
        assertEquals("android.app.Notification$BigTextStyle", template(n));
        assertTrue(LogDatabase.getInstance(app).existsMessage(json.getString("i")));
    }

    @Test
    public void styleFollowsCodeAndImage() throws Exception {
        String wide = imageUrl("wide");
        // notiImg alone gives BigPictureStyle, and adding style "C" to the same picture gives
        // MessagingStyle.
        assertEquals("android.app.Notification$BigPictureStyle", template(post(message().put("notiImg", wide), true)));
        assertEquals("android.app.Notification$MessagingStyle",
                template(post(message().put("style", "C").put("notiImg", wide), true)));
        // "C" with only a thumbnail has no picture to share: the text style is used
        assertEquals("android.app.Notification$BigTextStyle",
                template(post(message().put("style", "C").put("thumbnail", imageUrl("thumb")), true)));
        // Styles "F" and "Y" use custom layouts, so they are told apart by the contentView layout
        // id, not by the template.
        assertEquals(DialogLayouts.fullImageV31,
                post(message().put("style", "F").put("notiImg", wide), true).contentView.getLayoutId());
        assertEquals(DialogLayouts.youtubeV31,
                post(message().put("style", "Y").put("notiImg", wide), true).contentView.getLayoutId());
        // a style code without any image falls back to text
        assertEquals("android.app.Notification$BigTextStyle", template(post(message().put("style", "Y"), true)));
    }

    @Test
    public void messageKeepsItsPictureWhenAnotherArrivesMeanwhile() throws Exception {
        JSONObject first = message().put("notiImg", imageUrl("first")).put("thumbnail", imageUrl("first-thumb"));
        PushReceiver receiver = new PushReceiver();
        // The receiver is called directly rather than through a broadcast, so its hasImage field
        // can be read while the first message's images load.
        receiver.onReceive(app, new Intent(app, PushReceiver.class).setAction("org.mosquitto.android.mqtt.MSGRECVD")
                .putExtra(PushTestSupport.MSG_EXTRA, first.toString()));
        waitFor(() -> ReflectionHelpers.getField(receiver, "hasImage")); // its thumbnail is still loading
        int before = notifications(app).size();
        // The plain message appears first. The wait after it expects two new notifications in
        // total, one of which must still carry the first message's picture.
        assertNotNull(post(message(), true));
        waitFor(() -> notifications(app).size() > before + 1);
        assertTrue(notifications(app).stream().anyMatch(n -> n.extras.get(Notification.EXTRA_PICTURE) != null));
    }

    /** The background colour of the shown notification's content, 0 when it has none. */
    private static int background(View shown) {
        Drawable background = shown.findViewById(R.id.tms_content_layout).getBackground();
        // Any background that is not a plain ColorDrawable, or no background at all, is reported
        // as 0.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    @Test
    public void colorFlagTakesTheColoursFromThePicture() throws Exception {
        String picture = imageUrl("tint");
        int colour;
        try (InputStream in = new URL(picture).openStream()) {
            // The pixel at (0, 0) of the same image gives the colour the palette is expected to
            // pick.
            colour = BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
        // contentView.apply inflates the RemoteViews into a real View, so its background and text
        // colours can be read.
        View shown = post(message().put("style", "Y").put("notiImg", picture).put("colorFlag", "Y"), true).contentView.apply(app, null);
        int background = background(shown);
        // Palette counts 5 bits a channel
        assertTrue(Math.abs(Color.red(background) - Color.red(colour)) < 8 && Math.abs(Color.green(background) - Color.green(colour)) < 8
                && Math.abs(Color.blue(background) - Color.blue(colour)) < 8);
        TextView text = shown.findViewById(R.id.tms_content_text);
        // The text colour must reach a contrast ratio of at least 4.5 against the picked
        // background.
        assertTrue(ColorUtils.calculateContrast(text.getCurrentTextColor(), background) >= 4.5);

        assertEquals(0, background(post(message().put("style", "Y").put("notiImg", picture).put("colorFlag", "N"), true)
                .contentView.apply(app, null)));
    }

    @Test
    public void invalidDuplicateAndSwitchedOffMessagesAreDropped() throws Exception {
        JSONObject json = message();
        assertNotNull(post(json, true));
        // The same JSON sent again counts as a duplicate and posts nothing; an empty msgType is
        // rejected too.
        assertNull(post(json, false));
        assertNull(post(message().put("msgType", ""), false));

        // noti_flag "N" switches off posting for every message sent after it.
        SharedPrefs.putString(app, "noti_flag", "N");
        assertNull(post(message(), false));
    }

    private static String hhmm(int minuteOfDay) {
        // The second modulo brings negative minutes into range: for minute -30, -30 % 1440 is -30,
        // adding 1440 gives 1410, and 1410 % 1440 stays 1410, which formats as "2330".
        int m = ((minuteOfDay % 1440) + 1440) % 1440;
        return String.format(Locale.US, "%02d%02d", m / 60, m % 60);
    }

    @Test
    public void doNotDisturbWindowHoldsBackNotifications() throws Exception {
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        PushManager pushManager = PushManager.getInstance(app);

        // This window runs from 30 minutes ago to 30 minutes ahead, so it covers now, but it has
        // no effect until setDoNotDisturb(true).
        pushManager.setDoNotDisturbTime(hhmm(now - 30), hhmm(now + 30));
        assertNotNull("flag off: window ignored", post(message(), true));

        pushManager.setDoNotDisturb(true);
        assertNull(post(message(), false));
        // start after end: the window runs across midnight
        pushManager.setDoNotDisturbTime(hhmm(now + 30), hhmm(now + 20));
        assertNull(post(message(), false));
        // This window runs from 20 minutes ahead, across midnight, to 20 minutes ago, so it leaves
        // now outside and the message is posted.
        pushManager.setDoNotDisturbTime(hhmm(now + 20), hhmm(now - 20));
        assertNotNull(post(message(), true));
    }

    private List<Intent> badgeUpdates() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                .collect(Collectors.toList());
    }

    private void badge(int type, boolean extra) {
        // The intent is sent to PushReceiver with the badge type and extra, and the idle lets the
        // receiver run before the caller counts broadcasts.
        app.sendBroadcast(new Intent(app, PushReceiver.class).setAction("pushreceiver.badge.action")
                .putExtra("pushreceiver.badge.type", type).putExtra("pushreceiver.badge.extra", extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badgeCountIsBroadcastAndClearCancelsNotifications() throws Exception {
        SharedPrefs.putString(app, "launcher_badge_enabled", "Y");
        SharedPrefs.putString(app, "launcher_badge_auto_update_enabled", "Y");

        post(message(), true);
        // With auto-update on, posting a message broadcasts a badge update naming this package and
        // StartActivity.
        Intent update = badgeUpdates().get(0);
        assertEquals(app.getPackageName(), update.getStringExtra("badge_count_package_name"));
        assertEquals(StartActivity.class.getName(), update.getStringExtra("badge_count_class_name"));
        assertEquals(0, update.getIntExtra("badge_count", -1)); // launchers keep their own count from API 26

        // Types 5 and 3 each add one update broadcast. Type 4 with extra true adds one more and
        // also cancels every posted notification.
        badge(5, false);
        badge(3, false);
        assertEquals(3, badgeUpdates().size());

        badge(4, true);
        assertEquals(4, badgeUpdates().size());
        assertTrue(notifications(app).isEmpty());
    }

    @Test
    public void manyDeletionsWithinFiveSecondsClearTheBadge() {
        SharedPrefs.putString(app, "launcher_badge_enabled", "Y");
        SharedPrefs.putString(app, "launcher_badge_auto_update_enabled", "N");
        Prefs prefs = new Prefs(app);

        // With auto-update off, type 1 only counts calls inside the window: 42 calls leave
        // countInTime at 41 and broadcast nothing.
        for (int i = 0; i < 42; i++) {
            badge(1, false);
        }
        assertEquals("single deletions leave the count to auto-update", 0, badgeUpdates().size());
        assertEquals(41, prefs.getInt("pushreceiver.badge.update.countInTime"));

        badge(1, false); // more than 40 in the window: clear
        assertEquals(1, badgeUpdates().size());
        assertEquals(0, prefs.getInt("pushreceiver.badge.update.countInTime"));

        for (int i = 0; i < 41; i++) {
            badge(1, false);
        }
        // Moving the window start 6000 ms back puts it more than five seconds in the past, so the
        // next call resets the count and the number of updates stays at 1.
        prefs.putLong("pushreceiver.badge.type.time", System.currentTimeMillis() - 6000);
        badge(1, false); // the window has passed: counting starts again
        assertEquals(1, badgeUpdates().size());
        assertEquals(0, prefs.getInt("pushreceiver.badge.update.countInTime"));
    }

    @Test
    public void richPushRunsItsServiceInTheForeground() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE); // granted at install
        send(app, message().put("richPushType", "A"));
        // richPushType "A" starts RichAlertService with ACTION_START instead of posting, so no
        // notification exists yet.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RichAlertService.class.getName(), started.getComponent().getClassName());
        assertEquals("NotificationAnimatedService.ACTION_START", started.getAction());
        assertTrue(notifications(app).isEmpty());

        // Creating the service and delivering the start command has to put it in the foreground
        // with a notification titled as the message.
        RichAlertService service = Robolectric.buildService(RichAlertService.class, started).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        assertEquals(236, shadow.getLastForegroundNotificationId());
        assertEquals("Feeding time", shadow.getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification's channel must already be registered with
        // NotificationManager.
        assertNotNull(manager.getNotificationChannel(shadow.getLastForegroundNotification().getChannelId()));
    }
}
