/*
 * Immutable settings object made through the nested Builder: the builder collects values, build()
 * copies them field by field into a new AceConfiguration, and the getters only read them back. A
 * builder can build several objects, each taking the values as they stand at that call.
 */
package config;

import android.app.Application;

import java.util.HashSet;

/**
 * AceTracker.init 에 넘기는 사용자 설정입니다. {@link Builder} 로 생성합니다.
 */
public class AceConfiguration {
	private final Application application;
	private final String appId;
	private final boolean autoPageView;
	private final HashSet ignoreList;
	private final boolean debug;

	private AceConfiguration(Builder builder) {
		this.application = builder.application;
		this.appId = builder.appId;
		this.autoPageView = builder.autoPageView;
		this.ignoreList = builder.ignoreList;
		this.debug = builder.debug;
	}

	public Application getApplication() {
		return application;
	}

	public String getAppId() {
		return appId;
	}

	public boolean isAutoPageView() {
		return autoPageView;
	}

	/**
	 * @return PageView 를 보내지 않을 Activity 의 simple name 목록 (null 이 아님)
	 */
	public HashSet getIgnoreList() {
		return ignoreList;
	}

	public boolean isDebug() {
		return debug;
	}

	public static class Builder {
		private final Application application;
		private String appId;
		// Activity 시작 때마다 PageView 를 자동으로 보냅니다.
		private boolean autoPageView = true;
		/**
		 * Starts as an empty set, so getIgnoreList is non-null even when setIgnoreList is never
		 * called.
		 */
		private HashSet ignoreList = new HashSet();
		private boolean debug = false;

		public Builder(Application application) {
			this.application = application;
		}

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setIgnoreList(HashSet ignoreList) {
			// Null is replaced with an empty set; a non-null set is kept by reference, so changes
			// the caller makes to it later show in the built configuration.
			this.ignoreList = ignoreList != null ? ignoreList : new HashSet();
			return this;
		}

		public AceConfiguration build() {
			return new AceConfiguration(this);
		}
	}
}
