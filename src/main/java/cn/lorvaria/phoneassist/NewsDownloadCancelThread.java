package cn.lorvaria.phoneassist;

/**
 * Drops the game's download and its record.
 */
class NewsDownloadCancelThread extends NewsDetailRefreshThread {

	NewsDownloadCancelThread(AppNewsDetailPage page) {
		super(page);
	}

	@Override
	void work() throws Exception {
		AppNewsDetailPage.clearDownloadingFlag(page);
		page.dataManager.deleteMission(page.newsItem.getAppID());
	}
}
