package cn.lorvaria.phoneassist.common;

import android.content.pm.PackageInfo;

/**
 * 可更新(或已忽略更新)的一款应用: its appkey (the package name), the installed package and the
 * newer version the server offers.
 */
public class UpdateAppListItemData {

	private String appkey;
	private PackageInfo packageInfo;
	private AppItemData data;

	public UpdateAppListItemData(String appkey, PackageInfo packageInfo, AppItemData data) {
		this.appkey = appkey;
		this.packageInfo = packageInfo;
		this.data = data;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public AppItemData getData() {
		return data;
	}
}
