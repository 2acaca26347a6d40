/*
 * Handles push broadcasts in two ways: badge actions change a badge count kept in Prefs, and any
 * other action is treated as an incoming push message. A message's JSON payload is merged into the
 * intent extras and passed through an optional interceptor. It is then dropped if it is a
 * duplicate in the log database or is blocked by the notification or do-not-disturb flags.
 * Accepted messages always follow the chain downloadImage, downloadThumbnail, handleRichPush, then
 * either a rich service or makeNotification and showNotification, which updates the badge, shows a
 * popup, logs the message and broadcasts a receive event. onReceive resets the fields image,
 * hasImage and hasThumbnail for each message, the download callbacks fill them in, and the
 * notification builders read them afterwards.
 */
package com.tms.sdk.push;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import api.ApiClient;
import api.RequestQueueHolder;

import model.MessageRecord;
import message.PushMessage;

import popup.DateUtils;
import popup.DeviceUtils;
import popup.Logger;
import popup.NotificationBuilder;
import popup.Prefs;
import popup.PushSettings;
import popup.SharedPrefs;
import popup.StringUtils;

import db.LogDatabase;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import richpush.RichAlertService;
import richpush.RichSlideService;

import mqtt.MqttReceiver;

import image.BitmapCache;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * message processing class
 *
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * has image
     */
    private boolean hasImage = false;
    /**
     * has thumbnail
     */
    private boolean hasThumbnail = false;
    /**
     * image bitmap
     */
    private Bitmap image;

    /**
     * prefs
     */
    private Prefs prefs;

    /**
     * Handler
     */
    private final Handler handler = new Handler();
    /**
     * timer wake lock
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * <p>
     * Releases the wake lock once the delay has passed.
     */
    private final Runnable releaseWakeLockTask = new Runnable() {
        // Posted by wakeUpScreen to run 30000 ms after the lock is acquired; the isHeld check
        // keeps release from being called on a lock that is no longer held.
        @Override
        public void run() {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * Returns early, before prefs or the image fields are touched, for an empty action and for the
     * registration action. Otherwise it routes the badge action to the badge helpers and every
     * other action to message handling.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())) {
            Logger.warn("action is empty");
            return;
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            return;
        }

        Logger.info("onReceive() -> " + intent.toString());
        // prefs has to be set here, before any badge helper runs, because increaseBadge,
        // decreaseBadge and updateBadge read and write the count through it. The three image
        // fields are reset so that bitmaps and flags left by an earlier message cannot reach this
        // message's notification builders.
        prefs = new Prefs(context);
        image = null;
        hasImage = false;
        hasThumbnail = false;

        if (intent.getAction().equals("pushreceiver.badge.action")) {
            // badge broadcast
            int messageType = intent.getIntExtra("pushreceiver.badge.type", 0);

            if (messageType == 1) {//message delete

                // Bursts of deletes are limited by a window measured from the time stored at the
                // start of the burst, which is not moved while deletes keep arriving within 5 s.
                // For example, the first delete reads count 0 and stores 1, and delete k of the
                // burst reads k-1. Deletes 1 to 41 each decrease the badge, and delete 42 reads
                // 41, which is above 40, so the badge is cleared without cancelling notifications.
                // A delete after the window decreases once and restarts the window with the count
                // at 0.
                long prev = prefs.getLong("pushreceiver.badge.type.time");

                long now = new Date().getTime();

                int countInTime = prefs.getInt("pushreceiver.badge.update.countInTime");

                if (prev == 0) {

                    prefs.putLong("pushreceiver.badge.type.time", now);
                    prefs.putInt("pushreceiver.badge.update.countInTime", countInTime + 1);

                    decreaseBadge(context);//decrease count

                } else if (now - prev < 5 * 1000) {
                    if (countInTime > 40) {

                        clearBadge(context, false);//clear

                        prefs.putLong("pushreceiver.badge.type.time", now);
                        prefs.putInt("pushreceiver.badge.update.countInTime", 0);

                    } else {
                        decreaseBadge(context);//decrease count

                        prefs.putInt("pushreceiver.badge.update.countInTime", countInTime + 1);
                    }
                } else {
                    decreaseBadge(context);//decrease count

                    prefs.putLong("pushreceiver.badge.type.time", now);
                    prefs.putInt("pushreceiver.badge.update.countInTime", 0);
                }

            } else if (messageType == 2) {//message read

                // A read message sends the click broadcast only when no click activity is
                // configured. The badge is decreased only for messages without a richPushType.
                if (TextUtils.isEmpty(PushSettings.getNotificationClickActivityClass(context))) { // fire a click
                    // event only the
                    // component isn't set.
                    sendClickEvent(context, intent.getExtras());
                }

                if (TextUtils.isEmpty(intent.getStringExtra("richPushType"))) {
                    decreaseBadge(context);//decrease count
                }

            } else if (messageType == 3) {//manually
                // Sets the badge to an explicit count taken from the extra, or 0 when the extra is
                // missing.
                updateBadge(context, intent.getIntExtra("pushreceiver.badge.extra", 0));

            } else if (messageType == 4) {//clear
                // Here the same extra key is read as a boolean that decides whether all
                // notifications are cancelled as well as the badge being zeroed.
                clearBadge(context, intent.getBooleanExtra("pushreceiver.badge.extra", false));

            } else if (messageType == 5) {//increase
                increaseBadge(context);
            }

        } else {
            // push message received
            try {
                // The payload is a JSON string whose keys are copied into the intent extras, and
                // later steps read message fields only from those extras. Any exception while
                // parsing ends processing for this broadcast.
                String msg = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
                Logger.info("onReceive() message : " + msg);

                intent.putExtras(PushSettings.jsonToBundle(new JSONObject(msg)));
            } catch (Exception e) {
                Logger.error(e.toString());
                return;
            }

            // Processing continues only when checkInterceptor returns true.
            if (checkInterceptor(context, intent.getExtras())) {
                onPushMessage(context, intent);
            }
        }
    }

    /**
     * Returns false, and so suppresses the message, only when a configured receiver is registered
     * in the manifest, its class loads and instantiates, and its isIntercepted returns true. It
     * returns true when no receiver is configured, when the receiver is not registered, when the
     * class is missing, or when newInstance throws one of the two caught exceptions. The class is
     * instantiated with newInstance, so it needs an accessible no-argument constructor.
     */
    private boolean checkInterceptor(Context context, Bundle extras) {
        String action = PushSettings.getNotificationInterceptorAction(context);
        String componentName = PushSettings.getNotificationInterceptorReceiver(context);
        Class<?> interceptorClazz = null;
        Intent innerIntent = null;
        if (!TextUtils.isEmpty(componentName)) {
            if (PushSettings.isReceiverRegistered(context, componentName)) {
                try {
                    interceptorClazz = Class.forName(componentName);
                    innerIntent = new Intent(context, interceptorClazz).putExtras(extras);
                    innerIntent.setAction(action);

                } catch (ClassNotFoundException e) {
                    Logger.info("NotificationInterceptor is not set or cannot found (" + componentName + ")");
                }
                if (innerIntent == null) {
                    Logger.debug("innerIntent == null");
                    innerIntent = new Intent(action).putExtras(extras);
                }
                if (interceptorClazz == null) {
                    return true;
                }

                try {
                    NotificationInterceptor interceptor = (NotificationInterceptor) interceptorClazz.newInstance();
                    return !interceptor.isIntercepted(context, extras);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.warn("you must declare " + componentName + " on your AndroidManifest.xml first");
                return true;
            }
        }

        return true;
    }

    /**
     * The notification id is written back into the intent first, so that every later step reads
     * the same id. This includes showNotification's notify call and the extras passed on to the
     * popup and the receive broadcast.
     */
    private void onPushMessage(Context context, Intent intent) {
        intent.putExtra("notificationId", getNotificationId(intent.getExtras()));

        Bundle extras = intent.getExtras();

        PushMessage pushMsg = new PushMessage(extras);

        Logger.debug("onPushMessage pushMsg : " + pushMsg);

        // An invalid message asks MqttReceiver to restart the connection, but only when both the
        // MQTT flag and the force-start flag are "Y".
        if (!pushMsg.isValid()) {
            Logger.info("msgId or notiTitle or notiMsg or msgType is null");

            // force a restart of the MQTT connection
            if ("Y".equals(PushSettings.getMqttFlag(context)) && "Y".equals(PushSettings.getMqttForceStartFlag(context))) {
                Intent intentForRestart = new Intent(context, MqttReceiver.class);
                intentForRestart.setAction("MQTT.FORCE_START");
                context.sendBroadcast(intentForRestart);
            }

            return;
        }

        LogDatabase logDatabase = LogDatabase.getInstance(context);

        // A message whose msgId is already in the log database is dropped before any download
        // starts. saveMessageLog, called from onNotificationShown, is what adds entries to that
        // table.
        if (logDatabase.existsMessage(pushMsg.msgId)) {

            // 푸시 메시지가 기존에 저장된 것이면 노티를 날리지 않는다
            Logger.info("already exist msg");
            return;
        }

        Logger.info("NOTI FLAG : " + SharedPrefs.getString(context, "noti_flag"));
        // Only the exact value "N" suppresses the message; an empty or any other value lets it
        // through.
        if ("N".equals(SharedPrefs.getString(context, "noti_flag"))) {
            Logger.warn("NotiFlag is N, notification won't be shown.");
            return;
        }

        String doNotDisturbFlag = SharedPrefs.getString(context, "do_not_disturb_flag");
        // The time window is parsed only when the flag is "Y". If isDoNotDisturbTime fails to
        // parse the window, it returns false and the message is shown.
        if (doNotDisturbFlag.equals("Y") && isDoNotDisturbTime(context)) {
            Logger.warn("it's DoNotDisturb time. notification won't be shown.");
            return;
        }

        // The message is shown only at the end of the asynchronous download chain, so
        // onPushMessage returns before any notification exists.
        downloadImage(context, intent);
    }

    /**
     * get notification id
     *
     * @param extras extra value from intent
     */
    public int getNotificationId(Bundle extras) {
        // A nonzero id supplied in the payload is kept. Otherwise the current time in milliseconds
        // modulo Integer.MAX_VALUE is used. For example, 1,700,000,000,000 ms gives 1,340,435,223,
        // which always fits in an int. Two messages that fall in the same millisecond get the same
        // id, so the later notify replaces the earlier one.
        int result = extras.getInt("notificationId");

        if (result == 0) {
            result = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        }
        return result;
    }

    /**
     * A new lock is created on every call and stored in wakeLock, so releaseWakeLockTask always
     * acts on the latest one. The lock is acquired, and its release scheduled, only when the
     * screen is off.
     */
    private void wakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "myapp:tag");

        if (!pm.isScreenOn()) {
            wakeLock.acquire();

            handler.postDelayed(releaseWakeLockTask, 30000L);
        }
    }

    /**
     * whether the popup may be shown: the screen is unlocked and a launcher,
     * the search app or this app is on top
     *
     * @param context context
     */
    @SuppressWarnings("deprecation")
    private boolean canShowPopup(Context context) {
        // Returns false as soon as the keyguard is locked. API 28 and later use isKeyguardLocked,
        // and older versions use inKeyguardRestrictedInputMode. Otherwise it finds a foreground
        // process and compares its process name with the allowed list.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean isLocked = keyguardManager.isKeyguardLocked();
            if (!isLocked) {
                Logger.debug("screen is unlocked");
            } else {
                Logger.debug("screen is locked");
                return false;
            }
        } else {
            boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();//Lock Screen Check
            if (!isLocked) {
                Logger.debug("screen is unlocked");
            } else {
                Logger.debug("screen is locked");
                return false;
            }
        }

        ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));

        RunningAppProcessInfo foreGround = null;

        // read processState via reflection
        Field processStateField = null;
        try {
            // processState is not read through a public accessor here, so it is looked up by
            // reflection once, before the loop, and the lookup failure is only logged.
            processStateField = RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (NoSuchFieldException e) {
            Logger.error(e.getMessage());
        }

        {
            List<RunningAppProcessInfo> listOfRunningAppProcess = activityManager.getRunningAppProcesses();

            // Only processes with IMPORTANCE_FOREGROUND are considered. The first one whose
            // reflectively read processState equals 2 is taken, and the loop stops there.
            for (int i = 0; i < listOfRunningAppProcess.size(); i++) {

                RunningAppProcessInfo tempForegroundTask = listOfRunningAppProcess.get(i);

                if (tempForegroundTask.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    continue;
                }
                Integer foregroundState = null;
                try {
                    foregroundState = processStateField.getInt(tempForegroundTask);
                } catch (IllegalAccessException e) {
                    Logger.error(e.getMessage());
                } catch (IllegalArgumentException e) {
                    Logger.error(e.getMessage());
                }

                if (foregroundState != null && foregroundState == 2) {
                    foreGround = tempForegroundTask;
                    break;
                }
            }
        }

        // The process name stands in for the top activity. The match is a case-insensitive
        // substring test for "launcher" or "locker", an exact match on a few fixed package names,
        // or this app's own package name.
        String topActivity = foreGround.processName;

        Logger.info("TOP Activity : " + topActivity);

        // 런처 의 TOP 일 때 체크 TODO 체크 필요
        // 구글 검색창일 때 체크
        // 캐시슬라이드, 카카오톡홈의 경우 바로 푸시를 전달한다.
        // 자사 어플일 때 체크
        return ((topActivity.toLowerCase().indexOf("launcher") != -1) || (topActivity.toLowerCase().indexOf("locker") != -1)
                || topActivity.equals("com.google.android.googlequicksearchbox")
                || topActivity.equals("com.cashslide")
                || topActivity.equals("com.kakao.home")
                || topActivity.equals(context.getPackageName()));
    }

    /**
     * checking for an image
     *
     * @param imageUrl image url
     */
    private boolean isImageUrl(String imageUrl) {
        // Returns true only when image download is enabled on the device and the URL is non-empty
        // and contains "http" anywhere, which also covers https.
        if (!DeviceUtils.isImageDownloadEnabled()) {
            return false;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }

        return imageUrl.contains("http");
    }

    /**
     * badge count increased
     *
     * @param context context
     */
    private void increaseBadge(Context context) {
        // The badge is changed only when auto-update is enabled. The stored count, defaulting to
        // 0, plus one is handed to updateBadge, which can still skip the change or force it to 0.
        if (PushSettings.isLauncherBadgeAutoUpdateEnabled(context)) {// change the badge number?
            int count = prefs.getIntOrDefault("pref_badge_count", 0);
            updateBadge(context, count + 1);
        }
    }

    /**
     * download image
     *
     * @param context context
     * @param intent  intent
     */
    private void downloadImage(Context context, final Intent intent) {

        // Every path leads on to downloadThumbnail: a loaded bitmap, an error response, a thrown
        // exception or a URL that is not usable. The null-bitmap check matters because Volley's
        // ImageLoader can call onResponse immediately with no bitmap before the real result.
        // Without the check the thumbnail step, and so the notification, would run twice.
        String imageUrl = intent.getExtras().getString("notiImg");

        if (isImageUrl(imageUrl)) {
            try {

                RequestQueue requestQueue = RequestQueueHolder.getInstance().getRequestQueue();
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());

                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response != null) {
                            if (response.getBitmap() != null) {
                                // The flag and the bitmap are set before the thumbnail step so
                                // that the builders in makeNotification can see them.
                                hasImage = true;
                                image = response.getBitmap();
                                //download thumbnail
                                downloadThumbnail(context, intent);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("onErrorResponse:" + ApiClient.getInstance(context).describeVolleyError(error));
                        //download thumbnail
                        downloadThumbnail(context, intent);
                    }
                });
            } catch (Exception e) {
                Logger.error(e.getMessage());
                //download thumbnail
                downloadThumbnail(context, intent);
            }
        } else {
            //download thumbnail
            downloadThumbnail(context, intent);
        }


    }

    /**
     * download thumbnail
     *
     * @param context context
     * @param intent  intent
     */
    private void downloadThumbnail(Context context, final Intent intent) {
        // Mirrors downloadImage, but the thumbnail bitmap is not kept in a field. It is handed to
        // PushSettings.saveThumbnailImage, and the builders receive only the hasThumbnail flag.
        // Every path ends in handleRichPush.
        String thumbnailUrl = intent.getExtras().getString("thumbnail");

        if (isImageUrl(thumbnailUrl)) {
            try {

                RequestQueue requestQueue = RequestQueueHolder.getInstance().getRequestQueue();
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());

                imageLoader.get(thumbnailUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response != null) {
                            if (response.getBitmap() != null) {
                                hasThumbnail = true;
                                Bitmap bitmap = response.getBitmap();
                                PushSettings.saveThumbnailImage(context, bitmap);

                                handleRichPush(context, intent);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("onErrorResponse:" + ApiClient.getInstance(context).describeVolleyError(error));
                        handleRichPush(context, intent);
                    }
                });
            } catch (Exception e) {
                Logger.error(e.getMessage());
                handleRichPush(context, intent);
            }
        } else {
            handleRichPush(context, intent);
        }
    }

    /**
     * Plain messages, those with an empty richPushType, go to makeNotification. Types "A" and "S"
     * start their rich service instead, unless NotificationBuilder reports the foreground-service
     * permission as denied. Unknown types fall back to makeNotification. The rich path does not
     * call showNotification, so it does not increase the badge, show a popup, log the message or
     * broadcast the receive event.
     */
    private void handleRichPush(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        PushMessage pushMsg = new PushMessage(extras);

        if (TextUtils.isEmpty(pushMsg.richPushType)) {
            makeNotification(context, intent);
        } else { //Animated Message
            if (NotificationBuilder.getInstance().isForegroundServiceDenied(context)) {
                Logger.error("If you want to use NotificationAnimatedService, you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml");
                makeNotification(context, intent);
            } else if ("A".equals(pushMsg.richPushType)) {
                Intent richAlertIntent = new Intent(context, RichAlertService.class);
                // The alert service gets the fixed id 236 rather than the id from
                // getNotificationId. hasThumbnail tells the service whether a thumbnail was saved
                // by downloadThumbnail.
                extras.putInt("notificationId", 236);
                extras.putString("richPushType", pushMsg.richPushType);
                extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
                richAlertIntent.putExtras(extras);
                richAlertIntent.setAction("NotificationAnimatedService.ACTION_START");
                startRichService(context, richAlertIntent);

                // When notifications are not stackable, every notification is cancelled and the
                // badge is zeroed after the service has been started.
                if (!PushSettings.isNotificationStackable(context)) {
                    clearBadge(context, true);// clear all messages and make the badge icon to 0
                }
            } else if ("S".equals(pushMsg.richPushType)) {
                Intent richAlertIntent = new Intent(context, RichSlideService.class);
                // The slide service gets its own fixed id, 235, and the same extras as the alert
                // service.
                extras.putInt("notificationId", 235);
                extras.putString("richPushType", pushMsg.richPushType);
                extras.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
                richAlertIntent.putExtras(extras);
                richAlertIntent.setAction("NotificationSlideService.ACTION_START");
                startRichService(context, richAlertIntent);

                if (!PushSettings.isNotificationStackable(context)) {
                    clearBadge(context, true);// clear all messages and make the badge icon to 0
                }
            } else {
                makeNotification(context, intent);
            }
        }
    }

    /**
     * check do not disturb time
     *
     * @param context context
     */
    private boolean isDoNotDisturbTime(Context context) {
        // Expects at least eight digits in HHmmHHmm form. For example, "22000700" gives a start of
        // 22:00 and an end of 07:00. Both Dates keep today's date and the current seconds, and
        // DateUtils.isBetween decides whether now lies in the window. A missing, short or
        // non-numeric setting throws, and the catch returns false, so the message is shown.
        try {
            String timeSetting = SharedPrefs.getString(context, "do_not_disturb_time");

            int startHour = Integer.parseInt(timeSetting.substring(0, 2));
            int startMinute = Integer.parseInt(timeSetting.substring(2, 4));
            Date dndStart = new Date();
            dndStart.setHours(startHour);
            dndStart.setMinutes(startMinute);

            int endHour = Integer.parseInt(timeSetting.substring(4, 6));
            int endMinute = Integer.parseInt(timeSetting.substring(6, 8));
            Date dndEnd = new Date();
            dndEnd.setHours(endHour);
            dndEnd.setMinutes(endMinute);

            return DateUtils.isBetween(dndStart, dndEnd, new Date());

        } catch (Exception e) {
            Logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * make Push Message(just text, simple image, rich style image,unfamiliar
     * style image)
     *
     * @param context context
     * @param intent  intent
     */
    private void makeNotification(Context context, Intent intent) {
        // Chooses a builder from the style and the download results. An empty style gives
        // makeTextNotification, which still uses the image if one loaded. A style with neither
        // image nor thumbnail gives plain text. "C" needs a loaded image for the big-picture
        // layout. "F" and "Y" need only one of the two to have loaded, so image is null when only
        // the thumbnail arrived. Every other style falls back to makeTextNotification.
        Bundle extras = intent.getExtras();

        PushMessage pushMsg = new PushMessage(extras);

        if (TextUtils.isEmpty(pushMsg.getStyle())) {

            Notification justTextPush = makeTextNotification(context, extras);

            // generating simple text pushMsg
            showNotification(context, intent, justTextPush);

        } else if (!hasImage && !hasThumbnail) {
            Notification noImgPush = NotificationBuilder.getInstance().buildTextStyle(context, extras, false, hasThumbnail).build();

            // just simple text pushMsg
            showNotification(context, intent, noImgPush);
        } else {
            if ("C".equals(pushMsg.getStyle()) && hasImage) {
                // generating big picture pushMsg
                Notification simpleImgPush = makeBigPictureNotification(context, extras);

                showNotification(context, intent, simpleImgPush);

            } else if ("F".equals(pushMsg.getStyle())) {
                // generating rich style pushMsg with collapsedview
                Notification richStyleImgPush = NotificationBuilder.getInstance().buildFullImageStyle(context, extras, image, false, hasThumbnail).build();

                showNotification(context, intent, richStyleImgPush);
            } else if ("Y".equals(pushMsg.getStyle())) {
                Notification unfamiliarStylePush = NotificationBuilder.getInstance().buildYoutubeStyle(context, extras, image, false, hasThumbnail).build();

                showNotification(context, intent, unfamiliarStylePush);
            } else {
                // generating simple text pushMsg
                Notification justTextPush = makeTextNotification(context, extras);

                // just simple text pushMsg
                showNotification(context, intent, justTextPush);
            }
        }
    }

    /**
     * make Push Message(simple text)
     *
     * @param context context
     * @param extras  value
     */
    private Notification makeTextNotification(Context context, Bundle extras) {
        // With a downloaded image this uses buildStyle with the bitmap; otherwise it uses the text
        // style. Both pass hasThumbnail on.
        return (hasImage ? NotificationBuilder.getInstance().buildStyle(context, extras, image, hasThumbnail) : NotificationBuilder.getInstance().buildTextStyle(context, extras, false, hasThumbnail)).build();
    }

    /**
     * make Push Message(large icon&big style))
     *
     * @param context context
     * @param extras  value
     */
    private Notification makeBigPictureNotification(Context context, Bundle extras) {
        // The conversation style is used only when both the device and the app's target SDK are
        // API 28 or higher. Otherwise buildStyle is used with the same image.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.P
                ? NotificationBuilder.getInstance().buildConversationStyle(context, extras, image, hasThumbnail)
                : NotificationBuilder.getInstance().buildStyle(context, extras, image, hasThumbnail)).build();
    }

    /**
     * generating notification
     *
     * @param context  context
     * @param intent   intent
     * @param notification notification
     */
    private void showNotification(Context context, Intent intent, Notification notification) {
        // The order matters. When notifications are not stackable, cancelAll and the badge reset
        // run before notify, so the new notification is not cancelled. increaseBadge runs after
        // the reset, so the count ends at 1. The id was set in onPushMessage.
        if (!PushSettings.isNotificationStackable(context)) {
            clearBadge(context, true);// clear all messages and make the badge icon to 0
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle extras = intent.getExtras();
        notificationManager.notify(extras.getInt("notificationId"), notification);
        increaseBadge(context);
        onNotificationShown(context, extras);
    }

    /**
     * Badge decreased
     *
     * @param context context
     */
    private void decreaseBadge(Context context) {
        // The count never goes below zero. For example, a stored 3 becomes 2, and a stored 0 stays
        // 0. Like increaseBadge, it needs auto-update to be enabled.
        if (PushSettings.isLauncherBadgeAutoUpdateEnabled(context)) { // change the badge number?
            int count = prefs.getIntOrDefault("pref_badge_count", 0);
            updateBadge(context, count > 0 ? --count : 0);
        }
    }

    /**
     * clear push messages and Badge count
     *
     * @param context    context
     * @param clearNotis is clear notification?
     */
    private void clearBadge(Context context, boolean clearNotis) {
        // cancelAll removes every notification this app has posted, not only push notifications.
        // The badge is then set to 0 through updateBadge and its checks.
        if (clearNotis) {// clear notifications
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        updateBadge(context, 0);
    }

    /**
     * make badge
     *
     * @param context context
     * @param count   number of badge
     */
    private void updateBadge(Context context, int count) {
        // Nothing happens, not even the stored count, unless launcher badges are enabled. On API
        // 26 and above the count is forced to 0 before it is stored and broadcast. For example,
        // increaseBadge from 3 stores 0, so the count never grows there. Without a launch intent,
        // the count is still stored but no broadcast is sent.
        if (!PushSettings.isLauncherBadgeEnabled(context)) {

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            count = 0;
        }

        prefs.putInt("pref_badge_count", count);

        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcherIntent != null) {
            ComponentName componentName = launcherIntent.getComponent();

            // The launcher is told the count through this broadcast, which carries the package and
            // class of the app's launch activity.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            intent.putExtra("badge_count", count);

            Logger.debug("badge : " + count + " package : " + componentName.getPackageName() + " class : " + componentName.getClassName());

            context.sendBroadcast(new Intent(intent));
        }
    }

    /**
     * run activity(show a popup)
     *
     * @param context context
     * @param extras  extra value from intent(pushReceiver)
     */
    public void onNotificationShown(Context context, Bundle extras) {

        // Runs after a notification is posted. In order, it wakes the screen if enabled, shows the
        // popup when alert_flag is "Y" or empty, records the message under the "i" extra, and
        // broadcasts the receive event.
        Logger.info("ALERT FLAG : " + SharedPrefs.getString(context, "alert_flag"));
        if (PushSettings.isScreenWakeupEnabled(context)) {
            wakeUpScreen(context);
        }

        // 액티비티팝업 ON/OFF
        if ("Y".equals(SharedPrefs.getString(context, "alert_flag")) || StringUtils.isEmpty(SharedPrefs.getString(context, "alert_flag"))) {
            showPopup(context, extras);
        }

        LogDatabase logDatabase = LogDatabase.getInstance(context);

        String msgId = extras.getString("i");

        saveMessageLog(logDatabase, msgId);

        sendReceiveEvent(context, extras);

    }

    /**
     * run PopupActivity
     *
     * @param context     context
     * @param extras      extra value from intent(pushReceiver)
     */
    private void showPopup(Context context, Bundle extras) {
        try {
            PushMessage pushMsg = new PushMessage(extras);

            // With the popup activity setting on and gnbType "T", a short toast of notiMsg
            // replaces the popup activity, and the method returns before any activity is started.
            if (PushSettings.isPopupActivity(context) && pushMsg.gnbType.equals("T")) {// GNB type 이 T 일때만 토스트 팝업 표시
                Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            // The popup class is resolved by name. An empty name or a class that cannot be found
            // means no popup is shown.
            String componentName = PushSettings.getPushPopupActivity(context);
            Class<?> popupClass = null;
            try {
                if (StringUtils.isEmpty(componentName)) {
                    return;
                }

                popupClass = Class.forName(componentName);
            } catch (ClassNotFoundException e) {
                Logger.info("PopupActivity is not set or cannot found (" + componentName + ")");
                return;
            }

            Logger.info("pushPopupActivity :" + componentName);

            Intent intent = new Intent(context, popupClass);

            // NEW_TASK is needed to start an activity from a receiver context. NO_HISTORY keeps
            // the popup out of the back stack, and MULTIPLE_TASK lets each popup start in its own
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            intent.putExtras(extras);

            // When getNotiOrPopupSetting is false the popup always starts. Otherwise it starts
            // only if canShowPopup passes. Any exception, including one from canShowPopup, is
            // caught and logged below, so it never stops onNotificationShown.
            if (!PushSettings.getNotiOrPopupSetting(context)) {
                context.startActivity(intent);

            } else {
                // in popup mode, show only when the screen is unlocked and a launcher or this app is on top
                if (canShowPopup(context)) {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * make the broadcast to deliver when the push notification is received
     *
     * @param context context
     * @param extras  extra value from intent(pushReceiver)
     */
    private void sendReceiveEvent(Context context, Bundle extras) {
        // Builds an explicit intent for the configured receiver class with the configured action.
        // If the class cannot be loaded, it falls back to an implicit intent with only the action.
        // The app's package name is added as a category before sending. Nothing is sent when no
        // class is configured or the class is not registered in the manifest.
        String action = PushSettings.getPushReceiverAction(context);
        String componentName = PushSettings.getPushReceiverClass(context);
        Intent innerIntent = null;

        if (!TextUtils.isEmpty(componentName)) {

            if (PushSettings.isReceiverRegistered(context, componentName)) {
                try {
                    innerIntent = new Intent(context, Class.forName(componentName)).putExtras(extras);
                    innerIntent.setAction(action);
                } catch (ClassNotFoundException e) {
                    Logger.info("cannot found (" + componentName + ")");
                }
                if (innerIntent == null) {
                    innerIntent = new Intent(action).putExtras(extras);
                }
                if (innerIntent != null) {
                    innerIntent.addCategory(context.getPackageName());

                    context.sendBroadcast(innerIntent);
                }
            } else {
                Logger.warn("you must declare " + componentName + " on your AndroidManifest.xml first");
            }
        }
    }

    /**
     * make the broadcast to read inbox
     *
     * @param context context
     * @param extras  extra value from intent(pushReceiver)
     */
    private void sendClickEvent(Context context, Bundle extras) {
        // Follows the same class-or-action fallback as sendReceiveEvent, but adds no category. It
        // returns at once when no click receiver class is configured.
        String action = PushSettings.getNotiReceiverAction(context);
        String componentName = PushSettings.getNotiReceiverClass(context);

        if (TextUtils.isEmpty(componentName)) {
            return;
        }

        if (PushSettings.isReceiverRegistered(context, componentName)) {

            Intent innerIntent = null;
            try {
                Class<?> targetClass = Class.forName(componentName);
                innerIntent = new Intent(context, targetClass).putExtras(extras);
                innerIntent.setAction(action);
            } catch (ClassNotFoundException e) {
                Logger.info("cannot found (" + componentName + ")");
            }
            if (innerIntent == null) {
                innerIntent = new Intent(action).putExtras(extras);
            }

            Logger.info("sendClickEvent " + innerIntent.toString());

            context.sendBroadcast(innerIntent);

        } else {
            Logger.warn("you must declare " + componentName + " on your AndroidManifest.xml first");
        }
    }

    /**
     * API 26 and above need startForegroundService to start a service from the background, and the
     * service is then expected to call startForeground promptly.
     */
    private void startRichService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * save a Log for Push Message
     *
     * @param logDatabase database for push messages
     * @param msgId       push message id
     */
    private void saveMessageLog(LogDatabase logDatabase, String msgId) {
        // Writes a record that is unread and not deleted, with fixed expireTime and status values
        // and the message id passed in from the "i" extra.
        Logger.info("msg inserted");
        MessageRecord tmsMessageObject = new MessageRecord();
        tmsMessageObject.readFlag = "N";
        tmsMessageObject.deleteFlag = "N";
        tmsMessageObject.expireTime = "999999";
        tmsMessageObject.status = "0";
        tmsMessageObject.msgId = msgId;

        logDatabase.insertMessage(tmsMessageObject);

    }

}
