/*
 * Gives each request class the ApiClient singleton for the context, plus the preferences and log
 * database it holds, so subclasses share one client and one message store.
 */
package com.tms.sdk.api.request;

import api.ApiClient;
import db.LogDatabase;
import popup.Prefs;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
	
	protected ApiClient apiClient;
	protected Prefs prefs;
	protected Context context;
	protected LogDatabase msgStore;

	/**
	 * Pulls the server's "msg" text for results; an absent field yields an empty string.
	 */
	protected String getMsg(JSONObject json) {
		String message = "";
		try {
			message = json.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	public BaseRequest(Context context) {
		this.context = context;
		apiClient = ApiClient.getInstance(context);
		prefs = apiClient.getPrefs();
		msgStore = apiClient.getLogDatabase();
	}
}
