/*
 * Reads the version code and version name of the fixed package "cn.lorvaria.phoneassist" through
 * the package manager, logging and returning a default when that package is not installed.
 */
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
		int versionCode = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"cn.lorvaria.phoneassist", 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("GetversionInfo", e.getMessage());
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		// Falls back to an empty string when the package is missing; like getVersionCode, it
		// queries the fixed package, not the caller's.
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"cn.lorvaria.phoneassist", 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("GetversionInfo", e.getMessage());
		}

		return versionName;
	}
}
