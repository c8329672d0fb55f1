/*
 * Runs the application's update check with itself as the callback; getUpdate then keeps only the
 * size of the list it is handed.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.download.UpdateCallback;
import cn.lorvaria.phoneassist.common.AppItemData;

import java.util.List;

/**
 * Counts the installed apps that have a newer version (MainPage.updatedCount).
 */
class MainBannerTask implements Runnable, UpdateCallback {

	final MainPage page;

	MainBannerTask(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		MainApplication.instance.checkUpdate(this);
	}

	@Override
	public void getUpdate(List<AppItemData> list) {
		// Static, so one count is shared by every MainPage instance.
		MainPage.updatedCount = list.size();
	}
}
