/*
 * Binder callback that receives one package's size statistics. On success with a non-empty cache,
 * it records the size in its CleanFile, adds the file to CleanPage's static list and running
 * totals, and sends message 1 to CleanPage's handler.
 */
package cn.lorvaria.phoneassist;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import cn.lorvaria.phoneassist.common.CleanFile;

/**
 * Receives one app's sizes: an app with a cache joins CleanPage.cleanFiles with its cache size.
 */
class PackageSizeObserver extends IPackageStatsObserver.Stub {
	private final CleanPage page;
	private final CleanFile cleanFile;

	PackageSizeObserver(CleanPage page, CleanFile cleanFile) {
		this.page = page;
		this.cleanFile = cleanFile;
	}

	@Override
	public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
		// Failed queries and apps with an empty cache are left out entirely, so the list and
		// totals count only apps with cache to clean.
		if (succeeded && stats.cacheSize > 0) {
			cleanFile.setSize(stats.cacheSize);
			CleanPage.cleanFiles.add(cleanFile);
			CleanPage.appCacheSize += stats.cacheSize;
			CleanPage.appCount++;
			page.handler.sendEmptyMessage(1);
		}
	}
}
