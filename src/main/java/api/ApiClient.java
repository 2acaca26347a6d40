/*
 * Sends encrypted POST calls to a push server through a Volley queue and passes each decoded JSON
 * result, or an error code and message, to a ResponseCallback. request checks the license flags,
 * connectivity and device-certificate status, encrypts the JSON params into one form field "d",
 * drops repeats sent within a configured interval, and queues the call. handleResponse decrypts
 * the body, enforces a 30-minute session window and checks for code "000". When the certificate is
 * not complete, or a response yields code 901, a DeviceCertRequest runs first and the original
 * call is replayed through requestAfterDeviceCert. One shared LogRecord and logEnabled flag carry
 * per-call log data from request to handleResponse.
 */
package api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.StringRequest;

import security.CipherUtils;
import security.CryptoUtils;

import popup.DateUtils;
import popup.DeviceUtils;
import popup.Logger;
import popup.Prefs;
import popup.PushSettings;
import popup.SharedPrefs;
import popup.StringUtils;

import db.LogDatabase;

import model.LogRecord;

import com.tms.sdk.api.request.DeviceCertRequest;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * On success this gets "000" and the parsed server JSON. On failure it gets the error code
     * with either the server JSON or a {"code","msg"} object, and on some paths a null code and a
     * null object.
     */
    public interface ResponseCallback {
        void onResponse(String resultCode, JSONObject result);
    }
    private static ApiClient instance = null;
    private String certStatus;

    private final RequestQueueHolder queueHolder;
    private Prefs prefs;
    private Context context;
    /**
     * Every request call sets this and handleResponse reads it later, so when calls overlap it
     * reflects the latest request rather than the one being answered.
     */
    private Boolean logEnabled = false;
    private LogDatabase logDatabase;
    /**
     * One record is reused for every call: request fills date, time, type, url and params, and
     * handleResponse adds the response and may insert it.
     */
    private LogRecord logRecord;
    /**
     * Encrypted params and send time of the last request, updated only when duplicate prevention
     * is enabled; an empty string and 0 mean nothing has been recorded yet.
     */
    private String lastParams;
    private long lastRequestTime;

    private ApiClient(Context context)
    {
        this.context = context;
        prefs = new Prefs(context);
        logRecord = new LogRecord();
        logDatabase = LogDatabase.getInstance(this.context);
        queueHolder = RequestQueueHolder.getInstance();
        lastParams = "";
        lastRequestTime = 0;
    }

    /**
     * Keeps the Context passed on the first call; contexts given on later calls are ignored.
     */
    public static ApiClient getInstance(Context context)
    {
        if(instance == null) {
            instance = new ApiClient(context);
        }

        return instance;
    }

    /**
     * Returns true only when params equal the last recorded encrypted params and no more than the
     * configured interval has passed. Example: with a setting of 1000 ms, identical params resent
     * after 400 ms are blocked, after 1001 ms they pass, and at exactly 1000 ms they are still
     * blocked because the test is strictly greater.
     */
    private boolean isDuplicateRequest(String params)
    {
        if(TextUtils.isEmpty(lastParams)) {
            return false;
        }

        if(lastRequestTime == 0) {
            return false;
        }

        if(!lastParams.equals(params)) {
            return false;
        }

        long now = System.currentTimeMillis();
        long interval = now - lastRequestTime;
        long preventDuplicatedRequestMinimumInterval = PushSettings.getNetworkPreventDuplicatedRequestMinimumInterval(context);

        if(interval > preventDuplicatedRequestMinimumInterval) {
            return false;
        }

        Logger.error("DuplicatedRequest is prevented. "
                + "interval: " + interval + ". "
                + "preventDuplicatedRequestMinimumInterval: " + preventDuplicatedRequestMinimumInterval);
        return true;
    }


    /**
     * This is a substring match, so any path containing "deviceCert.m" counts, unlike the exact
     * equals checks in request.
     */
    private boolean isDeviceCertUrl(String url){
        if (url.indexOf("deviceCert.m") > -1) {
            return true;
        }
        return false;
    }

    /**
     * deviceCert calls are encrypted directly with the fixed secret key. Every other call needs
     * appUserId and the encryption key in PushSettings and fails with 901 if either is null; that
     * 901 is reported by request's catch block and does not trigger a certificate retry.
     */
    private String encryptParams(String url, String params) throws ApiException, JSONException {
        String encryptedParams;

        if (isDeviceCertUrl(url)) {
            encryptedParams = CipherUtils.encrypt(params, PushSettings.getSecretKey());
        } else {
            String appUserId = PushSettings.getAppUserId(context);
            String encKey = PushSettings.getEncryptionKey(context);

            if (StringUtils.isAnyNull(new String[] {appUserId, encKey})) {
                throw new ApiException("901", "appUserId or encKey is null, have to call deviceCert before");
            }

            // The params are encrypted twice with encKey: first alone as "data", then again with
            // "id" inside the wrapper object.
            JSONObject paramObject = new JSONObject();
            paramObject.put("id", appUserId);
            paramObject.put("data", CipherUtils.encrypt(params, encKey));
            encryptedParams = CipherUtils.encrypt(paramObject.toString(), encKey);
        }

        return encryptedParams;
    }

    /**
     * Returns the raw body when it is empty, when decryption throws, or when decryption returns
     * null. This lets the plain JSON built by request's error listener pass through unchanged.
     */
    private String decryptResponse(String url, String response) {
        String decryptedResult = response;
        try {
            if (!StringUtils.isEmpty(response)) {
                String encKey = getEncKey(url);
                decryptedResult = CryptoUtils.decrypt(response, encKey);
            }
        } catch (Exception e) {
        }

        if (decryptedResult == null) {
            decryptedResult = response;
        }

        return decryptedResult;
    }

    /**
     * Picks the same key that encryptParams uses for this url, so a response is decrypted with the
     * key its request was encrypted with.
     */
    private String getEncKey(String url) {
        if (isDeviceCertUrl(url)) {
            return PushSettings.getSecretKey();
        }

        return PushSettings.getEncryptionKey(context);
    }

    /**
     * Failures found before queueing are reported to callback from the catch block, not thrown.
     * Only a JSONException raised while building that error object escapes.
     */
    public synchronized void request(final String url, String server_url, final JSONObject params, RequestQueue queue, final ResponseCallback callback) throws JSONException {
        Logger.info("API:request=" + url);
        try
        {
            // License flag "E" or lock flag "Y" blocks every call, including deviceCert.
            if ("E".equals(PushSettings.getLicenseFlag(context)) || "Y".equals(PushSettings.getSdkLockFlag(context))) {
                throw new ApiException("907", "SDK License Expired");
            }

            // P -> deviceCert.m만 날짜 비교가 맞을 때 통과
            if ("P".equals(PushSettings.getLicenseFlag(context))) {
                // If isSameDay throws, diff stays false and the call fails with 906. On a pass,
                // the stored date is rewritten to today.
                String license_yesterday = SharedPrefs.getString(this.context,"license_yesterday");
                String todate = DateUtils.getDate();
                boolean diff = false;
                try {
                    diff = DateUtils.isSameDay(license_yesterday, todate);
                } catch (Exception ex) {
                }
                if ("deviceCert.m".equals(url) && diff == true) {
                    SharedPrefs.putString(this.context,"license_yesterday", todate);
                } else {
                    throw new ApiException("906", "SDK License Pending");
                }
            }

            //collectLog.m은 로그에 쌓지 않는다.
            if ("collectLog.m".equals(url)) {
                logEnabled = false;
            } else {
                logEnabled = true;
            }

            if (logEnabled) {
                logRecord.date = DateUtils.getDate();
                logRecord.time = DateUtils.getTime();
                logRecord.type = "A";
                // Drops the last two characters, for example "deviceCert.m" is logged as
                // "deviceCert".
                logRecord.url = url.substring(0, url.length() - 2);
                logRecord.params = params.toString();
            }

            final boolean isWifiConnected = DeviceUtils.isWifiConnected(context);
            if (!isWifiConnected && !DeviceUtils.isMobileConnected(context))
            {
                throw new ApiException("902", "network not available");
            }
            if (url == null || "".equals(url))
            {
                throw new ApiException("904", "url is null");
            }

            Logger.debug(" SERVER_URL + url = " + server_url + url);

            // On a "000" result, the call is replayed through requestAfterDeviceCert with
            // PushSettings' server url and the holder's queue, not the server_url and queue passed
            // here. Any other code marks the status fail and goes to callback.
            certStatus = PushSettings.getDeviceCertStatus(context);
            // deviceCert 체크
            if ((!"deviceCert.m".equals(url)) && (!"collectLog.m".equals(url)) && (!"devicecert_complete".equals(certStatus))) {
                Logger.debug(" DeviceCert Status -> " + certStatus);
                PushSettings.setDeviceCertStatus(context, "devicecert_progress");

                new DeviceCertRequest(context).requestDeviceCert(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String deviceCertResultCode, JSONObject result) {
                        try {
                            if ("000".equals(deviceCertResultCode)) {
                                PushSettings.setDeviceCertStatus(context, "devicecert_complete");
                                requestAfterDeviceCert(url, params, callback);
                            } else {
                                PushSettings.setDeviceCertStatus(context, "devicecert_fail");
                                if(callback != null) {
                                    callback.onResponse(deviceCertResultCode, result);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                });
                return;
            }

            if (params == null || "".equals(params.toString()))
            {
                throw new ApiException("905", "params are null");
            }
            Logger.debug(" params(json) = " + params.toString());
            final String encryptedParam = encryptParams(url, params.toString());

            Logger.debug(" encryptedParam:" + encryptedParam);

            // The last params and time are recorded before the request is queued. As a result, a
            // send that fails still blocks an identical call within the interval.
            if (PushSettings.isNetworkPreventDuplicatedRequestEnabled(context)) {
                if(isDuplicateRequest(encryptedParam)) {
                    return;
                }

                lastParams = encryptedParam;
                lastRequestTime = System.currentTimeMillis();
            }

            StringRequest stringRequest = new StringRequest(Request.Method.POST,  server_url + url, new Response.Listener<String>(){
                @Override
                public void onResponse(String response)
                {
                    handleResponse(url, response, params, callback);
                }
            },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // A Volley error becomes a plain {"code":"902","msg":...} body and
                            // goes through handleResponse. There decryption falls back to the raw
                            // text, and the callback receives 902 unless the session check fails
                            // first.
                            try {
                                JSONObject ex = new JSONObject();
                                ex.put("code", "902");
                                ex.put("msg", describeVolleyError(error));
                                handleResponse(url, ex.toString(), params, callback);
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
            {
                @Override
                protected java.util.Map getParams()
                {
                    java.util.Map params = new HashMap();
                    params.put("d", encryptedParam);
                    Logger.debug(" params(map):" + params.toString());
                    return params;
                }
            };

            stringRequest.setShouldCache(false);

            // retry처리
            int timeout            = PushSettings.getNetworkTimeout(context);
            int retries            = PushSettings.getNetworkRetryCount(context);
            float backoffMultiplier = PushSettings.getNetworkBackoffMultiplier(context);
            // Volley grows the timeout by timeout times the multiplier on each retry. Example:
            // 10000 ms, 1 retry and a multiplier of 1.0 give 10000 ms for the first attempt and
            // 20000 ms for the retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, retries, backoffMultiplier));
            queue.add(stringRequest);
        } catch (Exception e) {
            String code;
            String msg;

            // An ApiException keeps its own code and message. Any other exception becomes 902 with
            // the exception's message, which may be null.
            if (e instanceof ApiException) {
                code = ((ApiException) e).getCode();
            } else {
                code = "902";
            }

            if (e instanceof ApiException) {
                msg = ((ApiException)e).getErrorMessage();
            } else {
                msg = e.getMessage();
            }

            JSONObject ex = new JSONObject();
            ex.put("code", code);
            ex.put("msg", msg);

            Logger.error(msg);

            if (callback != null) {
                callback.onResponse(code, ex);
            }
        }
    }

    private boolean handleResponse(String url, String body, JSONObject params, ResponseCallback callback)
    {
        boolean isOk = true;
        String resultCode = null;
        JSONObject result = null;

        try {
            // At this point resultCode and result are still null, so an empty body reaches the
            // callback as (null, null).
            if (body == null || "".equals(body))
            {
                throw new ApiException("903", "not response");
            }

            Logger.debug(" result:"+body);

            String decryptedResult = decryptResponse(url, body);

            Logger.debug(" result decrypted String:"+decryptedResult);

            // The shared record is stored only when logEnabled is true and the "api_log_flag" pref
            // is "Y".
            if (logEnabled) {
                logRecord.response = decryptedResult;
                if ("Y".equals(SharedPrefs.getString(this.context, "api_log_flag"))) {
                    logDatabase.insert(logRecord);
                }
            }

            long now = System.currentTimeMillis();

            // Every call except deviceCert must arrive within 30 minutes of the stored time.
            // Example: a last call at 10:00:00 and a response at 10:30:01 gives 901. A stored
            // value that is not a number makes parseLong throw, and that is reported through the
            // generic branch with a null code.
            if (url.indexOf("deviceCert.m") < 0) {
                long lastApiTime = Long.parseLong(prefs.getString("pref_last_api_time"));
                long diffTime = now - lastApiTime;
                Logger.info(" diffTime:"+diffTime);

                if ( (lastApiTime + (1000 * 60 * 30)) < now ) {   // lastApiTime 에서 1800000 (30분) 경과한 시간보다 now 값이 크면 조건 성립(응답 실패)
                    throw new ApiException("901", "expired session");
                }
            }

            // The time is stored before the body is parsed, so a response carrying an error code
            // still refreshes the session time.
            prefs.putString("pref_last_api_time", now + "");

            result = new JSONObject(decryptedResult);

            resultCode = result.getString("code");
            String msg = result.getString("msg");

            if (!"000".equals(resultCode)){ //error
                throw new ApiException(resultCode, msg);
            }

            Logger.info("API:success");
            if(callback != null) {
                callback.onResponse(resultCode, result);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());

            // Only code 901, whether from the session check, the server or the error path,
            // triggers a certificate retry. On "000" the original call is replayed. Any other code
            // goes to the callback and leaves the status at pending, unlike request, which sets it
            // to fail.
            if (e instanceof ApiException && "901".equals(((ApiException) e).getCode())) {
                isOk = false;
                // devicecert_pending으로 수정 후 deviceCert 호출
                PushSettings.setDeviceCertStatus(context, "devicecert_pending");
                new DeviceCertRequest(context).requestDeviceCert(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String deviceCertResultCode, JSONObject result) {
                        try {
                            if ("000".equals(deviceCertResultCode))
                            {
                                PushSettings.setDeviceCertStatus(context,"devicecert_complete");
                                requestAfterDeviceCert(url, params, callback);
                            } else if (callback != null) {
                                callback.onResponse(deviceCertResultCode, result);
                            }
                        } catch (Exception e) {
                            Logger.error(e.getMessage());
                        }
                    }
                });
            } else {
                // Other failures pass whatever code and JSON were parsed before the error, so both
                // may be null.
                isOk = false;
                if(callback != null) {
                    callback.onResponse(resultCode, result);
                }
            }
        }
        return isOk;
    }

    /**
     * Uses PushSettings' server url and the holder's shared queue, and runs all of request's
     * checks again, including the license, certificate and duplicate checks.
     */
    public synchronized void requestAfterDeviceCert(String url, JSONObject params, ResponseCallback callback) throws JSONException {
        request(url, PushSettings.getServerUrl(context), params, queueHolder.getRequestQueue(), callback);
    }

    public Prefs getPrefs()
    {
        return prefs;
    }

    public LogDatabase getLogDatabase() { return logDatabase; }

    /**
     * Prefers the HTTP status, then the cause, then the error's own text. Example: a 500 reply
     * gives "[http] status code(500)".
     */
    public String describeVolleyError(VolleyError error) {
        if (null != error.networkResponse) {
            return "[http] status code(" + error.networkResponse.statusCode + ")";
        } else if (null != error.getCause()) {
            return "[volley] " + error.getCause().toString();
        } else if (null != error.toString()) {
            return "[volley] " + error.toString();
        }
        return "[volley] undefined error";
    }

}
