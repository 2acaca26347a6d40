/*
 * Static accessors for a push-messaging component's configuration. Each setter writes a string
 * into SharedPrefs, usually "Y"/"N" for booleans or decimal text for numbers, and the matching
 * getter reads it back. When the stored string is empty, many getters fall back to PrefsHelper's
 * value under a related key and then to a hard-coded default, so a value set at runtime overrides
 * static configuration. Icon, sound and some notification strings also read the app manifest's
 * meta-data, two bitmaps are cached as PNG files under the cache directory, and JSON lists such as
 * the read-message list are kept in Prefs. The two enc_key methods share one key derived by
 * getSecretKey.
 */
package popup;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import security.CipherUtils;
import security.CryptoUtils;
import crypto.KeyUtils;
import push.ImageSizeType;
import push.PaddingType;

/**
 * 환경설정값을 담고 있는 클래스입니다.
 */
public abstract class PushSettings {

    /**
     * Seed text for getSecretKey. The stored enc_key value is encoded and decoded with the key
     * derived from these bytes, so editing them changes that key, and values stored earlier will
     * no longer decode to the same text.
     */
    private static byte[] keyBytes = new byte[]{'Y', 'O', 'U', 'R', '_', 'S', 'E', 'C', 'R', 'E', 'T', '_', 'K', 'E', 'Y', '_'};

