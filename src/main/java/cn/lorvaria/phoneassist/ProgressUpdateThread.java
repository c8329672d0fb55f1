/*
 * Background thread that looks up the game's download by its did and computes a whole percentage.
 * It then sends a runnable through the page's uiHandler that sets progressView to that value.
 */
package cn.lorvaria.phoneassist;

import android.os.Message;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.common.GameForGiftData;

/**
 * Shows how far the game's download has come.
 */
class ProgressUpdateThread extends Thread {

	private final GameForGiftListPage page;

	private final GameForGiftData game;

	ProgressUpdateThread(GameForGiftListPage page, GameForGiftData game) {
		this.page = page;
		this.game = game;
	}

	@Override
	public void run() {
		DownloadInfo info = DownloadService.getDownloadManager(page.getApplicationContext()).getDownloadInfoByid(game.getDid());
		// An unknown download or a length of zero or less updates nothing, which also keeps the
		// division below from dividing by zero.
		if (info == null || info.getFileLength() <= 0) {
			return;
		}
		// Multiplying before dividing keeps the fraction: 350 of 700 gives 35000 / 700 = 50.
		final int percent = (int) (info.getProgress() * 100 / info.getFileLength());
		Message msg = Message.obtain();
		msg.obj = new Runnable() {
			@Override
			public void run() {
				page.progressView.setProgress(percent);
			}
		};
		page.uiHandler.sendMessage(msg);
	}
}
