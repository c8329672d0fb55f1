/*
 * Runnable that asks for one game's guides through NewsDetailLoadThread.fetch on whichever thread
 * calls run; NewsAppInfoListener stores them in page.newsList and NewsAppInfoErrorListener logs a
 * failure.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.NetAddress;

/**
 * The game's guides for older systems, read on the caller's thread.
 */
class NewsAppInfoLoader implements Runnable {

	private final AppNewsDetailPage page;

	private final int newsId;

	NewsAppInfoLoader(AppNewsDetailPage page, int newsId) {
		this.page = page;
		this.newsId = newsId;
	}

	@Override
	public void run() {
		NewsDetailLoadThread.fetch(
				NetAddress.getAppStr(new String[][] { { "aid", String.valueOf(newsId) }, { "type", "gonglue" } }),
				new NewsAppInfoListener(page), new NewsAppInfoErrorListener(page), page);
	}
}
