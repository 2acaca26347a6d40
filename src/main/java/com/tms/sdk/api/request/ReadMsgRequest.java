/*
 * Reports read messages to the server. readMsg wraps one message id into a one-item array,
 * buildReadBody puts it under "reads", and postReadRequest posts it. On "000" each listed id is
 * marked read, the stored read list is cleared and the resend count reset. On other codes the
 * array is saved and handed to ReadMsgResendScheduler. resendReadRequest does the same for the
 * stored list the scheduler passes in, without saving it again.
 */
package com.tms.sdk.api.request;

import api.ApiClient;
import db.LogDatabase;
import result.ApiResult;

import popup.Logger;
import popup.PushSettings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsgRequest extends BaseRequest {

    public interface ReadMsgCallback {
        void onReadResult(ApiResult result);
    }

    private boolean onReadResponse(JSONObject jsonObject) {
        return true;
    }

    /**
     * datasaved says whether readArray is already in the stored read list, so a first failure
     * appends it once and a resend failure does not add it twice. Nothing is saved or scheduled
     * unless the scheduler receiver is registered.
     */
    private void scheduleResend(JSONArray readArray, boolean datasaved)
    {
        if (PushSettings.isReceiverClassRegistered(context, ReadMsgResendScheduler.class))
        {
            if (!datasaved)
                PushSettings.addReadMsgBatchListToPrefs(context, readArray);

            Intent intent = new Intent(context, ReadMsgResendScheduler.class);
            intent.setAction("ACTION_RESEND_START_FROM_READMSG");
            context.sendBroadcast(intent);
        }
    }

    /**
     * An empty or null id yields null, which postReadRequest rejects, so readMsg then returns
     * without calling back.
     */
    public JSONArray buildReadArray(String msgid)
    {
        JSONArray readArray;
        if( TextUtils.isEmpty(msgid))
        {
            Logger.warn("msgid is empty");
            return null;
        }
        readArray = new JSONArray();
        readArray.put(PushSettings.buildMessageJson(msgid));
        return readArray;
    }

    public JSONObject buildReadBody(JSONArray readArray) {
        if (readArray == null) {
            Logger.warn("reads is null");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reads", readArray);

            return jsonObject;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void readMsg(String msgid, final ReadMsgCallback callback)
    {
        JSONArray readArray = buildReadArray(msgid);
        readMsgWithCallback(readArray, callback);
    }

    public void postReadRequest(final JSONArray readArray, final ApiClient.ResponseCallback callback) {
        if( readArray == null)
        {
            Logger.warn("reads parameter is null");
            return;
        }
        try {
            apiClient.requestAfterDeviceCert("readMsg.m", buildReadBody(readArray), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String code, JSONObject json) {
                    if ("000".equals(code)) {
                        // An entry without a readable msgId is skipped without stopping the
                        // others.
                        for (int i=0; i<readArray.length(); i++) {
                            try {
                                JSONObject readItem = readArray.getJSONObject(i);
                                String msgid = readItem.getString("msgId");
                                msgStore.markAsRead(msgid);

                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        onReadResponse(json);
                        // The whole stored read list is cleared, not only the ids in this array,
                        // and the count the scheduler checks goes back to 0.
                        PushSettings.clearReadList(context);
                        prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
                    }
                    else {
                        scheduleResend(readArray, false);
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

    /**
     * With no callback the reply is only logged as a warning; marking and resend handling still
     * run.
     */
    public void readMsgWithCallback(JSONArray readArray, final ReadMsgCallback callback)
    {
        postReadRequest(readArray, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String code, JSONObject json) {
                if (callback == null) {
                    Logger.warn("callback is null");
                    return;
                }
                callback.onReadResult(new ApiResult(code, getMsg(json), json));
            }
        });
    }

    /**
     * Called by ReadMsgResendScheduler with the stored read list; a failure reschedules with
     * datasaved true, so the list is not stored a second time.
     */
    protected void resendReadRequest(final JSONArray readArray, final ApiClient.ResponseCallback callback) {
        try {
            apiClient.requestAfterDeviceCert("readMsg.m", buildReadBody(readArray), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String code, JSONObject json) {
                    if ("000".equals(code)) {
                        //LogDatabase 인스턴스를 다시 가져옴
                        msgStore = LogDatabase.getInstance(context);
                        for (int i=0; i<readArray.length(); i++) {
                            try {
                                JSONObject readItem = readArray.getJSONObject(i);
                                String msgid = readItem.getString("msgId");
                                msgStore.markAsRead(msgid);

                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        onReadResponse(json);
                        PushSettings.clearReadList(context);
                        prefs.putInt("PREF_READMSG_RESEND_COUNT", 0);
                    }
                    else {
                        scheduleResend(readArray, true);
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

    public ReadMsgRequest(Context context) {
        super(context);
    }
}
