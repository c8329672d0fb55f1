package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Starts the download of the article's game.
 */
class NewsDownloadClickListener implements View.OnClickListener {

	private final AppNewsDetailPage page;

	NewsDownloadClickListener(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.refreshDetail();
	}
}
