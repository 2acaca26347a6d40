/*
 * Sends click entries to the "clickMsg.m" endpoint as a body of the form {"clicks": [...]},
 * through the inherited apiClient after device certification. The result is passed to the caller's
 * callback whatever the code is, and a "000" result first runs the success handler, which always
 * returns true and changes nothing.
 */
package api2;

import android.content.Context;

import api.ApiClient;

import com.tms.sdk.api.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 클릭로그 전송 요청.
 */
public class ClickLogRequest extends BaseRequest {

    public ClickLogRequest(Context context) {
        super(context);
    }

    /** body {clicks: [...]} */
    public JSONObject buildClickBody(JSONArray clicks) {
        try {
            JSONObject body = new JSONObject();
            body.put("clicks", clicks);
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void sendClickLog(JSONArray clicks, final ApiClient.ResponseCallback callback) {
        try {
            apiClient.requestAfterDeviceCert("clickMsg.m", buildClickBody(clicks), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String resultCode, JSONObject resultBody) {
                    // Only the "000" code counts as success, and other codes skip the success
                    // handler.
                    if ("000".equals(resultCode)) {
                        handleClickResponse(resultBody);
                    }
                    // The callback is optional and receives every result code, including failures.
                    if (callback != null) {
                        callback.onResponse(resultCode, resultBody);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 응답 내용과 관계없이 성공으로 처리. */
    private boolean handleClickResponse(JSONObject resultBody) {
        return true;
    }
}
