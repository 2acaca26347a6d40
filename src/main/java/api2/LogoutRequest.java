/*
 * Logs the user out by clearing local user data and then calling "logout.m" with an empty body. On
 * a "000" result it marks the local state as logged out and stores the server's notification and
 * marketing flags in preferences, and the caller's callback then receives every result.
 */
package api2;

import android.content.Context;

import api.ApiClient;
import popup.PushSettings;
import popup.SharedPrefs;

import com.tms.sdk.api.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그아웃 요청.
 */
public class LogoutRequest extends BaseRequest {

    /**
     * Last flag values read from a successful logout response.
     */
    private String notiFlag;
    private String mktFlag;

    public LogoutRequest(Context context) {
        super(context);
    }

    /** 성공 시 로컬 로그인 상태 변경. */
    private boolean applyFlags(JSONObject resultBody) {
        // Set before parsing, so the state becomes "N" even when the response lacks a flag key.
        SharedPrefs.put(context, "logined_state", "N");
        try {
            // If either key is missing, getString throws before any put, so neither flag
            // preference is written.
            notiFlag = resultBody.getString("notiFlag");
            mktFlag  = resultBody.getString("mktFlag");
            SharedPrefs.put(context, "noti_flag", notiFlag);
            SharedPrefs.put(context, "mkt_flag",  mktFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true even when flag parsing failed.
        return true;
    }

    /**
     * 로그아웃 API 호출.
     * 성공했을 경우 로컬 로그인 상태 변경.
     *
     * @param callback 결과 콜백 (nullable)
     */
    public void logout(final ApiClient.ResponseCallback callback) {
        try {
            // 기존 유저의 데이터 삭제
            PushSettings.setCustId(context, "");
            SharedPrefs.put(context, "max_user_msg_id", "-1");
            msgStore.deleteAll();
          
            apiClient.requestAfterDeviceCert("logout.m", new JSONObject(), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String resultCode, JSONObject resultBody) {
                    if ("000".equals(resultCode)) {
                        applyFlags(resultBody);
                    }
                    if (callback != null) {
                        callback.onResponse(resultCode, resultBody);
                    }
                }
            });
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
}
