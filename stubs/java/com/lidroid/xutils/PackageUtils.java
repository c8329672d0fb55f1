/*
 * Stand-in for com.lidroid.xutils.PackageUtils, a package helper the app imports from the xUtils
 * package (served by no registry): whether a package is installed, its PackageInfo, opening the
 * system installer for an apk file, and launching an installed app.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtils {

	public static boolean checkApkExist(Context context, String packageName) {
		return getInstalledAppInfoByPackageName(context, packageName) != null;
	}

	/** The installed package, or null when it is not installed. */
	public static PackageInfo getInstalledAppInfoByPackageName(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Opens the system installer for the apk file; does nothing when the file is missing. */
	public static void installNormal(Context context, String filePath) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Starts the app's launcher activity; does nothing when the package has none. */
	public static void startAPPFromPackageName(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Whether this app itself is installed as a system app. */
	public static boolean isSystemApplication(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
}
