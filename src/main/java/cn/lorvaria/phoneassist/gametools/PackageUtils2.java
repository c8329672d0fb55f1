/*
 * Lists installed apps that lack the system flag, optionally only those with a launcher entry, and
 * looks up a single package, all through the context's PackageManager with flags 0.
 */
package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils2 {

	/**
	 * 获得非系统应用数据
	 */
	public static List<PackageInfo> getNonSystemPackages(Context context) {
		List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = installedPackages.get(i);

			// FLAG_SYSTEM is bit 0, so the masked value is either 0 or 1, and this test keeps only
			// packages without the flag.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				packageInfos.add(packageInfo);
			}
		}
		return packageInfos;
	}

	/**
	 * 获得带启动入口的非系统应用数据
	 */
	public static List<PackageInfo> getLaunchableNonSystemPackages(Context context) {
		if (context == null)
			return null;

		List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
		PackageManager manager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<String> packageNames = new ArrayList<String>();

		// Package names are gathered from launcher activities, so an app with two launcher
		// activities is looked up and added twice.
		List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			packageNames.add(resolveInfo.activityInfo.packageName);
		}
		for (String packageName : packageNames) {
			try {
				PackageInfo packInfo = manager.getPackageInfo(packageName, 0);
				if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					packageInfos.add(packInfo);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return packageInfos;
	}

	/**
	 * 根据包名获取应用的信息
	 */
	public static PackageInfo getPackageInfo(Context context, String packName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// A null name returns null without a query, the same result as an unknown package.
			if (packName != null)
				packInfo = pm.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return packInfo;
	}
}
