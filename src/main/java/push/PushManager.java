/*
 * Keeps a single push configuration object whose methods store notification, sound, badge and
 * receiver settings through PushSettings and SharedPrefs. All of them use the most recent context
 * passed to getInstance. Construction opens LogDatabase and seeds default flags once. Builder then
 * writes project, key, server and logging settings and can run applyConfig, which copies a
 * PopupSettings object into stored settings field by field. initViewer creates the shared
 * NotificationPopup that getViewer returns.
 */
package push;

import db.LogDatabase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tms.sdk.push.PushReceiver;

import java.io.Serializable;

import popup.Logger;
import popup.PopupSettings;
import popup.PushSettings;
import popup.SharedPrefs;
import popup.StringUtils;

public class PushManager implements Serializable {
    private static PushManager instance = null;
    /**
     * Static and replaced on every getInstance call, so all instance methods use the last context
     * handed in.
     */
    private static Context appContext = null;

    private LogDatabase logDatabase = null;
    public boolean registered = false;
    /**
     * Stays null until initViewer runs.
     */
    private static NotificationPopup viewer = null;

    public static PushManager getInstance(Context context) {
        Logger.debug("getInstance:projectId=" + PushSettings.getGcmProjectId(context));
        if (instance == null) {
            instance = new PushManager(context);
        }
        instance.setAppContext(context);
        return instance;
    }

    private PushManager(Context context) {
        this.logDatabase = LogDatabase.getInstance(context);
        Logger.info("Version:3.9.32,UpdateDate:202211211821");
        initFlags(context);
    }

    /**
     * Writes each default only when the stored value is empty, so values from earlier runs or
     * setters are kept. The defaults are ring and vibration "Y", alert "N", logged-in state "N"
     * and max_user_msg_id "-1".
     */
    private void initFlags(Context context) {
        if (StringUtils.isEmpty(SharedPrefs.get(context, "ring_flag"))) {
            SharedPrefs.put(context, "ring_flag", "Y");
        }
        if (StringUtils.isEmpty(SharedPrefs.get(context, "vibe_flag"))) {
            SharedPrefs.put(context, "vibe_flag", "Y");
        }
        if (StringUtils.isEmpty(SharedPrefs.get(context, "alert_flag"))) {
            SharedPrefs.put(context, "alert_flag", "N");
        }
        if (StringUtils.isEmpty(SharedPrefs.get(context, "logined_state"))) {
            SharedPrefs.put(context, "logined_state", "N");
        }
        if (StringUtils.isEmpty(SharedPrefs.get(context, "max_user_msg_id"))) {
            SharedPrefs.put(context, "max_user_msg_id", "-1");
        }
    }

    /**
     * An id of -1 clears the stored large icon. Any other id is decoded into a Bitmap from the app
     * resources and stored.
     */
    private void setLargeIconRes(int resId) {
        if (resId == -1) {
            PushSettings.saveLargeIcon(appContext, null);
            return;
        }
        PushSettings.saveLargeIcon(appContext, BitmapFactory.decodeResource(appContext.getResources(), resId));
    }

    private void setLargeIconBitmap(Bitmap bitmap) {
        PushSettings.saveLargeIcon(appContext, bitmap);
    }

    private void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Sends an explicit broadcast to PushReceiver carrying the badge action, badge type 4 and the
     * clearNotifications flag.
     */
    public void sendBadgeBroadcast(boolean clearNotifications) {
        Intent intent = new Intent(appContext, PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 4);
        intent.putExtra("pushreceiver.badge.extra", clearNotifications);
        appContext.sendBroadcast(intent);
    }

    public String getRegistrationId() {
        return PushSettings.getCustId(appContext);
    }

    public void setDoNotDisturb(boolean enabled) {
        SharedPrefs.put(appContext, "do_not_disturb_flag", enabled ? "Y" : "N");
    }

