// Stand-in for the Umeng share/sign-in SDK's ContextUtil (com.umeng.socialize.utils), which no registry here
// serves: the package name of the running app.
package com.umeng.socialize.utils;

import android.app.ActivityThread;

public class ContextUtil {

	public static String getPackageName() {
		return ActivityThread.currentPackageName();
	}
}
