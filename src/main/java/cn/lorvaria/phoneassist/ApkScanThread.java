package cn.lorvaria.phoneassist;

import android.os.Environment;

/**
 * Walks the external storage for APK files, then hands the page to the scan task.
 */
class ApkScanThread extends Thread {
	private final CleanApkPage page;
	private final ApkScanTask task;

	ApkScanThread(CleanApkPage page, ApkScanTask task) {
		this.page = page;
		this.task = task;
	}

	@Override
	public void run() {
		page.scanApkFiles(Environment.getExternalStorageDirectory());
		task.sendEmptyMessage(0);
	}
}
