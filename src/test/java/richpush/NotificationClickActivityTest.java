package richpush;

import static com.tms.sdk.push.PushTestSupport.message;
import static com.tms.sdk.push.PushTestSupport.notifications;
import static com.tms.sdk.push.PushTestSupport.send;
import static com.tms.sdk.push.PushTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.quasara.maeiliA.MainActivity;
import com.quasara.maeiliA.NotificationClickResultActivity;
import com.tms.sdk.api.request.PushApiHarness;
import com.tms.sdk.push.PushReceiver;

import server.PushApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickActivityTest {
    private Application app;
    private PushApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushApiHarness().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The intent the notification's content PendingIntent would start. */
    private Intent clickOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void clickReportsTheReadAndOpensTheLink() throws Exception {
        JSONObject json = message();
        send(app, json);
        Intent click = clickOf(notifications(app).get(0));
        assertEquals(NotificationClickResultActivity.class.getName(), click.getComponent().getClassName());

        Robolectric.buildActivity(NotificationClickResultActivity.class, click).setup();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://example.test/feed", main.getStringExtra("pushLink"));

        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra("pushreceiver.badge.type", 0) == 2).findFirst().get();
        assertEquals(PushReceiver.class.getName(), badge.getComponent().getClassName());

        waitFor(() -> !server.received("readMsg.m").isEmpty());
        assertTrue(server.received("readMsg.m").get(0).contains(json.getString("i")));
    }

    @Test
    public void clickOnRichPushStopsItsService() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
        send(app, message().put("richPushType", "S"));
        Intent started = shadowOf(app).getNextStartedService();
        RichSlideService service = Robolectric.buildService(RichSlideService.class, started).create().startCommand(0, 1).get();
        assertEquals(235, shadowOf(service).getLastForegroundNotificationId());

        Robolectric.buildActivity(NotificationClickResultActivity.class,
                clickOf(shadowOf(service).getLastForegroundNotification())).setup();

        assertEquals(RichSlideService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
