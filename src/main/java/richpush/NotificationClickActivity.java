/*
 * Base activity that receives push notification clicks, both at launch in onCreate and when a
 * later click is delivered in onNewIntent. Each entry point stores the application context and the
 * click intent. If the extras carry msgId, title, message and pushType, it also broadcasts a badge
 * update to PushReceiver and stops the rich alert or slide service named by richPushType.
 * Subclasses then call readMessage, getAppLinkUrl or getPushMessage. Each of these reads the
 * stored intent, and until an entry point has run it logs an error and does nothing.
 */
package richpush;

import popup.PushSettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.push.PushReceiver;

import message.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import popup.Logger;
import popup.StringUtils;

/**
 * 푸시 클릭/수신 정보를 사용하기 위해 클릭 시 이벤트를 받는 Activity
 */
public abstract class NotificationClickActivity
        extends AppCompatActivity
{
    /**
     * Set only in onCreate and onNewIntent. The public methods check this field and clickIntent
     * for null before using them.
     */
    private Context appContext;
    private Intent clickIntent;

    /**
     * 꼭 필요한 데이터가 들어오는지 검증 (msgId, title, message, pushType)
     */
    private boolean hasRequiredFields(final Bundle extras)
    {
        final PushMessage pushMessage = new PushMessage(extras);

        return !StringUtils.isEmpty(pushMessage.msgId) &&
                !StringUtils.isEmpty(pushMessage.title) &&
                !StringUtils.isEmpty(pushMessage.message) &&
                !StringUtils.isEmpty(pushMessage.pushType);
    }

    /**
     * 배지 업데이트용 브로드캐스트 인텐트 구성->Badge count update
     */
    private void sendBadgeBroadcast(final Intent clickIntent)
    {
        final Intent badgeIntent = new Intent(appContext, PushReceiver.class);
        badgeIntent.setAction("pushreceiver.badge.action");
        // All click extras are copied so the receiver sees the same message data, and badge type 2
        // is added on top of them.
        badgeIntent.putExtras(clickIntent.getExtras());
        badgeIntent.putExtra("pushreceiver.badge.type", 2);
        appContext.sendBroadcast(badgeIntent);
    }

    /**
     * 알림 클릭 액티비티로 들어온 리치푸시 인텐트면 해당 리치푸시 서비스를 중지함
     */
    private void stopRichService(final Intent intent)
    {
        // The service is stopped only when the intent targets the configured click activity class
        // and carries the configured action. Any other intent returns here and leaves the rich
        // service running.
        if (!PushSettings.getNotificationClickActivityClass(appContext).equals(intent.getComponent().getClassName()) ||
                !PushSettings.getNotificationClickActivityAction(appContext).equals(intent.getAction())) {
            return;
        }

        final String extraPushType = intent.getStringExtra("richPushType");
        if (TextUtils.isEmpty(extraPushType)) {
            return;
        }

        Intent stopService;
        // "A" selects the alert service and "S" the slide service. Any other value returns without
        // stopping anything.
        if ("A".equals(extraPushType)) {
            stopService = new Intent(appContext, RichAlertService.class);
        } else if ("S".equals(extraPushType)) {
            stopService = new Intent(appContext, RichSlideService.class);
        } else {
            return;
        }

        // Stopping the service runs its onDestroy, which removes its foreground notification.
        appContext.stopService(stopService);
    }

    /**
     * check NotificationClickActivity last intent and request read message - server
     *
     * @param readMsgCallback read message callback
     */
    public void readMessage(final ReadMsgRequest.ReadMsgCallback readMsgCallback)
    {
        if (appContext == null || clickIntent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return;
        }

        // A null callback only produces a warning, and the read request is still sent with the
        // null callback.
        if (readMsgCallback == null) {
            Logger.warn("[NotificationClickResultActivity] requestReadMsg() callback is null");
        }

        final String msgId = new PushMessage(clickIntent.getExtras()).msgId;
        if (TextUtils.isEmpty(msgId)) {
            Logger.warn("[NotificationClickResultActivity] requestReadMsg() msgId is null");
        } else {
            new ReadMsgRequest(appContext).readMsg(msgId, readMsgCallback);
        }
    }

    /**
     * 시작 인텐트를 저장하고 푸시 클릭 정보를 처리
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both fields are stored before the required-field check, so the public methods still work
        // when the check fails.
        appContext = getApplicationContext();
        clickIntent = getIntent();

        final Bundle extras = clickIntent.getExtras();
        if (hasRequiredFields(extras)) {
            sendBadgeBroadcast(clickIntent);
            stopRichService(clickIntent);
        }
    }

    /**
     * when push notification is clicked, trigger onNewIntent() in NotificationClickActivity
     */
    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);

        appContext = getApplicationContext();
        // Replaces the launch intent, so later calls to the public methods read the newest click
        // rather than the one from onCreate.
        clickIntent = intent;

        final Bundle extras = intent.getExtras();
        if (hasRequiredFields(extras)) {
            sendBadgeBroadcast(intent);
            stopRichService(intent);
        }
    }

    /**
     * Push 클릭 이벤트 정보(clickIntent)의 Payload에서 앱링크 url 반환
     *
     * @return 앱링크 url(payload["l"]), 없거나 파싱 실패 시 null
     */
    public String getAppLinkUrl()
    {
        if (appContext == null || clickIntent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return null;
        }

        final String payloadJson = new PushMessage(clickIntent.getExtras()).payload;
        if (TextUtils.isEmpty(payloadJson)) {
            Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
            return null;
        }

        try {
            final JSONObject payloadObj = new JSONObject(payloadJson);
            // getString throws JSONException when key "l" is missing; the catch logs it and the
            // method returns null. An empty value is rejected separately below.
            final String appLinkUrl = payloadObj.getString("l");
            if (TextUtils.isEmpty(appLinkUrl)) {
                Logger.warn("[NotificationClickResultActivity] getPushMsg() appLinkUrl is empty");
                return null;
            }

            return appLinkUrl;
        } catch (JSONException ex) {
            Logger.error("[NotificationClickResultActivity] getPushMsg() onParsed error");
        }

        return null;
    }

    /**
     * 클릭 인텐트의 푸시 메시지 반환
     *
     * @return PushMessage, 인텐트가 아직 없으면 null
     */
    public PushMessage getPushMessage()
    {
        if (appContext == null || clickIntent == null) {
            Logger.error("[NotificationClickResultActivity] must be declared \"super.onNewIntent(intent);\" first");
            return null;
        }

        // A new PushMessage is built from the extras on each call.
        return new PushMessage(clickIntent.getExtras());
    }
}
