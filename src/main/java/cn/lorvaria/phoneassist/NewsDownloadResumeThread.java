/*
 * Refresh thread whose work resumes the game's download, passing no callback, if the manager lists
 * one; the base run then redraws the state.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.download.DownloadInfo;

/**
 * Goes on with the game's stopped download.
 */
class NewsDownloadResumeThread extends NewsDetailRefreshThread {

	NewsDownloadResumeThread(AppNewsDetailPage page) {
		super(page);
	}

	@Override
	void work() throws Exception {
		DownloadInfo info = NewsDownloadStartThread.download(page);
		if (info != null) {
			NewsDownloadStartThread.manager(page).resumeDownload(info, null);
		}
	}
}
