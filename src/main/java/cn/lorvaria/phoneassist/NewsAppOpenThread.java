/*
 * Thread that looks up the launch intent for the article's game package and starts it; when the
 * package manager gives no intent, nothing happens.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;

/**
 * Starts the installed game.
 */
class NewsAppOpenThread extends Thread {

	private final AppNewsDetailPage page;

	NewsAppOpenThread(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		Intent launch = page.getPackageManager().getLaunchIntentForPackage(page.newsItem.getPackageName());
		if (launch != null) {
			page.startActivity(launch);
		}
	}
}
