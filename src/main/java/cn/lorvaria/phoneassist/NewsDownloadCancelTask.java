package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The download is gone: the download button shows again.
 */
class NewsDownloadCancelTask implements Runnable {

	private final AppNewsDetailPage page;

	NewsDownloadCancelTask(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.progressLayout.setVisibility(View.GONE);
		page.installLayout.setVisibility(View.VISIBLE);
		page.downloadButton.setVisibility(View.VISIBLE);
	}
}
