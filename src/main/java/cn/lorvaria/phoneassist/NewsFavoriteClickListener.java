/*
 * After the article has loaded, a click starts a background thread that fetches the game's details
 * and saves them with the download manager unless isSave already reports them. A failed fetch
 * saves nothing, and errors while saving are only printed.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.phoneassist.common.AppItemData;

/**
 * Keeps the article's game among the favourites, once.
 */
class NewsFavoriteClickListener implements View.OnClickListener {

	private final AppNewsDetailPage page;

	NewsFavoriteClickListener(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// Before the article arrives newsItem is null, and fetchGame reads it.
		if (page.newsItem == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				AppItemData game = NewsDownloadStartThread.fetchGame(page);
				DownloadManager manager = NewsDownloadStartThread.manager(page);
				try {
					if (game != null && !manager.isSave(game)) {
						manager.saveAppdata(game);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
