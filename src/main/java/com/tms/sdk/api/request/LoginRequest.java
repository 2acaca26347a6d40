/*
 * Logs a customer in and keeps per-customer state. sendLoginRequest stores the id, clears the
 * local message store when the id differs from the last logged-in one, and posts the login. A
 * "000" reply runs saveLoginResult, which records the login and the consent flags. login resets
 * the notiFlag and mktFlag fields and reads them in its callback, which runs after
 * saveLoginResult, so it reports the flags from that same reply.
 */
package com.tms.sdk.api.request;

import api.ApiClient;
import result.ApiResult;

import popup.Logger;
import popup.PushSettings;
import popup.SharedPrefs;
import popup.StringUtils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {

    public interface LoginCallback {
        void onLoginResult(ApiResult result, String notiFlag, String mktFlag);
    }

    /**
     * Consent flags of the latest successful reply; they stay empty when the reply fails or lacks
     * them.
     */
    private String notiFlag;
    private String mktFlag;

    /**
     * Logged-in state is recorded only when a customer id is stored. Both preferences are written
     * after both reads, so a missing mktFlag writes neither, though the notiFlag field already
     * holds its new value. The result is always true.
     */
    private boolean saveLoginResult(JSONObject jsonObj) {
        if (!StringUtils.isEmpty(PushSettings.getCustId(context))) {
            SharedPrefs.putString(context, "logined_cust_id", PushSettings.getCustId(context));
            SharedPrefs.putString(context, "logined_state", "Y");
        }
        try {
            notiFlag = jsonObj.getString("notiFlag");
            mktFlag = jsonObj.getString("mktFlag");
            SharedPrefs.putString(context, "noti_flag", notiFlag);
            SharedPrefs.putString(context, "mkt_flag", mktFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    public JSONObject buildLoginParams(String custId, JSONObject userData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("custId", custId);
            if (userData != null) {
                jsonObject.put("userData", userData);
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void sendLoginRequest(String custId, JSONObject userData, final ApiClient.ResponseCallback callback) {
        try {
            SharedPrefs.putString(context, "cust_id", custId);
            String logined_cust_id = SharedPrefs.getString(context, "logined_cust_id");
            // A different id clears messages and resets the stored maximum message id to "-1"; the
            // id becomes the logged-in one only after a successful reply.
            if (!custId.equals(logined_cust_id)) {
                Logger.info("Login:new user");
                msgStore.clearAll();
                SharedPrefs.putString(context, "max_user_msg_id", "-1");
            }

            apiClient.requestAfterDeviceCert("login.m", buildLoginParams(custId, userData), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String code, JSONObject json) {
                    if("000".equals(code)) {
                        saveLoginResult(json);
                    }
                    if (callback != null) {
                        callback.onResponse(code, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(String custId, JSONObject userData, final LoginCallback callback) {
        // An empty or null custId returns at once and the callback is never called.
        if (TextUtils.isEmpty(custId)) {
            Logger.warn("custId is empty");
            return;
        }
        notiFlag = "";
        mktFlag = "";
        sendLoginRequest(custId, userData, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }
                callback.onLoginResult(new ApiResult(code, getMsg(json), json), notiFlag, mktFlag);
            }
        });
    }

    public LoginRequest(Context context) {
        super(context);
    }
}
