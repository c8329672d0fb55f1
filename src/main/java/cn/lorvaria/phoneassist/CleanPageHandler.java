package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.lorvaria.phoneassist.common.FileUtils;

/**
 * CleanPage's handler: message 1 is a hit of a scan, which shows the totals again; message 2 ends
 * the scan.
 */
class CleanPageHandler extends Handler {
	private final CleanPage page;

	CleanPageHandler(CleanPage page) {
		super(Looper.getMainLooper());
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		page.progressCount++;
		long trashSize = CleanPage.emptyDirSize + CleanPage.logSize
				+ CleanPage.thumbnailSize + CleanPage.largeFileSize;
		// The numbers go beside the units that updateUnits writes.
		page.cacheCountText.setText(sizeNumber(CleanPage.appCacheSize + trashSize));
		page.cacheSizeText.setText(sizeNumber(CleanPage.appCacheSize));
		page.logCountText.setText(sizeNumber(trashSize));
		page.appCountText.setText(CleanPage.appCount + "");
		page.thumbCountText.setText((CleanPage.emptyDirCount + CleanPage.logCount
				+ CleanPage.thumbnailCount + CleanPage.largeFileCount) + "");
		page.updateUnits();
		if (msg.what == 2) {
			page.scanning = false;
			page.scanLineIcon.clearAnimation();
			page.scanLineIcon.setVisibility(View.GONE);
			page.scanStatusText.setText(R.string.scan_done);
		}
	}

	/**
	 * The size without its unit, as formatFileSize writes it: 1536 gives "1.50".
	 */
	static String sizeNumber(long size) {
		return FileUtils.formatFileSize(size).replaceAll("[A-Z]+$", "");
	}
}
