package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class VersionInfo {
	private static final String TAG = "GetversionInfo";
	
	/**
	 * Looks up the fixed package "cn.lorvaria.phoneassist", not the caller's package. Returns -1
	 * when that package is not installed.
	 */
	public static int getVersionCode(Context context) {
		int vesion = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"cn.lorvaria.phoneassist", 0);
			vesion = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("GetversionInfo", e.getMessage());
		}
		return vesion;
	}

	/**
	 * Same lookup; returns "" when the package is missing.
	 */
	public static String getVersionName(Context context) {
		String vesionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"cn.lorvaria.phoneassist", 0);
			vesionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("GetversionInfo", e.getMessage());
		}

		return vesionName;
	}
}
