/*
 * Sends the notification and marketing flags, together with the stored login state, to
 * "setConfig.m". On a "000" result the flags echoed by the server are copied into fields and
 * preferences, and every result is then forwarded to the optional callback.
 */
package api2;

import android.content.Context;
import android.text.TextUtils;

import api.ApiClient;
import popup.SharedPrefs;

import com.tms.sdk.api.request.BaseRequest;

import org.json.JSONObject;

/**
 * 환경설정 전송 요청.
 */
public class SetConfigRequest extends BaseRequest {

    /**
     * Last flag values read from a successful response.
     */
    private String notiFlag;
    private String mktFlag;

    public SetConfigRequest(Context context) {
        super(context);
    }

    /** 요청 body JSON 생성. */
    public JSONObject buildConfigBody(String notiFlag, String mktFlag) {
        try {
            JSONObject body = new JSONObject();
          // A null or empty flag defaults to "Y", so buildConfigBody(null, "N") sends notiFlag "Y"
          // and mktFlag "N".
          body.put("notiFlag", TextUtils.isEmpty(notiFlag) ? "Y" : notiFlag);
            body.put("mktFlag",    TextUtils.isEmpty(mktFlag)    ? "Y" : mktFlag);
            // The login state is read when the body is built, so after a successful logout it is
            // sent as "N".
            body.put("loginState", SharedPrefs.get(context, "logined_state"));
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setConfig(String notiFlag, String mktFlag, final ApiClient.ResponseCallback callback) {
        try {
            apiClient.requestAfterDeviceCert("setConfig.m", buildConfigBody(notiFlag, mktFlag), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String resultCode, JSONObject resultBody) {
                    if ("000".equals(resultCode)) {
                        applyConfig(resultBody);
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

    /** 성공 응답 수신 시 로컬상태 업데이트 (notiFlag / mktFlag). */
    boolean applyConfig(JSONObject resultBody) {
        // Stores the values the server returns, not the ones sent. If either key is missing,
        // nothing is written and the method returns false.
        try {
            notiFlag = resultBody.getString("notiFlag");
            mktFlag  = resultBody.getString("mktFlag");

            SharedPrefs.put(context, "noti_flag", notiFlag);
            SharedPrefs.put(context, "mkt_flag",  mktFlag);
          return true;
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
    }
}
