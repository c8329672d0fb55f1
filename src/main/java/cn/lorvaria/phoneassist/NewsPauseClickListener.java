/*
 * Click listener that calls AppNewsDetailPage.pauseDownload for its page.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Stops the game's download.
 */
class NewsPauseClickListener implements View.OnClickListener {

	private final AppNewsDetailPage page;

	NewsPauseClickListener(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		AppNewsDetailPage.pauseDownload(page);
	}
}