    /**
     * Stores the two strings joined with no separator. For example, "2200" and "0700" are stored
     * as "22000700".
     */
    public void setDoNotDisturbTime(String startTime, String endTime) {
        SharedPrefs.put(appContext, "do_not_disturb_time", startTime + endTime);
    }

    public void setBadgeEnabled(Boolean enabled) {
        PushSettings.setPopupActivity(appContext, enabled);
    }

    public void setSoundEnabled(Boolean enabled) {
        PushSettings.setNotiOrPopupSetting(appContext, enabled);
    }

    /**
     * Copies settings one at a time. Most are written only when their guard flag or
     * non-null/non-empty check passes, so unset fields keep what is already stored. The title,
     * content text and layout class are written unconditionally.
     */
    public void applyConfig(PopupSettings popupSettings) {
        if (popupSettings == null) {
            Logger.info("NotificationConfig cannot be null");
            return;
        }
        if (popupSettings.isHasImage()) {
            PushSettings.setBigTextMode(appContext, popupSettings.isCancelable());
        }
        if (popupSettings.isFooterVisible()) {
            PushSettings.setNotiGroupFlag(appContext, popupSettings.isDimBackground());
        }
        if (popupSettings.isFocusable()) {
            PushSettings.setNotificationStackable(appContext, popupSettings.isStatusBarHidden());
        }
        PushSettings.setTmsNotiContent(appContext, popupSettings.getTitle());
        if (popupSettings.isAnimatedClose()) {
            setVibeEnabled(popupSettings.isKeepScreenOn());
        }
        if (popupSettings.isHasProgress()) {
            setRingEnabled(popupSettings.isShowTitle());
        }
        if (popupSettings.isFixedHeight()) {
            setAlertEnabled(popupSettings.isHideOnTouch());
        }
        if (popupSettings.isAutoDismissSet()) {
            setBadgeEnabled(popupSettings.isAutoDismiss());
        }
        if (popupSettings.isFocusOnShow()) {
            PushSettings.setScreenWakeupFlag(appContext, popupSettings.isFullScreen());
        }
        if (popupSettings.getContentClass() != null) {
            PushSettings.setPushPopupActivity(appContext, popupSettings.getContentClass());
        }
        if (popupSettings.isDismissibleSet()) {
            PushSettings.setNotificationUseCustomLayout(appContext, popupSettings.isDismissible());
        }
        if (popupSettings.isHeaderVisibleSet()) {
            PushSettings.setTmsSetIcon(appContext, popupSettings.getHeaderIcon());
        }
        if (popupSettings.isPaddingLeftSet()) {
            setLargeIconRes(popupSettings.getPaddingLeft());
        }
        if (popupSettings.isHasButtons()) {
            PushSettings.setTmsNotiBack(appContext, popupSettings.getPaddingTop());
        }
        if (popupSettings.isBottomVisible()) {
            PushSettings.setTmsSetNotiSound(appContext, popupSettings.getMarginTop());
        }
        PushSettings.setNotificationChannelIdSetByForced(appContext, popupSettings.getContentText());
        if (popupSettings.getMessageText() != null) {
            PushSettings.setNotificationChannelName(appContext, popupSettings.getMessageText());
        }
        if (popupSettings.getSubtitle() != null) {
            PushSettings.setNotificationChannelDescription(appContext, popupSettings.getSubtitle());
        }
        if (popupSettings.getTitleText() != null) {
            PushSettings.setNotificationChannelMutedName(appContext, popupSettings.getTitleText());
        }
        if (popupSettings.getBottomText() != null) {
            PushSettings.setNotificationChannelMutedDescription(appContext, popupSettings.getBottomText());
        }
        if (popupSettings.isRichText()) {
            PushSettings.setCanModifyNotificationChannelByUser(appContext, popupSettings.isRichTextOn());
        }
        if (!TextUtils.isEmpty(popupSettings.getHeaderType())) {
            PushSettings.setNotiReceiverAction(appContext, popupSettings.getHeaderType());
        }
        if (popupSettings.getHeaderClass() != null) {
            PushSettings.setNotiReceiverClass(appContext, popupSettings.getHeaderClass());
        }
        if (!TextUtils.isEmpty(popupSettings.getBottomTitle())) {
            PushSettings.setPushReceiverAction(appContext, popupSettings.getBottomTitle());
        }
        if (popupSettings.getBottomClass() != null) {
            PushSettings.setPushReceiverClass(appContext, popupSettings.getBottomClass());
        }
        if (popupSettings.getFooterTitle() != null) {
            PushSettings.setNotificationInterceptorAction(appContext, popupSettings.getFooterTitle());
        }
        if (popupSettings.getFooterClass() != null) {
            PushSettings.setNotificationInterceptorReceiver(appContext, popupSettings.getFooterClass());
        }
        if (popupSettings.isBlurBackground()) {
            PushSettings.setNotificationPriority(appContext, popupSettings.getMarginStart());
        }
        if (popupSettings.isFullWidth()) {
            PushSettings.setNotificationImportance(appContext, popupSettings.getPaddingBottom());
        }
        if (popupSettings.isWrapContentSet()) {
            setDoNotDisturb(popupSettings.isWrapContent());
        }
        if (!TextUtils.isEmpty(popupSettings.getFooterText()) && !TextUtils.isEmpty(popupSettings.getImageUrl())) {
            setDoNotDisturbTime(popupSettings.getFooterText(), popupSettings.getImageUrl());
        }
        if (popupSettings.getBitmap() != null) {
            setLargeIconBitmap(popupSettings.getBitmap());
        }
        if (popupSettings.isHasImageFlag()) {
            PushSettings.setNotificationShowThumbnail(appContext, popupSettings.isShowBottomBar());
        }
        if (popupSettings.isHasLayout()) {
            PushSettings.setShowThumbnailWhenExpanded(appContext, popupSettings.isLayoutShown());
        }
        if (popupSettings.isShowIconSet()) {
            PushSettings.setShowLargeIconWhenExpanded(appContext, popupSettings.isShowIcon());
        }
        // Scale, padding and ratio types need the custom-layout flag to be stored already.
        // setNotificationUseCustomLayout runs earlier in this method, so one config can enable
        // both in a single call. Otherwise a warning is logged and the value is dropped.
        if (popupSettings.isScrollable()) {
            if (PushSettings.isNotificationUseCustomLayout(appContext)) {
                PushSettings.setNotificationExpandedImageScaleType(appContext, popupSettings.getScaleType());
            } else {
                Logger.warn("If you want to use ImageScaleType, you must call useCustomLayout(true)");
            }
        }
        if (popupSettings.hasPaddingType()) {
            if (PushSettings.isNotificationUseCustomLayout(appContext)) {
                PushSettings.setNotificationExpandedPaddingType(appContext, popupSettings.getImageRes());
            } else {
                Logger.warn("If you want to use ImagePaddingType, you must call useCustomLayout(true)");
            }
        }
        if (popupSettings.isAnimatedOpen()) {
            if (PushSettings.isNotificationUseCustomLayout(appContext)) {
                PushSettings.setNotificationExpandedRatioType(appContext, popupSettings.getPosition());
            } else {
                Logger.warn("If you want to use ImageRatioType, you must call useCustomLayout(true)");
            }
        }
        // Reads the integer meta-data TMS_SET_ICON from the manifest. A missing bundle, a missing
        // key or a non-integer value all end in the catch and leave 0.
        int smallIcon = 0;
        try {
            smallIcon = ((Integer) appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData.get("TMS_SET_ICON")).intValue();
        } catch (Exception e) {
        }
        // The exception is thrown after the settings above are written. Those stay stored, and
        // only the remaining click-activity settings are skipped.
        if (smallIcon == 0) {
            throw new IllegalArgumentException("AndroidManifest에 smallIcon이 설정되어 있지 않습니다. 필수값이므로 설정하여 주시기 바랍니다.\n예시)<meta-data android:name=\"TMS_SET_ICON\" android:resource=\"@drawable/...\"/>");
        }
        if (!TextUtils.isEmpty(popupSettings.getIconName())) {
            PushSettings.setNotificationClickActivityAction(appContext, popupSettings.getIconName());
        }
        // Written even when getLayoutClass returns null.
        PushSettings.setNotificationClickActivityClass(appContext, popupSettings.getLayoutClass());
        if (popupSettings.isShowBackButtonSet()) {
            PushSettings.setClickActivityUseBackStack(appContext, popupSettings.isShowBackButton());
        }
        if (popupSettings.isTouchOutside()) {
            PushSettings.setClickActivityFlags(appContext, popupSettings.getTextGravity());
        }
        if (popupSettings.isAnimatedSet()) {
            PushSettings.setClickActivityFlagsEnabled(appContext, popupSettings.isAnimated());
        }
    }

