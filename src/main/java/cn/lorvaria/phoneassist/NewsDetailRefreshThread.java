package cn.lorvaria.phoneassist;

import android.os.Message;

import cn.lorvaria.phoneassist.db.DownloadDb;

/**
 * Does its work on the download of the article's game (none here: the state is only read again),
 * then reads the game's unfinished download and has NewsDetailRefreshTask show it.
 */
class NewsDetailRefreshThread extends Thread {

	final AppNewsDetailPage page;

	NewsDetailRefreshThread(AppNewsDetailPage page) {
		this.page = page;
	}

	void work() throws Exception {
	}

	@Override
	public void run() {
		try {
			work();
		} catch (Exception e) {
			AppNewsDetailPage.clearDownloadingFlag(page);
			e.printStackTrace();
		}
		page.currentMission = DownloadDb.getMission(page.newsItem.getAppID());
		Message msg = Message.obtain();
		msg.obj = new NewsDetailRefreshTask(page);
		page.handler.sendMessage(msg);
	}
}
