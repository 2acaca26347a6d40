/*
 * Runs device certification and applies the server's reply. sendDeviceCertRequest first resets
 * per-customer state and makes sure a UUID exists, then posts the body from buildDeviceCertParams.
 * A "000" reply marks the device certified and goes through handleDeviceCertResponse. That method
 * stores the returned ids, flags and consent values, stops the MQTT service when license, halt or
 * protocol settings call for it, and starts pending read and click log delivery.
 * requestDeviceCertWithData turns the raw code and JSON into an ApiResult.
 */
package com.tms.sdk.api.request;

import push.PushManager;

import popup.DateUtils;
import popup.DeviceUtils;
import popup.Logger;
import popup.PushSettings;
import popup.SharedPrefs;
import popup.StringUtils;

import api.ApiClient;
import api2.ClickLogRequest;
import api2.LogCollectRequest;
import result.ApiResult;

import android.content.Context;
import android.content.Intent;

import com.tms.sdk.push.mqtt.MQTTService;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCertRequest extends BaseRequest {

    public interface DeviceCertCallback {
		void onResult(ApiResult result);
	}

	/**
	 * Steps run in order and each required key is read with getString, so a missing appUserId,
	 * encKey, log flag, notiFlag or mktFlag throws. The catch then returns false and the later
	 * steps are skipped, while values stored earlier remain.
	 */
	private boolean handleDeviceCertResponse(JSONObject response) {
		try{
			//앱유저 아이디 Preference 저장
			String appUserId = response.getString("appUserId");
			PushSettings.setAppUserId(context, appUserId);
			//암호화 키값 Preference 저장
			String encKey = response.getString("encKey");
			PushSettings.setEncryptionKey(context, encKey);
			//라이센스 값 Preference 저장
			if (response.has("license")) {
				String licenseFlag = response.getString("license");
				PushSettings.setLicenseFlag(context, licenseFlag);

				// License "E" or "P" stops the MQTT service, as does sdkHalt "Y" below; each value
				// is stored first and then read back from settings.
				if ("E".equals(PushSettings.getLicenseFlag(context))
						|| "P".equals(PushSettings.getLicenseFlag(context))) {

					context.stopService(new Intent(context, MQTTService.class));
				}
			}
			//sdk 사용 중지 설정 확인
			if (response.has("sdkHalt")) {
				String tmsSdkLockYn = response.getString("sdkHalt");
				PushSettings.setSdkLockFlag(context, tmsSdkLockYn);

				if ("Y".equals(PushSettings.getSdkLockFlag(context))) {
					context.stopService(new Intent(context, MQTTService.class));
				}
			}
			//SDK LOG 여부(API / Private Connect) Preference 저장
			String apiLogFlag = response.getString("collectApiLogFlag");
			SharedPrefs.putString(context, "api_log_flag", apiLogFlag);
			String privateLogFlag = response.getString("collectPrivateLogFlag");
			SharedPrefs.putString(context, "private_log_flag", privateLogFlag);
			//로그인 고객 아이디 Preference 저장
			if (!StringUtils.isEmpty(PushSettings.getCustId(context))) {
				SharedPrefs.putString(context, "logined_cust_id", PushSettings.getCustId(context));
			}
			//수신동의 Preference 저장
			String notiFlag = response.getString("notiFlag");
			String mktFlag = response.getString("mktFlag");
			SharedPrefs.putString(context, "noti_flag", notiFlag);
			SharedPrefs.putString(context, "mkt_flag", mktFlag);

			// 미전송 읽음 로그 재전송
			JSONArray readArray = PushSettings.getReadList(context);
			// Read confirmations still stored locally are handed to ReadMsgResendScheduler, which
			// schedules their resend.
			if (readArray != null && readArray.length() > 0){
				Intent intent = new Intent(context, ReadMsgResendScheduler.class);
				intent.setAction("ACTION_RESEND_START_FROM_DEVICECERT");
				context.sendBroadcast(intent);
			}

			// 미확인한 Click 로그 전송
			JSONArray clickArray = PushSettings.getJsonArrayForKey(context, "click_list");
			if (clickArray.length() > 0) {
				// The stored click list is cleared only on a "000" answer; on any other code it
				// stays for the next certification.
				new ClickLogRequest(context).sendClickLog(clickArray, new ApiClient.ResponseCallback() {
					@Override
					public void onResponse(String code, JSONObject json) {
						if ("000".equals(code)) {
							prefs.putString("click_list", "");
						}
					}
				});
			} else {
				Logger.info("clickArray is null");
			}

			if ("Y".equals(PushSettings.getMqttFlag(context))) {
				//Private Connect 여부 Preference 저장
				String privateFlag = response.getString("privateFlag");
				SharedPrefs.putString(context, "private_flag", privateFlag);
				//Private Connect 시 브로커 프로토콜 Preference 저장
				if ("Y".equals(privateFlag)) {
					String reqprotocol = response.getString("privateProtocol");

					String protocol = "";
					try {
						String url = PushSettings.getMqttServerUrl(context);
						URI uri = new URI(url);

						if ("T".equals(reqprotocol)) {
							protocol = reqprotocol.toLowerCase() + "cp";
						} else if ("S".equals(reqprotocol)) {
							protocol = reqprotocol.toLowerCase() + "sl";
						}

						if (protocol.equals(uri.getScheme())) {
							SharedPrefs.putString(context, "private_protocol", reqprotocol);
						} else {
							SharedPrefs.putString(context, "private_protocol", reqprotocol);
							context.stopService(new Intent(context, MQTTService.class));
						}
					} catch (NullPointerException | URISyntaxException e) {
						SharedPrefs.putString(context, "private_protocol", reqprotocol);
					}
				} else {
					// With private connect off, the MQTT service is stopped and any failure to
					// stop it is ignored.
					try {
						context.stopService(new Intent(context, MQTTService.class));
					} catch (Exception e) {
					}
				}
			}
			//API 또는 Private 로그 수집이 설정된 경우
			if (!"N".equals(SharedPrefs.getString(context, "api_log_flag"))
				|| !"N".equals(SharedPrefs.getString(context, "private_log_flag"))) {
				sendDailyLogIfNeeded();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * When the stored date differs from today, "oneday_log" is set to "N", and while it is "N" the
	 * logs from the stored date up to before today are sent. A successful send sets it back to "Y"
	 * and the date to today. A date comparison that throws counts as the same day.
	 */
	private void sendDailyLogIfNeeded() {

		String yesterday = SharedPrefs.getString(context, "yesterday");
		String now = DateUtils.getToday();
		boolean isNotSameDate = false;

		//기준 날짜가 없으면 오늘 날짜로 저장
		if (yesterday.equals("")) {
			yesterday = DateUtils.getToday();
			SharedPrefs.putString(context, "yesterday", yesterday);
		}

		try {
			isNotSameDate = DateUtils.isDifferentDay(yesterday, now);
		} catch (Exception e) {
			isNotSameDate = false;
		}

		if (isNotSameDate) {
			SharedPrefs.putString(context, "oneday_log", "N");
		}

		// A send that does not reset "oneday_log" makes the next call try again, even on the same
		// day.
		if ("N".equals(SharedPrefs.getString(context, "oneday_log"))) {
			new LogCollectRequest(context).sendCollectLog(yesterday, null);
		}
	}

	/**
	 * Builds the certification body from stored settings and device details; userData is added
	 * only when given, and a JSONException returns null instead of a body.
	 */
	public JSONObject buildDeviceCertParams(JSONObject userData) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appKey", PushSettings.getAppKey(context));
			jsonObject.put("uuid", PushSettings.getUuid(context));
			jsonObject.put("pushToken", PushSettings.getRegistrationIdOrNoToken(context));
			jsonObject.put("appVer", DeviceUtils.getAppVersion(context));
			jsonObject.put("custId", PushSettings.getCustId(context));
			jsonObject.put("sdkVer", "3.9.32");
			jsonObject.put("os", "A");
			jsonObject.put("osVer", DeviceUtils.getOsVersion());
			jsonObject.put("device", DeviceUtils.getDeviceModel());
			jsonObject.put("sessCnt", "1");
			jsonObject.put("naCode", DeviceUtils.getCountryCode(context));
			jsonObject.put("langCode", DeviceUtils.getLanguageCode(context));
			if (userData != null) {
				jsonObject.put("userData", userData);
			}
			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Certifies without user data and passes the raw code and JSON on.
	 */
	public void requestDeviceCert(final ApiClient.ResponseCallback callback) {
		sendDeviceCertRequest(null, callback);
	}

	public void requestDeviceCertAsync(final DeviceCertCallback callback) {
		requestDeviceCertWithData(null, callback);
	}

	public void sendDeviceCertRequest(JSONObject userData, final ApiClient.ResponseCallback callback) {
		//런처배지수 초기화 설정 여부
		if (PushSettings.isLauncherBadgeEnabled(context) && PushSettings.isLauncherBadgeAutoClearEnabled(context)) {
			PushManager.getInstance(context).sendBadgeBroadcast(false);
		}

		// A customer different from the last certified or logged-in one, an empty one too, clears
		// the local message store and is stored in its place.
		String logined_cust_id = SharedPrefs.getString(context, "logined_cust_id");
		String current_cust_id = PushSettings.getCustId(context);
		if (!current_cust_id.equals(logined_cust_id)) {
			Logger.info("DeviceCert:new user");
			msgStore.clearAll();
			SharedPrefs.putString(context, "logined_cust_id", current_cust_id);
		}

		// The UUID must exist before buildDeviceCertParams reads it; the return value only tells
		// whether one was just created.
		boolean isNewDevice = DeviceUtils.createUuidIfAbsent(context);
		Logger.info("Device Cert request get UUID : " + (isNewDevice ? "Created" : "Exists"));

		try {
			apiClient.requestAfterDeviceCert("deviceCert.m", buildDeviceCertParams(userData), new ApiClient.ResponseCallback() {
				@Override
				public void onResponse(String code, JSONObject json) {
					// Status is set before the reply is applied, and the caller's callback gets
					// every code, success or not.
					if("000".equals(code)) {
						PushSettings.setDeviceCertStatus(context, "devicecert_complete");
						handleDeviceCertResponse(json);
					}
					if (callback != null) {
						callback.onResponse(code, json);
					}
				}
			});
		} catch (Exception e) {
			// An exception thrown while sending is only logged here, and the callback is not
			// called.
			Logger.info(e.toString());
		}
	}

	/**
	 * Wraps the code, the server "msg" and the JSON in an ApiResult; with no callback the reply is
	 * only logged as a warning.
	 */
	public void requestDeviceCertWithData(JSONObject userData, final DeviceCertCallback callback) {
		sendDeviceCertRequest(userData, new ApiClient.ResponseCallback() {
			@Override
			public void onResponse(String code, JSONObject json) {
				if (callback == null) {
					Logger.warn("callback is null");
					return;
				}
				callback.onResult(new ApiResult(code, getMsg(json), json));
			}
		});
	}

	public DeviceCertRequest(Context context) {
		super(context);
	}
}