    public static NotificationPopup getViewer() {
        return viewer;
    }

    public void setAlertEnabled(boolean enabled) {
        SharedPrefs.put(appContext, "alert_flag", enabled ? "Y" : "N");
    }

    /**
     * Passes this app's package name. Preview mode and the title only take effect if this call
     * creates the first NotificationPopup.
     */
    public void initViewer(Boolean previewMode, String dialogClassName) {
        viewer = NotificationPopup.init(appContext, appContext.getPackageName(), previewMode, dialogClassName);
    }

    /**
     * registered is set only here and is not restored from storage, so it starts false for each
     * new instance.
     */
    public void register(String registrationId) {
        PushSettings.setRegistrationId(appContext, registrationId);
        this.registered = true;
    }

    public void setRingEnabled(boolean enabled) {
        SharedPrefs.put(appContext, "ring_flag", enabled ? "Y" : "N");
    }

    public void setVibeEnabled(boolean enabled) {
        SharedPrefs.put(appContext, "vibe_flag", enabled ? "Y" : "N");
    }

    /**
     * Collects optional settings and writes them in build. The *Set flags tell an explicit false
     * apart from an unset value. Strings are written only when non-empty, so builder fields left
     * unset leave stored values unchanged.
     */
    public static class Builder {
        private boolean logEnabledSet;
        private boolean mqttFlagSet;
        private String logTag = null;
        private String mqttTcpUrl = null;
        private String mqttSslUrl = null;
        private PopupSettings notificationConfig = null;
        private String projectId = null;
        private String appKey = null;
        private String serverUrl = null;
        private boolean logEnabled = false;
        private boolean mqttFlag = false;

