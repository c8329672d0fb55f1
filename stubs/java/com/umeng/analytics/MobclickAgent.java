// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry here serves.
// Plain stand-in: page and session statistics are not collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void setSessionContinueMillis(long interval) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}
}
