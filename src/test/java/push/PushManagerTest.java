package push;

import static com.tms.sdk.push.PushTestSupport.message;
import static com.tms.sdk.push.PushTestSupport.notifications;
import static com.tms.sdk.push.PushTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quasara.maeiliA.NotificationClickResultActivity;
import com.quasara.maeiliA.R;
import com.tms.sdk.push.PushReceiver;

import popup.PopupData;
import popup.PopupSettings;
import popup.Prefs;
import popup.PushSettings;
import popup.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void builderAndSettersStoreTheConfiguration() throws Exception {
        PushManager pushManager = new PushManager.Builder()
                .setProjectId("feed-project")
                .setNotificationConfig(new PopupSettings.Builder()
                        .setIconLayout("feed.click", NotificationClickResultActivity.class).build())
                .build(app);

        assertEquals("feed-project", PushSettings.getGcmProjectId(app));
        assertEquals(NotificationClickResultActivity.class.getName(), PushSettings.getNotificationClickActivityClass(app));
        assertEquals("feed.click", PushSettings.getNotificationClickActivityAction(app));
        assertFalse("default config: no back stack", PushSettings.isClickActivityUseBackStack(app));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        send(app, message()); // the first message makes channel "0": unset ring and vibe count as on
        NotificationChannel first = manager.getNotificationChannel(notifications(app).get(0).getChannelId());
        assertTrue(first.shouldVibrate());
        assertNotNull(first.getSound());
        pushManager.setRingEnabled(false);
        pushManager.setAlertEnabled(true);
        pushManager.setDoNotDisturbTime("2200", "0700");
        pushManager.register("token-1");
        assertEquals("N", SharedPrefs.getString(app, "ring_flag"));
        assertEquals("Y", SharedPrefs.getString(app, "alert_flag"));
        assertEquals("22000700", SharedPrefs.getString(app, "do_not_disturb_time"));
        assertTrue(pushManager.registered);

        manager.cancelAll();
        send(app, message()); // the ring changed: the channel is made anew
        assertNotNull(manager.getNotificationChannel(notifications(app).get(0).getChannelId()));

        pushManager.sendBadgeBroadcast(true);
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(PushReceiver.class.getName(), badge.getComponent().getClassName());
        assertEquals(4, badge.getIntExtra("pushreceiver.badge.type", 0));
        assertTrue(badge.getBooleanExtra("pushreceiver.badge.extra", false));
    }

    @Test
    public void popupSettingsArePersistedOnDismiss() {
        ReflectionHelpers.setStaticField(NotificationPopup.class, "instance", null); // made per app start
        PushManager.getInstance(app).initViewer(false, "com.tms.sdk.DefaultDialog");
        NotificationPopup popup = PushManager.getViewer();
        popup.setLayoutTextResId("tms_text_popup");
        popup.setLayoutRichResId("tms_rich_popup");
        popup.setXmlTextButtonTagNames("button1", "button2");
        popup.dismiss();

        PopupData data = popup.popup;
        assertEquals(R.layout.tms_text_popup, data.getLayoutTextResId());
        assertEquals(R.layout.tms_rich_popup, data.getLayoutRichResId());
        assertFalse(new Prefs(app).getString("pref_popup_setting").isEmpty());

        PopupData.ClickListener close = () -> { };
        data.setBottomBtnTextClickListeners(close, close);
        data.setBottomBtnRichClickListeners(close);
        assertSame(close, data.getBottomBtnTextClickListener(1));
        assertSame(close, data.getBottomBtnRichClickListener(0));
    }
}
