/*
 * Wraps one PopupData as a single shared notification popup. Its setters forward styling, button
 * and listener settings to the popup data, and three listeners decide what the close, detail and
 * link actions do. The constructor reads the static settings given to init (preview mode, package
 * name, title text), so init must run before the first getInstance call for them to apply. Later
 * init calls update those statics but return the existing instance. The detail and link actions
 * record the message id in the "read_list" preference list, and the detail action also broadcasts
 * the popup activity's extras.
 */
package push;

import popup.Logger;
import popup.PopupData;
import popup.PushSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

public class NotificationPopup implements Serializable {
    /**
     * The single shared instance. getInstance or init creates it lazily, and nothing in this class
     * replaces it afterwards.
     */
    private static NotificationPopup instance = null;
    private static Boolean previewMode = false;
    private static String packageName = "";
    private static String dialogClassName = "";
    public PopupData popup = null;

    public static NotificationPopup getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationPopup(context);
        }
        return instance;
    }

    /**
     * Instance field initializers, including the listeners declared below, run before this body.
     * That is why applyDefaults, called from initPopup, already sees non-null listeners.
     */
    public NotificationPopup(Context context) {
        initPopup(context);
    }

    private void initPopup(Context context) {
        PopupData popupData = new PopupData();
        this.popup = popupData;
        popupData.init(context);
        // packageName is "" unless init set it before this instance was created.
        this.popup.setPackageName(packageName);
        // This branch runs only in preview mode. There, cancelable is set to !previewMode, which
        // is always false, and then the default look is applied.
        if (previewMode.booleanValue()) {
            setCancelable(Boolean.valueOf(!previewMode.booleanValue()));
            applyDefaults();
        }
    }

    /**
     * Always overwrites the three statics, but they reach the popup data only if this call creates
     * the instance. applyDefaults also rereads dialogClassName each time it runs.
     */
    public static NotificationPopup init(Context context, String packageName, Boolean previewMode, String dialogClassName) {
        NotificationPopup.previewMode = previewMode;
        NotificationPopup.packageName = packageName;
        NotificationPopup.dialogClassName = dialogClassName;
        if (instance == null) {
            instance = new NotificationPopup(context);
        }
        return instance;
    }

    public void setXmlTextButtonTagNames(String... tagNames) {
        this.popup.setXmlTextButtonTagNames(tagNames);
    }

    public void setXmlTextButtonTypes(String... types) {
        this.popup.setXmlTextButtonTypes(types);
    }

    public void setCancelable(Boolean bool) {
        this.popup.setXmlAndDefaultFlag(bool);
    }

    /**
     * Appends a JSON entry for the current message id to the stored "read_list".
     */
    public void markRead() {
        Logger.debug(String.format("msgId:%s", this.popup.getMsgId()));
        PushSettings.appendToJsonList(getActivity(), "read_list", PushSettings.buildMessageJson(this.popup.getMsgId()));
    }

    /**
     * Marks the message read, then broadcasts the extras of the intent that launched the popup
     * activity.
     */
    public void notifyReceiver() {
        Logger.debug(String.format("msgId:%s", this.popup.getMsgId()));
        PushSettings.appendToJsonList(getActivity(), "read_list", PushSettings.buildMessageJson(this.popup.getMsgId()));
        Intent intent = null;
        String receiverClass = PushSettings.getNotiReceiverClass(getActivity());
        // The first choice is an explicit intent to the receiver class stored in settings. Any
        // failure while loading it is logged, which leaves intent null.
        if (receiverClass != null) {
            try {
                intent = new Intent(getActivity(), Class.forName(receiverClass)).putExtras(getActivity().getIntent().getExtras());
            } catch (Exception e) {
                Logger.warn(e.getMessage());
            }
        }
        // Fallback path: uses the stored receiver action, or a built-in default action when none
        // is stored.
        if (intent == null) {
            Logger.debug("innerIntent == null");
            String receiverAction = PushSettings.getNotiReceiverAction(getActivity());
            if (receiverAction == null) {
                receiverAction = "com.tms.sdk.notification";
            }
            intent = new Intent(receiverAction).putExtras(getActivity().getIntent().getExtras());
        }
        getActivity().sendBroadcast(intent);
    }

    public void dismiss() {
        this.popup.saveSettings();
    }

    /**
     * The activity comes from PopupData, so every listener acts on whichever activity the popup
     * data currently holds.
     */
    public Activity getActivity() {
        return this.popup.getPopupActivity();
    }

    public String getLinkUrl() {
        return this.popup.getPrefWebLinkUrl();
    }

    public void setButtons(String... strArr) {
        this.popup.setBottomBtnTextNames(strArr);
    }

    public void setBottomRichBtnCount(int count) {
        this.popup.setBottomRichBtnCount(count);
    }

    public void setBottomTextBtnCount(int count) {
        this.popup.setBottomTextBtnCount(count);
    }

    public void setBottomBtnTextState(Boolean state) {
        this.popup.setBottomBtnTextState(state);
    }

    public void setButtonColor(int r, int g, int b) {
        this.popup.setContentTextColor(r, g, b);
    }

    /**
     * Sets a gray dim of (128,128,128) with alpha 200, a close button, a white text title taken
     * from dialogClassName, two text buttons and one rich button. It then wires the three
     * listeners and ends with dismiss, so the popup data saves these settings.
     */
    public void applyDefaults() {
        setDimColor(128, 128, 128, 200);
        setShowCloseButton(true);
        setTopTitleType("text");
        setTitleColor(255, 255, 255);
        setTopTitleText(dialogClassName);
        setButtonColor(255, 255, 255);
        setBottomTextBtnCount(2);
        setBottomRichBtnCount(1);
        setBottomBtnTextState(false);
        setButtons("닫기", "자세히 보기");
        // The text buttons get close and then detail, matching the order of the two labels set
        // just above. The rich button only closes.
        setListeners(this.closeListener, this.detailListener);
        setCloseListeners(this.closeListener);
        setLinkListener(this.linkListener);
        dismiss();
    }

    public void setLayoutRichResId(String layoutName) {
        this.popup.setLayoutRichResId(layoutName);
    }

    public void setLayoutTextResId(String layoutName) {
        this.popup.setLayoutTextResId(layoutName);
    }

    public void setDimColor(int r, int g, int b, int a) {
        this.popup.setPopupBackgroundColor(r, g, b, a);
    }

    public void setCloseListeners(PopupData.ClickListener... clickListenerArr) {
        this.popup.setBottomBtnRichClickListeners(clickListenerArr);
    }

    public void setLinkListener(PopupData.TouchListener touchListener) {
        this.popup.setWebLinkRichTouchListener(touchListener);
    }

    public void setListeners(PopupData.ClickListener... clickListenerArr) {
        this.popup.setBottomBtnTextClickListeners(clickListenerArr);
    }

    public void setShowCloseButton(Boolean bool) {
        this.popup.setTopLayoutFlag(bool);
    }

    public void setTopTitleText(String text) {
        this.popup.setTopTitleText(text);
    }

    public void setTitleColor(int r, int g, int b) {
        this.popup.setTopTextColor(r, g, b);
    }

    public void setTopTitleType(String type) {
        this.popup.setTopTitleType(type);
    }

    public void setXmlRichButtonTagNames(String... tagNames) {
        this.popup.setXmlRichButtonTagNames(tagNames);
    }

    public void setXmlRichButtonTypes(String... types) {
        this.popup.setXmlRichButtonTypes(types);
    }

    /**
     * Closes the popup activity without recording anything.
     */
    private final PopupData.ClickListener closeListener = new PopupData.ClickListener() {
        @Override
        public void onClick() {
            NotificationPopup.this.getActivity().finish();
        }
    };

    /**
     * Broadcasts to the receiver first, then closes the popup activity.
     */
    private final PopupData.ClickListener detailListener = new PopupData.ClickListener() {
        @Override
        public void onClick() {
            NotificationPopup.this.notifyReceiver();
            NotificationPopup.this.getActivity().finish();
        }
    };

    /**
     * Marks the message read and opens the stored link URL with ACTION_VIEW. NO_HISTORY keeps the
     * opened activity out of history, and NEW_TASK together with MULTIPLE_TASK starts it in a new
     * task.
     */
    private final PopupData.TouchListener linkListener = new PopupData.TouchListener() {
        @Override
        public void onTouch() {
            NotificationPopup.this.markRead();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(NotificationPopup.this.getLinkUrl()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            NotificationPopup.this.getActivity().startActivity(intent);
        }
    };
}
