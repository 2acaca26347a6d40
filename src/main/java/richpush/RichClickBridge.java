package richpush;

import popup.PushSettings;

import android.content.Context;
import android.webkit.JavascriptInterface;

import api2.ClickLogRequest;

import com.tms.sdk.api.request.ReadMsgRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import popup.DateUtils;
import popup.Logger;
import popup.Prefs;

/**
 * 리치 노티피케이션 알림창 클릭 이벤트와 메시지 읽음 처리를 위한 웹뷰 JS 인터페이스
 */
public class RichClickBridge
{
    /**
     * Used for PushSettings, Prefs and both network requests.
     */
    private final Context context;

    public RichClickBridge(final Context context)
    {
        this.context = context;
    }

    /**
     * 클릭 정보(msgId, linkSeq, linkUrl, msgPushType, workday)를 json으로 만들어 click_list에 누적 저장하고
     * 메시지 읽음 요청과 누적된 클릭로그 전송을 수행함
     */
    @JavascriptInterface
    public void addRichClick(final String msgId, final String linkSeq, final String linkUrl, final String msgPushType)
    {
        Logger.warn("call onRichClick");
        // A failed put is only printed. The object, possibly incomplete, is still appended.
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("msgId", msgId);
            jsonObj.put("linkSeq", linkSeq);
            jsonObj.put("linkUrl", linkUrl);
            jsonObj.put("msgPushType", msgPushType);
            jsonObj.put("workday", DateUtils.getWorkday());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 클릭 정보 저장
        Logger.info(String.format("msgId:%s,linkSeq:%s,linkUrl:%s,pushMsgId:%s", msgId, linkSeq, linkUrl, msgPushType));
        // Appends to the persisted list, so clicks whose upload failed are kept and resent with
        // the next click.
        PushSettings.appendToJsonList(context, "click_list", jsonObj);
        Logger.info("clickList:" + PushSettings.getJsonArrayForKey(context, "click_list"));

        // 메시지 읽음 처리 요청
        final JSONArray readJson = new JSONArray();
        readJson.put(PushSettings.buildMessageJson(msgId));
        // The read request's result is ignored.
        new ReadMsgRequest(context).postReadRequest(readJson, (statusCode, response) -> {
        });

        // 누적된 클릭로그 전송, 성공 시 목록 비움
        final ClickLogRequest request = new ClickLogRequest(context);
        request.sendClickLog(PushSettings.getJsonArrayForKey(context, "click_list"), (statusCode, response) -> {
            // Only status "000" empties the list, by storing an empty string. Any other status
            // keeps it.
            if ("000".equals(statusCode)) {
                final Prefs prefs = new Prefs(context);
                prefs.putString("click_list", "");
            }
        });
    }

    /**
     * 링크 교체 여부, 항상 true 반환
     */
    @JavascriptInterface
    public boolean isReplaceLink()
    {
        Logger.warn("call isReplaceLink");
        // Always true, whatever the page asks.
        return true;
    }

}
