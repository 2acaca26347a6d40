/*
 * Turns a push extras bundle into a plain value object. The constructor copies each string key
 * into its field, or into both fields of an alias pair, and then parses pushMode; the getters and
 * isValid only read those fields afterwards. The fields are public and mutable, so changing one
 * alias later does not change its partner.
 */
package message;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * One push message, read from the extras PushReceiver builds out of the message JSON (every key
 * becomes a String extra). Keys: "i" message id, "notiTitle" title, "notiMsg" text, "msgType"
 * message type, "style" notification style code (C, F, Y or empty), "richPushType" (A or S),
 * "gnbType", "colorFlag", "groupFlag", "payload" (JSON with the app link "l"), "pushMode",
 * and for the popup "type" (H html, L link, other: image), "content" and "imageUrl".
 * Two names for one value (msgId/messageId, title/notiTitle, message/notiMsg, msgType/pushType)
 * read the same key. A null bundle gives a message with every field empty.
 */
public class PushMessage {
    public String msgId;
    public String messageId;
    public String title;
    public String notiTitle;
    public String message;
    public String notiMsg;
    public String msgType;
    public String pushType;
    public String style;
    public String richPushType;
    public String gnbType;
    public String colorFlag;
    public String groupFlag;
    public String payload;
    public int pushMode;
    public String type;
    public String content;
    public String imageUrl;

    public PushMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        msgId = messageId = extras.getString("i");
        title = notiTitle = extras.getString("notiTitle");
        message = notiMsg = extras.getString("notiMsg");
        msgType = pushType = extras.getString("msgType");
        style = extras.getString("style");
        richPushType = extras.getString("richPushType");
        gnbType = extras.getString("gnbType");
        colorFlag = extras.getString("colorFlag");
        groupFlag = extras.getString("groupFlag");
        payload = extras.getString("payload");
        type = extras.getString("type");
        content = extras.getString("content");
        imageUrl = extras.getString("imageUrl");
        try {
            // extras.get may hold a String or a number, so the value goes through String.valueOf
            // first; a missing key becomes the text "null", which fails to parse and gives 0, as
            // does any text that is not a number.
            pushMode = Integer.parseInt(String.valueOf(extras.get("pushMode")));
        } catch (NumberFormatException e) {
            pushMode = 0;
        }
    }

    /**
     * msgId, title, message and msgType are all set.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a key that is present but blank also
        // fails.
        return !TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(message) && !TextUtils.isEmpty(msgType);
    }

    /**
     * The notification style code: "C" conversation, "F" full image, "Y" wide/square image, or
     * empty for the plain style.
     */
    public String getStyle() {
        return style;
    }

    public String getGroupFlag() {
        return groupFlag;
    }

    /**
     * The message id as an int (request code and group key); an id that is not a number gives
     * its hash.
     */
    public int getMessageId() {
        // A message without an id gives 0.
        if (msgId == null) {
            return 0;
        }
        try {
            // E.g. "12345" gives 12345; "A-1", or "3000000000" (beyond int range), gives its
            // String.hashCode, which can be negative.
            return Integer.parseInt(msgId);
        } catch (NumberFormatException e) {
            return msgId.hashCode();
        }
    }
}
