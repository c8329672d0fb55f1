/*
 * Refresh thread whose work stops the game's running download, if the manager lists one for its
 * app id; the base run then reads the state again and redraws.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.download.DownloadInfo;

/**
 * Stops the game's download.
 */
class NewsDownloadPauseThread extends NewsDetailRefreshThread {

	NewsDownloadPauseThread(AppNewsDetailPage page) {
		super(page);
	}

	@Override
	void work() throws Exception {
		DownloadInfo info = NewsDownloadStartThread.download(page);
		if (info != null) {
			NewsDownloadStartThread.manager(page).stopDownload(info);
		}
	}
}
