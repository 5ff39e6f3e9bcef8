/*
 * Stand-in for the analytics and online-config service, which can't be had here. It sends
 * nothing and knows no online config, so every parameter reads as "" and the app keeps its
 * defaults.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
