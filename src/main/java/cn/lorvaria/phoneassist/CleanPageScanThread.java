package cn.lorvaria.phoneassist;

import android.os.Environment;

import cn.lorvaria.phoneassist.common.CleanFile;

import java.io.File;

/**
 * One scan of CleanPage: app caches, empty folders, logs, thumbnails and the folders that the
 * residues database names, all on the external storage; message 2 ends it.
 */
class CleanPageScanThread extends Thread {
	private final CleanPage page;

	CleanPageScanThread(CleanPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.resetStats();
		page.handler.post(new Runnable() {
			@Override
			public void run() {
				page.startAnimation();
			}
		});
		page.loadInstalledApps();
		File root = Environment.getExternalStorageDirectory();
		page.scanEmptyDirs(root);
		page.scanLogFiles(root);
		page.scanThumbnails(root);
		for (CleanFile folder : page.dataManager.getCleanFiles()) {
			page.scanMatchingDir(root, folder);
		}
		page.handler.sendEmptyMessage(2);
	}
}
