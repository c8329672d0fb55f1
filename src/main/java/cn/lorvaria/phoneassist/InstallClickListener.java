/*
 * The page, gift and app arguments are ignored; setApkPath must be called before a click, since
 * onClick hands the stored path, null if never set, to ApkInstaller.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.phoneassist.common.AppData;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;

/**
 * Installs the downloaded APK.
 */
class InstallClickListener implements View.OnClickListener {

	private String apkPath;

	InstallClickListener(GameForGiftListPage page, GameForGiftData giftData, AppData app) {
	}

	/**
	 * Returns this, so the path can be set in the same expression as the constructor.
	 */
	InstallClickListener setApkPath(String apkPath) {
		this.apkPath = apkPath;
		return this;
	}

	@Override
	public void onClick(View v) {
		ApkInstaller.installApk(apkPath);
	}
}
