/*
 * Stand-in for xUtils 2's com.lidroid.xutils.util.LogUtils (xUtils 2 is served by no registry):
 * the static log calls the app makes, written to android.util.Log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "xUtils";

	public static void d(String content) {
		Log.d(TAG, content);
	}

	public static void i(String content) {
		Log.i(TAG, content);
	}

	public static void e(String content, Throwable tr) {
		Log.e(TAG, content, tr);
	}
}
