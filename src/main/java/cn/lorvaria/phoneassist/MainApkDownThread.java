/*
 * Runs on its own thread and returns at once when the extra is missing or is not an AppItemData.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.gametools.LogUtil;

/**
 * Downloads the app that MainPage was started with (the "data" extra), if any.
 */
class MainApkDownThread extends Thread {

	private final MainPage page;

	MainApkDownThread(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		Object data = page.getIntent().getSerializableExtra("data");
		if (!(data instanceof AppItemData)) {
			return;
		}
		AppItemData app = (AppItemData) data;
		try {
			// The target is the download directory plus the title and ".apk", so a title "Foo"
			// gives the directory followed by "Foo.apk"; the app's did and the app object go along
			// with the link.
			DownloadService.getDownloadManager(page.getApplicationContext()).addNewDownload(app.getWlink(), app.getTitle(),
					ImageLoadUtils.getDownloadDir() + app.getTitle() + ".apk", true, false, null, app.getDid(), app);
		} catch (Exception e) {
			// A failure is only logged and the thread ends, with no retry and nothing shown to the
			// user.
			LogUtil.logException(e);
		}
	}
}
