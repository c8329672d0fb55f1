package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.AppData;
import cn.lorvaria.phoneassist.common.DownMissonData;
import cn.lorvaria.phoneassist.db.DownloadDb;

/**
 * Sets the buttons from the game's download records: mode 0 for a game to get, else for an update.
 */
class MissionStateThread extends Thread {

	private final GameForGiftListPage page;

	private final byte mode;

	MissionStateThread(GameForGiftListPage page, byte mode) {
		this.page = page;
		this.mode = mode;
	}

	@Override
	public void run() {
		AppData app = page.appDb.getApp(page.appData.getId());
		DownMissonData mission = DownloadDb.getMission(page.appData.getId());
		if (mode == 0) {
			GameForGiftListPage.applyMissionState(page, app, mission, page.appData);
		} else {
			GameForGiftListPage.applyUpdateMissionState(page, app, mission, page.appData);
		}
	}
}