        /**
         * getInstance runs first, so appContext is set before applyConfig uses it.
         */
        public PushManager build(Context context) {
            PushManager pushManager = PushManager.getInstance(context);
            if (!TextUtils.isEmpty(this.projectId)) {
                PushSettings.setGcmProjectId(context, this.projectId);
            }
            if (!TextUtils.isEmpty(this.appKey)) {
                PushSettings.setAppKey(context, this.appKey);
            }
            if (!TextUtils.isEmpty(this.serverUrl)) {
                PushSettings.setServerUrl(context, this.serverUrl);
            }
            if (this.logEnabledSet) {
                Logger.setLogEnabled(context, this.logEnabled);
            }
            if (!TextUtils.isEmpty(this.logTag)) {
                Logger.setLogTag(context, this.logTag);
            }
            if (this.mqttFlagSet) {
                PushSettings.setMqttFlag(context, this.mqttFlag);
            }
            // If either URL is present, both are stored, with the SSL URL passed first and the TCP
            // URL second.
            if (!TextUtils.isEmpty(this.mqttTcpUrl) || !TextUtils.isEmpty(this.mqttSslUrl)) {
                PushSettings.setMqttServerUrls(context, this.mqttSslUrl, this.mqttTcpUrl);
            }
            if (this.notificationConfig != null) {
                pushManager.applyConfig(this.notificationConfig);
            }
            return pushManager;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            this.logEnabledSet = true;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setNotificationConfig(PopupSettings notificationConfig) {
            this.notificationConfig = notificationConfig;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }
    }
}