    /**
     * Reads targetSdkVersion from this app's own ApplicationInfo. Any failure is printed and
     * reported as 0, which is not a real SDK level, so callers should treat 0 as "unknown".
     */
    public static int getTargetSdkVersion(Context context) {

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return ai.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Looks up the label through PackageManager, using the package named in this context's
     * ApplicationInfo. If the lookup throws anything, including NameNotFoundException, the package
     * name itself is returned instead of a label.
     */
    public static String getAppLabel(Context context) {

        PackageManager pm = context.getPackageManager();
        ApplicationInfo pai = null;
        try {
            pai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageName();
        } catch (Throwable t) {
            return context.getPackageName();
        }
        // getApplicationInfo throws rather than returning null, so after a successful lookup the
        // label branch runs. The CharSequence label is cast to String.
        return (String) (pai != null ? pm.getApplicationLabel(pai) : context.getPackageName());
    }

    public static String getOwnPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Chooses the MQTT broker URL by the private protocol flag. "S" selects the SSL entry;
     * anything else, including an empty flag, selects the TCP entry. A URL saved through
     * setMqttServerUrls wins. Otherwise PrefsHelper is asked under a differently spelled key
     * (mqtt_server_url_ssl or mqtt_server_url_tcp). Exceptions are printed and give an empty
     * string.
     */
    public static String getMqttServerUrl(Context context) {

        try {

            String url = "";
            String key = "";

            String privateProtocol = getPrivateProtocol(context);

            if ("S".equals(privateProtocol)) {

                url = SharedPrefs.getString(context, "mqtt_server_ssl_url");
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
                key = "mqtt_server_url_ssl";

            } else {

                url = SharedPrefs.getString(context, "mqtt_server_tcp_url");
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
                key = "mqtt_server_url_tcp";
            }

            // Reached only when no runtime URL is stored. key was set by whichever protocol branch
            // ran above, and PrefsHelper's answer is returned even if it is empty.
            return PrefsHelper.getValue(context, key);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getPrivateProtocol(Context context) {
        return SharedPrefs.getString(context, "private_protocol");
    }

    /**
     * Returns the stored registration id, or the literal "noToken" when the stored value is empty.
     * Callers therefore always get non-empty text and must compare against "noToken" to detect a
     * missing token.
     */
    public static String getRegistrationIdOrNoToken(Context context) {

        String token = SharedPrefs.getString(context, "registration_id");
        if (TextUtils.isEmpty(token)) {
            return "noToken";
        }

        return token;
    }

    /**
     * Scans the receivers declared in this app's own manifest (GET_RECEIVERS) for one whose name
     * equals receiverClassName exactly. ActivityInfo.name holds the fully qualified class name, so
     * a short name such as ".MyReceiver" will not match. The loop does not stop at the first hit.
     * A package with no receivers leaves list null, and the result stays false.
     */
    public static boolean isReceiverRegistered(Context context, String receiverClassName) {

        PackageManager pm = context.getPackageManager();
        boolean isReceiverRegistered = false;
        try {
            PackageInfo info = pm.getPackageInfo(getOwnPackageName(context), PackageManager.GET_RECEIVERS);
            ActivityInfo[] list = info.receivers;
            for (int i = 0; list != null && i < list.length; i++) {

                ActivityInfo ai = list[i];

                if (receiverClassName.equals(ai.name)) {
                    isReceiverRegistered = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isReceiverRegistered;
    }

    /**
     * Same manifest scan as isReceiverRegistered, but the name compared is
     * receiverClass.getCanonicalName(). receiverClass must be non-null, because it is dereferenced
     * on every pass through the loop.
     */
    public static boolean isReceiverClassRegistered(Context context, Class receiverClass) {

        PackageManager pm = context.getPackageManager();
        boolean isReceiverRegistered = false;
        try {
            PackageInfo info = pm.getPackageInfo(getOwnPackageName(context), PackageManager.GET_RECEIVERS);
            ActivityInfo[] list = info.receivers;
            for (int i = 0; list != null && i < list.length; i++) {

                ActivityInfo ai = list[i];

                if (receiverClass.getCanonicalName().equals(ai.name)) {
                    isReceiverRegistered = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isReceiverRegistered;
    }

    public static void setAppKey(Context context, String appKey) {
        SharedPrefs.putString(context, "app_key", appKey);
    }

    /**
     * Empty or null URLs are ignored, so this cannot clear a stored server URL. Once one is
     * stored, getServerUrl keeps returning it and never reaches PrefsHelper's api_server_url.
     */
    public static void setServerUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url))
            SharedPrefs.putString(context, "server_url", url);
    }

    public static void setUuid(Context context, String uuid) {
        SharedPrefs.putString(context, "uuid", uuid);
    }

    public static void setCustId(Context context, String custId) {
        SharedPrefs.putString(context, "cust_id", custId);
    }

    public static void setAppUserId(Context context, String appUserId) {
        SharedPrefs.putString(context, "app_user_id", appUserId);
    }

    public static void setRegistrationId(Context context, String registrationId) {
        SharedPrefs.putString(context, "registration_id", registrationId);
    }

    /**
     * Runtime URL first, then PrefsHelper's api_server_url. An exception from either lookup is
     * printed and turned into an empty string.
     */
    public static String getServerUrl(Context context) {

        try {
            String url = SharedPrefs.getString(context, "server_url");
            if (!TextUtils.isEmpty(url))
                return url;
            return PrefsHelper.getValue(context, "api_server_url");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getUuid(Context context) {
        return SharedPrefs.getString(context, "uuid");
    }

    public static String getCustId(Context context) {
        return SharedPrefs.getString(context, "cust_id");
    }

    public static String getAppUserId(Context context) {
        return SharedPrefs.getString(context, "app_user_id");
    }

    /**
     * Same order as getServerUrl: stored app_key, then PrefsHelper's app_key. PrefsHelper's result
     * is returned even when empty; only an exception produces the explicit "" fallback.
     */
    public static String getAppKey(Context context) {
        try {
            String key = SharedPrefs.getString(context, "app_key");
            if (TextUtils.isEmpty(key)) {
                key = PrefsHelper.getValue(context, "app_key");
            }
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Stores encKey only after passing it through CipherUtils.encrypt with the key from
     * getSecretKey. getEncryptionKey reads enc_key back and decodes it with the same derived key,
     * so both sides depend on keyBytes staying unchanged.
     */
    public static void setEncryptionKey(Context context, String encKey) {

        String encodedEncKey = CipherUtils.encrypt(encKey, getSecretKey());
        SharedPrefs.putString(context, "enc_key", encodedEncKey);
    }

    public static String getEncryptionKey(Context context) {

        String encodedEncKey = SharedPrefs.getString(context, "enc_key");
        String decodedEncKey = CryptoUtils.decrypt(encodedEncKey, getSecretKey());

        return decodedEncKey;
    }

    public static void setNotiGroupFlag(Context context, boolean flag) {
        SharedPrefs.putString(context, "noti_group_flag", flag ? "Y" : "N");
    }

    /**
     * Grouping is on by default. A stored value wins, then PrefsHelper's noti_group_flag, and true
     * is returned only when both are empty. Any other non-empty text, such as "y" or "N", counts
     * as false.
     */
    public static boolean isNotiGroupEnabled(Context context) {

        String notiGroupFlag = SharedPrefs.getString(context, "noti_group_flag");
        if (!TextUtils.isEmpty(notiGroupFlag)) {
            return "Y".equals(notiGroupFlag);
        } else {
            // The same PrefsHelper key is the fallback for isNotificationStackable, so with no
            // runtime values both methods give the same answer.
            notiGroupFlag = PrefsHelper.getValue(context, "noti_group_flag");
            if (!TextUtils.isEmpty(notiGroupFlag)) {
                return "Y".equals(notiGroupFlag);
            }
            return true;
        }
    }

    public static void setMqttFlag(Context context, boolean flag) {
        SharedPrefs.putString(context, "mqtt_flag", flag ? "Y" : "N");
    }


    /**
     * Builds a JSON object with msgId and the current DateUtils workday. JSONObject.put with a
     * null msgId leaves that key out rather than storing a null value.
     */
    public static JSONObject buildMessageJson(String msgId) {

        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId);
            json.put("workday", DateUtils.getWorkday());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while filling the object yields null, not a partly built object, so
            // callers must null-check the result.
            return null;
        }
        return json;
    }

    public static void setGcmProjectId(Context context, String projectId) {
        if (!TextUtils.isEmpty(projectId))
            SharedPrefs.putString(context, "gcm_project_id", projectId);
    }

    public static String getGcmProjectId(Context context) {

        String gcmProjectId = SharedPrefs.getString(context, "gcm_project_id");

        if (!TextUtils.isEmpty(gcmProjectId)) {
            return gcmProjectId;
        } else {
            return PrefsHelper.getValue(context, "gcm_project_id");
        }
    }

    /**
     * A null class is ignored rather than clearing the setting. The canonical name stored here is
     * what getNotiReceiverClass returns; PrefsHelper's value is used only while nothing is stored.
     */
    public static void setNotiReceiverClass(Context context, Class clazz) {
        if (clazz == null) return;
        SharedPrefs.putString(context, "noti_receiver_class", clazz.getCanonicalName());
    }

    public static String getNotiReceiverClass(Context context) {

        String className = SharedPrefs.getString(context, "noti_receiver_class");

        if (!TextUtils.isEmpty(className)) {
            return className;
        } else {
            return PrefsHelper.getValue(context, "noti_receiver_class");
        }
    }

    public static void setNotiReceiverAction(Context context, String action) {
        if (TextUtils.isEmpty(action)) return;
        SharedPrefs.putString(context, "noti_receiver_action", action);
    }

    /**
     * Resolves the click action in four steps: the stored value, PrefsHelper's
     * noti_receiver_action, PrefsHelper's noti_receiver, and finally a built default. The first
     * non-empty step wins.
     */
    public static String getNotiReceiverAction(Context context) {

        String action = SharedPrefs.getString(context, "noti_receiver_action");

        if (!TextUtils.isEmpty(action)) {
            return action;
        }

        action = PrefsHelper.getValue(context, "noti_receiver_action");

        if (!TextUtils.isEmpty(action)) {
            return action;
        }

        action = PrefsHelper.getValue(context, "noti_receiver");

        if (!TextUtils.isEmpty(action)) {
            return action;
        }

        // Built default: a fixed click prefix followed by this app's package name. For package
        // com.example.app the action ends in ".com.example.app", which keeps it distinct per
        // installed app.
        return "com.tms.sdk.click." + getOwnPackageName(context);
    }

    public static void setPushReceiverClass(Context context, Class clazz) {
        if (clazz == null) return;
        SharedPrefs.putString(context, "push_receiver_class", clazz.getCanonicalName());
    }

    public static String getPushReceiverClass(Context context) {

        String className = SharedPrefs.getString(context, "push_receiver_class");

        if (!TextUtils.isEmpty(className)) {
            return className;
        } else {
            return PrefsHelper.getValue(context, "push_receiver_class");
        }
    }

    public static void setPushReceiverAction(Context context, String action) {
        if (TextUtils.isEmpty(action)) return;
        SharedPrefs.putString(context, "push_receiver_action", action);
    }

    /**
     * Three-step lookup: stored value, then PrefsHelper's push_receiver_action, then the fixed
     * push prefix plus the package name. Unlike the click action, there is no extra
     * noti_receiver-style key.
     */
    public static String getPushReceiverAction(Context context) {

        String action = SharedPrefs.getString(context, "push_receiver_action");

        if (!TextUtils.isEmpty(action)) {
            return action;
        }

        action = PrefsHelper.getValue(context, "push_receiver_action");

        if (!TextUtils.isEmpty(action)) {
            return action;
        }

        return "com.tms.sdk.push." + getOwnPackageName(context);
    }

    public static void setMqttServerUrls(Context context, String... url) {

        if (!TextUtils.isEmpty(url[0]))
            SharedPrefs.putString(context, "mqtt_server_ssl_url", url[0]);

        if (!TextUtils.isEmpty(url[1]))
            SharedPrefs.putString(context, "mqtt_server_tcp_url", url[1]);
    }

    /**
     * Returns the stored text as is (not only Y or N), then PrefsHelper's value. "N" is returned
     * when both are empty or a lookup throws. setMqttFlag itself writes only "Y" or "N".
     */
    public static String getMqttFlag(Context context) {

        try {
            String mqttFlag = SharedPrefs.getString(context, "mqtt_flag");

            if (!TextUtils.isEmpty(mqttFlag)) {
                return mqttFlag;
            } else {
                mqttFlag = PrefsHelper.getValue(context, "mqtt_flag");
                if (!TextUtils.isEmpty(mqttFlag)) {
                    return mqttFlag;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "N";
    }

    /**
     * Whether an invalid push may restart the MQTT service: stored value, then PrefsHelper, "N"
     * when neither is set.
     */
    public static String getMqttForceStartFlag(Context context) {

        String flag = SharedPrefs.getString(context, "mqtt_force_start_flag");
        if (TextUtils.isEmpty(flag)) {
            flag = PrefsHelper.getValue(context, "mqtt_force_start_flag");
        }

        return TextUtils.isEmpty(flag) ? "N" : flag;
    }

    /**
     * A null class stores the empty string, which getNotificationClickActivityClass treats as
     * unset. Passing null therefore clears the runtime choice and re-enables the PrefsHelper
     * fallback, whereas the receiver-class setters above simply ignore null.
     */
    public static void setNotificationClickActivityClass(Context context, Class clazz) {

        String className = "";

        if (clazz != null) {
            className = clazz.getCanonicalName();
        }

        SharedPrefs.putString(context, "NotificationClickActivityClass", className);
    }

    public static String getNotificationClickActivityClass(Context context) {

        String className = SharedPrefs.getString(context, "NotificationClickActivityClass");

        if (!TextUtils.isEmpty(className)) {
            return className;
        } else {
            className = PrefsHelper.getValue(context, "push_click_activity_class");
            if (!TextUtils.isEmpty(className)) {
                return className;
            }
        }

        // When neither source has a name the result is null, not an empty string, so callers must
        // check it before using it.
        return null;
    }

    public static void setNotificationClickActivityAction(Context context, String action) {
        if (TextUtils.isEmpty(action)) return;
        SharedPrefs.putString(context, "NotificationClickActivityAction", action);
    }

    public static void setClickActivityFlagsEnabled(Context context, boolean enabled) {
        SharedPrefs.putString(context, "NotificationClickActivityFlagsEnable", enabled ? "Y" : "N");
    }

    /**
     * Defaults to false. A stored Y/N wins over PrefsHelper's push_click_activity_flag_enable. The
     * flag bits themselves come from getClickActivityFlags.
     */
    public static boolean isClickActivityFlagsEnabled(Context context) {

        String flagEnable = SharedPrefs.getString(context, "NotificationClickActivityFlagsEnable");
        if (!TextUtils.isEmpty(flagEnable))
            return "Y".equals(flagEnable);

        flagEnable = PrefsHelper.getValue(context, "push_click_activity_flag_enable");
        if (!TextUtils.isEmpty(flagEnable))
            return "Y".equals(flagEnable);

        return false;
    }

    public static void setClickActivityUseBackStack(Context context, boolean useBackStack) {
        SharedPrefs.putString(context, "NotificationClickActivityUseBackStack", useBackStack ? "Y" : "N");
    }

    public static boolean isClickActivityUseBackStack(Context context) {

        String backStackEnable = SharedPrefs.getString(context, "NotificationClickActivityUseBackStack");
        if (!TextUtils.isEmpty(backStackEnable))
            return "Y".equals(backStackEnable);

        backStackEnable = PrefsHelper.getValue(context, "push_click_activity_backstack");
        if (!TextUtils.isEmpty(backStackEnable))
            return "Y".equals(backStackEnable);

        return false;
    }

    /**
     * Stores flags as decimal text through "%d", so high-bit values keep their sign. For example,
     * 0x10000000 is stored as "268435456" and 0x80000000 as "-2147483648".
     */
    public static void setClickActivityFlags(Context context, int flags) {
        SharedPrefs.putString(context, "NotificationClickActivityFlags", String.format("%d", flags));
    }

    /**
     * Returns the raw decimal text, or "" when neither source has one. Parsing it into intent
     * flags is left to the caller, who must handle the empty case.
     */
    public static String getClickActivityFlags(Context context) {

        String flags = SharedPrefs.getString(context, "NotificationClickActivityFlags");
        if (!TextUtils.isEmpty(flags))
            return flags;

        flags = PrefsHelper.getValue(context, "push_click_activity_flag");
        if (!TextUtils.isEmpty(flags))
            return flags;

        return "";
    }

    public static String getNotificationClickActivityAction(Context context) {

        String action = SharedPrefs.getString(context, "NotificationClickActivityAction");
        if (!TextUtils.isEmpty(action))
            return action;

        action = PrefsHelper.getValue(context, "push_click_activity_action");
        if (!TextUtils.isEmpty(action)) {
            return action;
        }

        // Built default: the fixed click-activity prefix plus this app's package name, used only
        // when neither the stored value nor PrefsHelper's push_click_activity_action is set.
        return "com.tms.sdk.push.clickActivity." + getOwnPackageName(context);
    }

    /**
     * Parses the stored decimal importance. A missing or non-numeric value gives
     * NotificationManager.IMPORTANCE_HIGH. There is no PrefsHelper fallback for this setting.
     */
    public static int getNotificationImportance(Context context) {

        String importance = SharedPrefs.getString(context, "notification_importance");
        try {
            if (!TextUtils.isEmpty(importance)) {
                return Integer.parseInt(importance);
            }
        } catch (Exception e) {
        }

        return NotificationManager.IMPORTANCE_HIGH;
    }

    /**
     * Stackable defaults to true. An explicit stored Y/N from setNotificationStackable wins over
     * the shared PrefsHelper group flag.
     */
    public static boolean isNotificationStackable(Context context) {

        String isNotificationStackable = SharedPrefs.getString(context, "notification_stackable");
        if (!TextUtils.isEmpty(isNotificationStackable)) {
            return "Y".equals(isNotificationStackable);
        } else {
            isNotificationStackable = PrefsHelper.getValue(context, "noti_group_flag");
            if (!TextUtils.isEmpty(isNotificationStackable)) {
                return "Y".equals(isNotificationStackable);
            }
            return true;
        }
    }

    /**
     * Custom layout is opt-in: an unset value or anything other than "Y" means false.
     */
    public static boolean isNotificationUseCustomLayout(Context context) {

        String isUseLayout = SharedPrefs.getString(context, "notification_use_custom_layout");
        if (TextUtils.isEmpty(isUseLayout)) return false;
        return "Y".equals(isUseLayout);
    }

    /**
     * The stored text is an enum ordinal written by setNotificationExpandedPaddingType, matched by
     * position against PaddingType.values(). For example, "1" picks the second declared constant.
     * An out-of-range number, non-numeric text or an empty value leaves HAS_PADDING. Reordering
     * PaddingType's constants changes what already stored numbers mean.
     */
    public static PaddingType getExpandedPaddingType(Context context) {

        PaddingType paddingType = PaddingType.HAS_PADDING;
        String typeStr = SharedPrefs.getString(context, "notification_expanded_padding_type");

        try {

            if (!TextUtils.isEmpty(typeStr)) {

                int typeInt = Integer.parseInt(typeStr);

                // Linear search by ordinal instead of values()[typeInt], so an out-of-range index
                // simply finds no match instead of throwing.
                for (PaddingType type : PaddingType.values()) {
                    if (type.ordinal() == typeInt) {
                        paddingType = type;
                        break;
                    }
                }
            }

            return paddingType;

        } catch (Exception e) {
            return paddingType;
        }
    }

    /**
     * Same ordinal scheme against ImageSizeType, defaulting to FIXED. A stored "-1", or a number
     * one past the last ordinal, matches nothing, and FIXED is returned.
     */
    public static ImageSizeType getExpandedRatioType(Context context) {

        ImageSizeType imageSizeType = ImageSizeType.FIXED;
        String typeStr = SharedPrefs.getString(context, "notification_expanded_ratio_type");

        try {

            if (!TextUtils.isEmpty(typeStr)) {

                int typeInt = Integer.parseInt(typeStr);

                for (ImageSizeType type : ImageSizeType.values()) {
                    if (type.ordinal() == typeInt) {
                        imageSizeType = type;
                        break;
                    }
                }
            }

            return imageSizeType;

        } catch (Exception e) {
            return imageSizeType;
        }
    }

    /**
     * Decodes an ImageView.ScaleType ordinal written by setNotificationExpandedImageScaleType. The
     * numbers follow the platform enum's declaration order, and anything unmatched gives
     * CENTER_CROP.
     */
    public static ImageView.ScaleType getExpandedImageScaleType(Context context) {

        ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;

        try {

            String typeStr = SharedPrefs.getString(context, "notification_expanded_image_scale_type");

            if (!TextUtils.isEmpty(typeStr)) {

                int typeInt = Integer.parseInt(typeStr);

                for (ImageView.ScaleType type : ImageView.ScaleType.values()) {
                    if (type.ordinal() == typeInt) {
                        imageScaleType = type;
                        break;
                    }
                }
            }

            return imageScaleType;

        } catch (Exception e) {
            return imageScaleType;
        }
    }

    /**
     * Defaults to true when unset, as does isShowLargeIconWhenExpanded, while
     * isNotificationShowThumbnail defaults to false. Once something is stored, only the exact text
     * "Y" means true.
     */
    public static boolean isShowThumbnailWhenExpanded(Context context) {

        String showThumbnailWhenExpanded = SharedPrefs.getString(context, "notification_show_thumbnail_when_expanded");
        if (TextUtils.isEmpty(showThumbnailWhenExpanded)) return true;

        return "Y".equals(showThumbnailWhenExpanded);
    }

    public static boolean isShowLargeIconWhenExpanded(Context context) {

        String showLargeIconWhenExpanded = SharedPrefs.getString(context, "notification_show_large_icon_when_expanded");
        if (TextUtils.isEmpty(showLargeIconWhenExpanded)) return true;

        return "Y".equals(showLargeIconWhenExpanded);
    }

    public static boolean isNotificationShowThumbnail(Context context) {

        String isShowThumbnail = SharedPrefs.getString(context, "notification_show_thumbnail");
        if (TextUtils.isEmpty(isShowThumbnail)) return false;
        return "Y".equals(isShowThumbnail);
    }

    public static void setScreenWakeupFlag(Context context, boolean flag) {
        SharedPrefs.putString(context, "screen_wakeup_flag", flag ? "Y" : "N");
    }

    /**
     * Screen wake-up defaults to true when neither the stored flag nor PrefsHelper's
     * screen_wakeup_flag is set. Any other non-empty text means false.
     */
    public static boolean isScreenWakeupEnabled(Context context) {

        String flag = SharedPrefs.getString(context, "screen_wakeup_flag");

        if (!TextUtils.isEmpty(flag)) {
            return "Y".equals(flag);
        } else {
            flag = PrefsHelper.getValue(context, "screen_wakeup_flag");
            if (!TextUtils.isEmpty(flag)) {
                return "Y".equals(flag);
            }
            return true;
        }
    }

    public static void setLicenseFlag(Context context, String flag) {
        SharedPrefs.putString(context, "license_flag", flag);
    }

    public static String getPrivateFlag(Context context) {
        return SharedPrefs.getString(context, "private_flag");
    }

    public static String getLicenseFlag(Context context) {
        return SharedPrefs.getString(context, "license_flag");
    }

    /**
     * Null is ignored but an empty name is stored. The getter treats empty as unset and then uses
     * getAppLabel, so passing "" restores the app-label default.
     */
    public static void setNotificationChannelName(Context context, String name) {
        if (name != null)
            SharedPrefs.putString(context, "notification_channel_name", name);
    }

    public static String getNotificationChannelName(Context context) {

        String channelName = SharedPrefs.getString(context, "notification_channel_name");

        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        } else {
            return getAppLabel(context);
        }
    }

    public static void setNotificationChannelMutedName(Context context, String name) {
        if (name != null)
            SharedPrefs.putString(context, "notification_channel_muted_name", name);
    }

    public static String getNotificationChannelMutedName(Context context) {

        String channelMutedName = SharedPrefs.getString(context, "notification_channel_muted_name");

        if (!TextUtils.isEmpty(channelMutedName)) {
            return channelMutedName;
        } else {
            // Fixed fallback name used when no muted-channel name is stored; unlike the normal
            // channel name, it does not depend on the app label.
            return "\ubb34\uc74c \uc54c\ub9bc";
        }
    }

    public static void setNotificationChannelDescription(Context context, String description) {
        if (description != null)
            SharedPrefs.putString(context, "notification_channel_description", description);
    }

    public static void setNotificationChannelMutedDescription(Context context, String description) {
        if (description != null)
            SharedPrefs.putString(context, "notification_channel_muted_description", description);
    }

    /**
     * Channel descriptions have no fallback: the getter returns whatever SharedPrefs yields for
     * the key.
     */
    public static String getNotificationChannelDescription(Context context) {
        return SharedPrefs.getString(context, "notification_channel_description");
    }

    public static String getNotificationChannelMutedDescription(Context context) {
        return SharedPrefs.getString(context, "notification_channel_muted_description");
    }

    public static void setCanModifyNotificationChannelByUser(Context context, boolean canModifyNotificationChannelByUser) {
        SharedPrefs.putString(context, "can_modify_notification_channel_by_user", canModifyNotificationChannelByUser ? "Y" : "N");
    }

    /**
     * Only an exact stored "Y" lets the user modify the channel; an unset value or any other text
     * gives false.
     */
    public static boolean canModifyNotificationChannelByUser(Context context) {

        String canModifyNotificationChannel = SharedPrefs.getString(context, "can_modify_notification_channel_by_user");

        if (!TextUtils.isEmpty(canModifyNotificationChannel)) {
            return canModifyNotificationChannel.equals("Y");
        }

        return false;
    }

    /**
     * Null is written as the empty string, so after this call the key holds text rather than being
     * absent.
     */
    public static void setNotificationChannelIdSetByForced(Context context, String notificationChannelId) {
        SharedPrefs.putString(context, "notification_channel_id_set_by_forced", notificationChannelId == null ? "" : notificationChannelId);
    }

    public static String getNotificationChannelIdSetByForced(Context context) {
        return SharedPrefs.getString(context, "notification_channel_id_set_by_forced");
    }

    /**
     * Null is written as the empty string; see getTmsNotiContent for how a stored value, even an
     * empty one, hides the manifest fallback.
     */
    public static void setTmsNotiContent(Context context, String notiContent) {
        SharedPrefs.putString(context, "TMS_NOTI_CONTENT", notiContent == null ? "" : notiContent);
    }

    public static String getTmsNotiContent(Context context) {

        try {

            String savedNotiContent = SharedPrefs.getString(context, "TMS_NOTI_CONTENT");
            // Any non-null stored text is returned, even an empty one. The manifest
            // TMS_NOTI_CONTENT meta-data is read only when the lookup yields null.
            if (savedNotiContent != null) {
                return savedNotiContent;
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = appInfo.metaData;

            // For the manifest value, empty or absent gives null, while a NameNotFoundException
            // below gives "". Callers can therefore see two different "no content" results.
            String notiContent = bd == null ? null : (String) bd.get("TMS_NOTI_CONTENT");

            if (!TextUtils.isEmpty(notiContent)) {
                return notiContent;
            } else {
                return null;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Zero is written as the empty string, so 0 cannot be saved as a color; it makes
     * getTmsNotiBackColor use the manifest value instead. Other ints are stored as signed decimal:
     * 0xFFFF0000 becomes "-65536".
     */
    public static void setTmsNotiBack(Context context, int backColor) {

        String backColorStr = "";

        if (backColor != 0) {
            backColorStr = String.valueOf(backColor);
        }

        SharedPrefs.putString(context, "TMS_NOTI_BACK", backColorStr);
    }

    public static String getTmsNotiBackColor(Context context) {

        try {
            String backColor = SharedPrefs.getString(context, "TMS_NOTI_BACK");

            if (!TextUtils.isEmpty(backColor)) {
                // Drops the alpha byte and prints the RGB part as six hex digits. "-65536"
                // (0xFFFF0000) gives "#FF0000", and "255" gives "#0000FF". A non-numeric stored
                // value throws NumberFormatException, which the catch clause below does not
                // handle.
                return String.format("#%06X", (0xFFFFFF & Integer.parseInt(backColor)));
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = appInfo.metaData;
            // The manifest string is returned verbatim, without the #RRGGBB reformatting applied
            // to stored values.
            backColor = bd == null ? null : (String) bd.get("TMS_NOTI_BACK");

            if (TextUtils.isEmpty(backColor)) {
                return "";
            } else {
                return backColor;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";

    }

    public static void setTmsSetIcon(Context context, int iconId) {
        SharedPrefs.putString(context, "TMS_SET_ICON", String.valueOf(iconId));
    }

    /**
     * Manifest meta-data TMS_SET_ICON takes priority over the value stored by setTmsSetIcon, the
     * reverse of most settings here. A missing meta-data bundle or key throws inside the try,
     * through a null dereference or null unboxing, and is swallowed, leaving 0. That 0 then
     * selects the stored value; 0 from both sources means no icon is configured.
     */
    public static int getTmsSetIcon(Context context) {

        int tmsIcon = 0;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = appInfo.metaData;
            tmsIcon = ((Integer) bd.get("TMS_SET_ICON"));
        } catch (Exception e) {

        }

        if (tmsIcon != 0) {
            return tmsIcon;
        } else {

            String notiIcon = SharedPrefs.getString(context, "TMS_SET_ICON");

            if (!TextUtils.isEmpty(notiIcon)) {
                // Parsed outside the try, so a non-numeric stored value throws
                // NumberFormatException to the caller.
                return Integer.parseInt(notiIcon);
            } else {
                return 0;
            }
        }
    }

    /**
     * Same order as getTmsSetIcon, for the large-icon key: manifest integer first, then the stored
     * decimal text, then 0.
     */
    public static int getTmsSetLargeIcon(Context context) {

        int tmsIcon = 0;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = appInfo.metaData;
            tmsIcon = ((Integer) bd.get("TMS_SET_LARGE_ICON"));
        } catch (Exception e) {

        }

        if (tmsIcon != 0) {
            return tmsIcon;
        } else {

            String notiIcon = SharedPrefs.getString(context, "TMS_SET_LARGE_ICON");

            if (!TextUtils.isEmpty(notiIcon)) {
                return Integer.parseInt(notiIcon);
            } else {
                return 0;
            }
        }
    }

    public static void setTmsSetNotiSound(Context context, int soundId) {
        SharedPrefs.putString(context, "TMS_SET_NOTI_SOUND", String.valueOf(soundId));
    }

    /**
     * Same manifest-first order for the sound resource id. 0 means neither source sets one, and
     * non-numeric stored text throws from parseInt.
     */
    public static int getTmsSetNotiSound(Context context) {

        int tmsSound = 0;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = appInfo.metaData;
            tmsSound = ((Integer) bd.get("TMS_SET_NOTI_SOUND"));
        } catch (Exception e) {

        }

        if (tmsSound != 0) {
            return tmsSound;
        } else {

            String notiSound = SharedPrefs.getString(context, "TMS_SET_NOTI_SOUND");

            if (!TextUtils.isEmpty(notiSound)) {
                return Integer.parseInt(notiSound);
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns a boxed Boolean that is true only for a stored "Y", so it is never null.
     * setNotiOrPopupSetting unboxes its argument, so passing null there throws
     * NullPointerException.
     */
    public static Boolean getNotiOrPopupSetting(Context context) {

        String isPopup = SharedPrefs.getString(context, "notiorpopup_setting");
        return "Y".equals(isPopup);
    }

    public static void setNotiOrPopupSetting(Context context, Boolean isPopup) {
        SharedPrefs.putString(context, "notiorpopup_setting", isPopup ? "Y" : "N");

    }

    /**
     * No fallback: only a stored "Y" enables the popup activity. setPopupActivity writes "Y" or
     * "N" and, like setNotiOrPopupSetting, unboxes its Boolean argument.
     */
    public static boolean isPopupActivity(Context context) {

        String isPopupActivity = SharedPrefs.getString(context, "ispopup_activity");
        if (!TextUtils.isEmpty(isPopupActivity)) {
            return "Y".equals(isPopupActivity);
        }
        return false;

    }

    public static void setPopupActivity(Context context, Boolean isPopup) {

        SharedPrefs.putString(context, "ispopup_activity", isPopup ? "Y" : "N");

    }

    /**
     * Ignores null, like the receiver-class setters. getPushPopupActivity falls back to
     * PrefsHelper only while nothing is stored.
     */
    public static void setPushPopupActivity(Context context, Class clazz) {

        if (clazz == null) return;
        SharedPrefs.putString(context, "push_popup_activity", clazz.getCanonicalName());
    }

    public static String getPushPopupActivity(Context context) {

        String className = SharedPrefs.getString(context, "push_popup_activity");

        if (!TextUtils.isEmpty(className)) {
            return className;
        } else {
            return PrefsHelper.getValue(context, "push_popup_activity");
        }
    }

    public static String getLeftButtonText(Context context) {
        return SharedPrefs.getString(context, "leftButtonText");
    }

    public static String getRightButtonText(Context context) {
        return SharedPrefs.getString(context, "rightButtonText");
    }

    /**
     * Colors are stored as signed decimal ARGB ints; for example, "-16777216" is 0xFF000000,
     * opaque black. An unset or unparsable value gives Color.BLACK, because Integer.parseInt
     * throws NumberFormatException for null as well as for bad text.
     */
    public static int getLeftButtonTextColor(Context context) {

        String leftButtonTextColor = SharedPrefs.getString(context, "leftButtonTextColor");

        try {
            return Integer.parseInt(leftButtonTextColor);
        } catch (Exception e) {
            return Color.BLACK;
        }

    }

    public static int getRightButtonTextColor(Context context) {

        String rightButtonTextColor = SharedPrefs.getString(context, "rightButtonTextColor");

        try {
            return Integer.parseInt(rightButtonTextColor);
        } catch (Exception e) {
            return Color.BLACK;
        }

    }

    public static int getLeftButtonBackgroundColor(Context context) {

        String leftButtonBackgroundColor = SharedPrefs.getString(context, "leftButtonBackgroundColor");

        try {
            return Integer.parseInt(leftButtonBackgroundColor);
        } catch (Exception e) {
            // Fallback background color used when the stored value is unset or unparsable; the
            // right button uses the same number.
            return -2039584;
        }
    }

    public static int getRightButtonBackgroundColor(Context context) {

        String rightButtonBackgroundColor = SharedPrefs.getString(context, "rightButtonBackgroundColor");

        try {
            return Integer.parseInt(rightButtonBackgroundColor);
        } catch (Exception e) {
            return -2039584;
        }
    }

    /**
     * Stored action text, or a fixed left-button default when empty. The right button below
     * follows the same rule with its own default.
     */
    public static String getLeftButtonClickListenerAction(Context context) {

        String leftButtonClickListenerAction = SharedPrefs.getString(context, "leftButtonClickListenerAction");

        if (!TextUtils.isEmpty(leftButtonClickListenerAction)) {
            return leftButtonClickListenerAction;
        }

        return "sdk.defaultdialog.click.left";
    }

    public static String getRightButtonClickListenerAction(Context context) {

        String rightButtonClickListenerAction = SharedPrefs.getString(context, "rightButtonClickListenerAction");

        if (!TextUtils.isEmpty(rightButtonClickListenerAction)) {
            return rightButtonClickListenerAction;
        }

        return "sdk.defaultdialog.click.right";
    }

    /**
     * Receiver names for the dialog buttons have no default; the raw stored value is returned.
     */
    public static String getLeftButtonClickListenerReceiver(Context context) {
        return SharedPrefs.getString(context, "leftButtonClickListenerReceiver");
    }

    public static String getRightButtonClickListenerReceiver(Context context) {
        return SharedPrefs.getString(context, "rightButtonClickListenerReceiver");
    }

    public static void setNotificationInterceptorReceiver(Context context, Class notificationInterceptorReceiver) {

        if (notificationInterceptorReceiver == null) return;
        SharedPrefs.putString(context, "notificationInterceptorReceiver", notificationInterceptorReceiver.getCanonicalName());
    }

    /**
     * Returns "" rather than null when unset, so callers test with isEmpty instead of a null
     * check.
     */
    public static String getNotificationInterceptorReceiver(Context context) {

        String notificationInterceptorReceiver = SharedPrefs.getString(context, "notificationInterceptorReceiver");

        if (!TextUtils.isEmpty(notificationInterceptorReceiver)) {
            return notificationInterceptorReceiver;
        }

        return "";
    }

    public static void setNotificationInterceptorAction(Context context, String notificationInterceptorAction) {

        if (!TextUtils.isEmpty(notificationInterceptorAction))
            SharedPrefs.putString(context, "notificationInterceptorAction", notificationInterceptorAction);
    }

    /**
     * No PrefsHelper step: the stored action, or the interceptor prefix plus the package name.
     */
    public static String getNotificationInterceptorAction(Context context) {

        String notificationInterceptorAction = SharedPrefs.getString(context, "notificationInterceptorAction");

        if (!TextUtils.isEmpty(notificationInterceptorAction)) {
            return notificationInterceptorAction;
        }

        return "com.tms.sdk.push.interceptor." + getOwnPackageName(context);
    }

    /**
     * The size and color getters in this group parse with Integer.parseInt and fall back per
     * method: title size 20, content size 16, title and content color Color.BLACK, background
     * Color.WHITE. The fallback applies whether the value is unset or malformed.
     */
    public static int getTitleTextSize(Context context) {

        String titleTextSize = SharedPrefs.getString(context, "titleTextSize");

        try {
            return Integer.parseInt(titleTextSize);
        } catch (Exception e) {
            return 20;
        }
    }

    public static int getTitleTextColor(Context context) {

        String titleTextColor = SharedPrefs.getString(context, "titleTextColor");

        try {
            return Integer.parseInt(titleTextColor);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public static int getContentTextSize(Context context) {

        String contentTextSize = SharedPrefs.getString(context, "contentTextSize");

        try {
            return Integer.parseInt(contentTextSize);
        } catch (Exception e) {
            return 16;
        }
    }

    public static int getContentTextColor(Context context) {

        String contentTextColor = SharedPrefs.getString(context, "contentTextColor");

        try {
            return Integer.parseInt(contentTextColor);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public static void setBigTextMode(Context context, boolean bigTextMode) {

        SharedPrefs.putString(context, "big_text_mode", bigTextMode ? "Y" : "N");
    }

    /**
     * Big-text mode is on unless disabled: stored value, then PrefsHelper, then "Y". Only an
     * explicit non-"Y" value in the first non-empty source turns it off.
     */
    public static boolean isBigTextMode(Context context) {

        String bigTextMode = SharedPrefs.getString(context, "big_text_mode");

        if (TextUtils.isEmpty(bigTextMode)) {
            bigTextMode = PrefsHelper.getValue(context, "big_text_mode");
        }

        if(TextUtils.isEmpty(bigTextMode))
            bigTextMode = "Y";

        return bigTextMode.equals("Y");
    }

    public static int getBackgroundColor(Context context) {

        String backgroundColor = SharedPrefs.getString(context, "backgroundColor");

        try {
            return Integer.parseInt(backgroundColor);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /**
     * The dialog booleans here have no fallback: any value other than exactly "Y", including
     * unset, means false.
     */
    public static boolean isCancellable(Context context) {

        String isCancellable = SharedPrefs.getString(context, "isCancellable");
        return "Y".equals(isCancellable);
    }

    public static boolean isDimOnOutside(Context context) {

        String isDim = SharedPrefs.getString(context, "isDimOnOutside");
        return "Y".equals(isDim);
    }

    public static boolean isShowOnLockScreen(Context context) {

        String showOnLockScreen = SharedPrefs.getString(context, "showOnLockScreen");
        return "Y".equals(showOnLockScreen);
    }

    public static boolean isShadowEnabled(Context context) {

        String isShadowEnabled = SharedPrefs.getString(context, "hasShadow");
        return "Y".equals(isShadowEnabled);
    }

    /**
     * Unset or non-numeric text gives corner style 1.
     */
    public static int getCornerStyle(Context context) {

        String cornerStyle = SharedPrefs.getString(context, "cornerStyle");

        try {
            return Integer.parseInt(cornerStyle);
        } catch (Exception e) {
            return 1;
        }
    }

    public static boolean hasTransition(Context context) {

        String hasTransition = SharedPrefs.getString(context, "hasTransition");
        return "Y".equals(hasTransition);
    }

    /**
     * Caches the bitmap as image/largeIcon.png under the app cache directory, rewriting the file
     * in full on each call. A null bitmap deletes the cached file instead, which makes
     * getLargeIcon return null afterwards.
     */
    public static void saveLargeIcon(Context context, Bitmap bitmap) {

        File dir = new File(context.getCacheDir(), "image");
        File file = new File(context.getCacheDir(), "image/largeIcon.png");

        if (bitmap != null) {

            // Creates the image directory first; without it, createNewFile and the stream below
            // would fail, and the error would only be printed.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }

            try {
                // The result of createNewFile is not needed: the FileOutputStream below creates
                // the file or truncates an existing one anyway.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect. The whole image is
            // compressed into memory before the file is opened.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            byte[] bitmapData = byteArrayOutputStream.toByteArray();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                fileOutputStream.write(bitmapData);
                fileOutputStream.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns null when the directory or file is missing, or when decoding fails.
     * BitmapFactory.decodeFile returns null for an unreadable file rather than throwing.
     */
    public static Bitmap getLargeIcon(Context context) {

        File dir = new File(context.getCacheDir(), "image");
        File file = new File(context.getCacheDir(), "image/largeIcon.png");
        Bitmap bitmap = null;

        try {
            if (dir.exists() && dir.isDirectory() && file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Same caching rules as saveLargeIcon, for image/thumbnail.png: write the full PNG when given
     * a bitmap, delete the file when given null.
     */
    public static void saveThumbnailImage(Context context, Bitmap bitmap) {

        File dir = new File(context.getCacheDir(), "image");
        File file = new File(context.getCacheDir(), "image/thumbnail.png");

        if (bitmap != null) {

            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

            byte[] bitmapData = byteArrayOutputStream.toByteArray();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                fileOutputStream.write(bitmapData);
                fileOutputStream.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns null unless image/thumbnail.png exists and decodes.
     */
    public static Bitmap getThumbnailImage(Context context) {

        File dir = new File(context.getCacheDir(), "image");
        File file = new File(context.getCacheDir(), "image/thumbnail.png");
        Bitmap bitmap = null;

        try {
            if (dir.exists() && dir.isDirectory() && file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        } catch (Exception e) {
        }

        return bitmap;
    }

    public static void setShowThumbnailWhenExpanded(Context context, boolean showThumbnailWhenExpanded) {
        SharedPrefs.putString(context, "notification_show_thumbnail_when_expanded", showThumbnailWhenExpanded ? "Y" : "N");
    }

    public static void setShowLargeIconWhenExpanded(Context context, boolean showLargeIconWhenExpanded) {
        SharedPrefs.putString(context, "notification_show_large_icon_when_expanded", showLargeIconWhenExpanded ? "Y" : "N");
    }

    /**
     * Stored flag first, then PrefsHelper's noti_o_badge, defaulting to false when both are empty.
     */
    public static boolean isOreoBadgeEnabled(Context context) {

        String oreoBadge = SharedPrefs.getString(context, "noti_o_badge");
        if (!TextUtils.isEmpty(oreoBadge)) {
            return "Y".equals(oreoBadge);
        } else {
            oreoBadge = PrefsHelper.getValue(context, "noti_o_badge");
            if (!TextUtils.isEmpty(oreoBadge)) {
                return "Y".equals(oreoBadge);
            }
            return false;
        }

    }

    /**
     * The launcher badge flags are read from SharedPrefs only. Enabled and auto-update default to
     * false, while auto-clear below defaults to true.
     */
    public static boolean isLauncherBadgeEnabled(Context context) {

        String launcherBadgeEnabled = SharedPrefs.getString(context, "launcher_badge_enabled");

        if (!TextUtils.isEmpty(launcherBadgeEnabled)) {
            return "Y".equals(launcherBadgeEnabled);
        }
        return false;
    }

    public static boolean isLauncherBadgeAutoUpdateEnabled(Context context) {

        String launcherBadgeAutoUpdateEnabled = SharedPrefs.getString(context, "launcher_badge_auto_update_enabled");

        if (!TextUtils.isEmpty(launcherBadgeAutoUpdateEnabled)) {
            return "Y".equals(launcherBadgeAutoUpdateEnabled);
        }
        return false;
    }

    public static boolean isLauncherBadgeAutoClearEnabled(Context context) {

        String launcherBadgeAutoClearEnabled = SharedPrefs.getString(context, "launcher_badge_auto_clear_enabled");

        if (!TextUtils.isEmpty(launcherBadgeAutoClearEnabled)) {
            return "Y".equals(launcherBadgeAutoClearEnabled);
        }
        return true;
    }

    /**
     * Both sources are read up front. A stored networkRetryCount is parsed and returned as is,
     * with no positive check. PrefsHelper's network_retry_count is used only when the stored value
     * is empty, and it must be above 0. For example, PrefsHelper "3" gives 3, "0" logs and gives
     * 0, and "x" in either source logs the integer message and gives 0.
     */
    public static int getNetworkRetryCount(Context context) {

        String networkRetryCount = SharedPrefs.getString(context, "networkRetryCount");
        String retryCount = PrefsHelper.getValue(context, "network_retry_count");

        try {
            if (!TextUtils.isEmpty(networkRetryCount)) {
                return Integer.parseInt(networkRetryCount);
            } else if (!TextUtils.isEmpty(retryCount)) {
                int count = Integer.parseInt(retryCount);
                if (count > 0) {
                    return count;
                } else {
                    Logger.debug("networkRetryCount must be > 0");
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            Logger.debug("networkRetryCount must be Integer");
        }
        return 0;
    }

    /**
     * Same scheme as getNetworkRetryCount, with floats and default 2.0. The stored value is not
     * range-checked; the PrefsHelper value must be positive. For example, PrefsHelper "1.5" gives
     * 1.5, and "-1" logs and gives 2.0.
     */
    public static float getNetworkBackoffMultiplier(Context context) {

        String backoff = SharedPrefs.getString(context, "networkBackoffMultiplier");
        String multiplier = PrefsHelper.getValue(context, "network_back_off_multiplier");

        try {
            if (!TextUtils.isEmpty(backoff)) {
                return Float.parseFloat(backoff);
            } else if (!TextUtils.isEmpty(multiplier)) {

                float multiplierFloat = Float.parseFloat(multiplier);
                if (multiplierFloat > 0) {
                    return multiplierFloat;
                } else {
                    Logger.debug("networkBackoffMultiplier must be > 0");
                }

            }
            return 2.0F;
        } catch (NumberFormatException e) {
            Logger.debug("networkBackoffMultiplier must be Float");
        }
        return 2.0F;
    }

    /**
     * Same scheme with default 15000. For example, a stored "30000" gives 30000 whatever
     * PrefsHelper holds, while PrefsHelper "0" logs and gives 15000.
     */
    public static int getNetworkTimeout(Context context) {

        String timeout = SharedPrefs.getString(context, "networkTimeout");
        String networkTimeout = PrefsHelper.getValue(context, "network_time_out");

        try {
            if (!TextUtils.isEmpty(timeout)) {
                return Integer.parseInt(timeout);
            } else if (!TextUtils.isEmpty(networkTimeout)) {
                int timeoutInt = Integer.parseInt(networkTimeout);
                if (timeoutInt > 0) {
                    return timeoutInt;
                } else {
                    Logger.debug("networkTimeout must be > 0");
                }
            }
            return 15000;
        } catch (NumberFormatException e) {
            Logger.debug("networkTimeout must be Integer");
        }
        return 15000;
    }

    public static boolean isNetworkPreventDuplicatedRequestEnabled(Context context) {
        String networkPreventDuplicatedRequestEnabled = SharedPrefs.getString(context, "networkPreventDuplicatedRequestEnabled");

        if (TextUtils.isEmpty(networkPreventDuplicatedRequestEnabled))
            return false; // 기본값 설정(기본값은 false)

        return "Y".equals(networkPreventDuplicatedRequestEnabled);
    }

    /**
     * Defaults to 500 when unset. The parse is not wrapped in a try, so a non-numeric stored value
     * throws NumberFormatException to the caller.
     */
    public static int getNetworkPreventDuplicatedRequestMinimumInterval(Context context) {
        String networkPreventDuplicatedRequestInterval = SharedPrefs.getString(context, "networkPreventDuplicatedRequestMinimumInterval");
        if (!TextUtils.isEmpty(networkPreventDuplicatedRequestInterval)) {
            return Integer.parseInt(networkPreventDuplicatedRequestInterval);
        }
        return 500;
    }

    public static void setNotificationImportance(Context context, int importance) {
        SharedPrefs.putString(context, "notification_importance", String.valueOf(importance));
    }

    public static void setNotificationPriority(Context context, int priority) {
        SharedPrefs.putString(context, "notification_priority", String.valueOf(priority));
    }

    public static void setNotificationStackable(Context context, boolean isStackable) {
        SharedPrefs.putString(context, "notification_stackable", isStackable ? "Y" : "N");
    }

    public static void setNotificationUseCustomLayout(Context context, boolean isUseCustomLayout) {
        SharedPrefs.putString(context, "notification_use_custom_layout", isUseCustomLayout ? "Y" : "N");
    }

    public static void setNotificationShowThumbnail(Context context, boolean isShow) {
        SharedPrefs.putString(context, "notification_show_thumbnail", isShow ? "Y" : "N");
    }

    public static void setNotificationExpandedPaddingType(Context context, int expandedPaddingType) {
        SharedPrefs.putString(context, "notification_expanded_padding_type", String.valueOf(expandedPaddingType));
    }

    public static void setNotificationExpandedRatioType(Context context, int expandedRatioType) {
        SharedPrefs.putString(context, "notification_expanded_ratio_type", String.valueOf(expandedRatioType));
    }

    public static void setNotificationExpandedImageScaleType(Context context, int expandedImageScaleType) {
        SharedPrefs.putString(context, "notification_expanded_image_scale_type", String.valueOf(expandedImageScaleType));
    }

    public static void setSdkLockFlag(Context context, String flag) {
        SharedPrefs.putString(context, "sdk_lock_flag", flag);
    }

    public static String getSdkLockFlag(Context context) {
        return SharedPrefs.getString(context, "sdk_lock_flag");
    }

    /**
     * Merges a batch of read-message entries into the JSON array kept in Prefs under read_list,
     * new entries first. For example, stored [a,b] plus batch [c] becomes [c,a,b]. Duplicates are
     * kept.
     */
    public static void addReadMsgBatchListToPrefs(Context context, JSONArray readMsgList) {

        JSONArray appendJsonArr = new JSONArray();

        try {

            // A null batch throws inside the try. The error is printed, and the stored list is
            // then rewritten unchanged.
            for (int i = 0; i < readMsgList.length(); i++) {
                appendJsonArr.put(readMsgList.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Prefs p = new Prefs(context);
        String concatedMsgList = p.getString("read_list");

        if (!TextUtils.isEmpty(concatedMsgList)) {

            try {
                // Stored text that is not a JSON array is printed and dropped, so the saved list
                // then holds only the new batch.
                JSONArray concatedMsgListJsonArray = new JSONArray(concatedMsgList);

                for (int i = 0; i < concatedMsgListJsonArray.length(); i++) {
                    appendJsonArr.put(concatedMsgListJsonArray.get(i));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String jsonStr = appendJsonArr.toString();

        Logger.debug("addReadMsgBatchListToPrefs " + jsonStr);

        p.putString("read_list", jsonStr);
    }

    /**
     * Parses read_list. Empty or invalid text, such as the "" written by clearReadList, yields an
     * empty JSONArray.
     */
    public static JSONArray getReadList(Context context) {

        Prefs p = new Prefs(context);
        String msgList = p.getString("read_list");

        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray = new JSONArray(msgList);
        } catch (Exception e) {

        }

        return jsonArray;
    }

    public static void clearReadList(Context context) {

        Prefs p = new Prefs(context);
        p.putString("read_list", "");
    }

    /**
     * Appends one JSON-compatible value to the array stored under key. Empty stored text starts a
     * new array. If the stored text does not parse, the exception is swallowed and nothing is
     * written, so the value is lost.
     */
    public static void appendToJsonList(Context context, String key, Object jsonObject) {

        Prefs p = new Prefs(context);
        String jsonStr = p.getString(key);

        JSONArray jsonArray;

        try {

            if ("".equals(jsonStr)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(jsonStr);
            }

            jsonArray.put(jsonObject);
            p.putString(key, jsonArray.toString());

        } catch (Exception e) {

        }
    }

    /**
     * General form of getReadList for any key: empty or unparsable text gives an empty array.
     */
    public static JSONArray getJsonArrayForKey(Context context, String key) {

        Prefs p = new Prefs(context);
        String msgList = p.getString(key);

        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray = new JSONArray(msgList);
        } catch (Exception e) {

        }

        return jsonArray;
    }

    /**
     * Copies each top-level key into the Bundle as a string via getString, so numbers, booleans
     * and nested objects arrive as their text form. If an exception occurs, for example with a
     * null json, it is logged, and the keys copied so far are returned.
     */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.getString(key);
                bundle.putString(key, value);
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }

        return bundle;
    }

    /**
     * Reads the tms-sdk.js asset into a String in a single read sized by available(), decoded with
     * the platform default charset (UTF-8 on Android). An IOException, such as a missing asset,
     * gives the empty string.
     */
    public static String loadSdkScript(Context context) {

        try (InputStream is = context.getAssets().open("tms-sdk.js")) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            return new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    // 마지막 고객의 기기인증 여부를 저장합니다.
    public static void setDeviceCertStatus(Context context, String status) {
        // Stored through Prefs rather than SharedPrefs like most settings here, so it is read back
        // only through getDeviceCertStatus.
        Prefs p = new Prefs(context);
        p.putString("pref_devicecert_status", status);
    }

    // 마지막 고객의 기기인증 여부를 반환합니다.
    public static String getDeviceCertStatus(Context context) {
        Prefs p = new Prefs(context);
        String tms_certmsgYN = p.getString("pref_devicecert_status");

        return tms_certmsgYN;
    }

    // 저장된 암호화 키를 풀고 잠그는 데 쓰는 키를 만듭니다.
    public static String getSecretKey() {

        // Rebuilds the text from keyBytes with the platform default charset and derives the key
        // anew on every call; both enc_key methods call this, so they depend on the same keyBytes.
        return KeyUtils.deriveKey(new String(keyBytes));
    }

}
