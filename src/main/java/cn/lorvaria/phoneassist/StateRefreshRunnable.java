package cn.lorvaria.phoneassist;

import android.content.pm.PackageInfo;

import cn.lorvaria.phoneassist.gametools.PackageUtils2;

/**
 * An installed copy older than the server's version makes the game one to update.
 */
class StateRefreshRunnable implements Runnable {

	private final GameForGiftListPage page;

	StateRefreshRunnable(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		PackageInfo installed = PackageUtils2.getPackageInfo(page, page.appData.getAppkey());
		if (installed != null && installed.versionCode < page.appData.getVersioncode()) {
			page.appData.setState(6);
			new MissionStateThread(page, (byte) 1).run();
		}
	}
}
