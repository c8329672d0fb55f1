package cn.lorvaria.phoneassist;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ProgressBar;

import cn.lorvaria.phoneassist.common.AppData;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;

/**
 * Shows the buttons for the game's state: its download's progress while one is going (or being
 * started), install once its apk is there, open (and update when the server has a newer version)
 * once it is installed, else download.
 */
class NewsDetailRefreshTask implements Runnable {

	private final AppNewsDetailPage page;

	NewsDetailRefreshTask(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.newsItem == null) {
			return;
		}
		AppData app = page.dataManager.getApp(page.newsItem.getAppID());
		PackageInfo installed = PackageUtils2.getPackageInfo(page, page.newsItem.getPackageName());
		boolean loading = page.currentMission != null || (page.isDownloading && app == null);
		page.progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
		page.openLayout.setVisibility(!loading && installed != null && (app == null || app.getState() == 3)
				? View.VISIBLE : View.GONE);
		page.installLayout.setVisibility(loading || page.openLayout.getVisibility() == View.VISIBLE
				? View.GONE : View.VISIBLE);
		page.installButton.setVisibility(app != null ? View.VISIBLE : View.GONE);
		page.downloadButton.setVisibility(app != null ? View.GONE : View.VISIBLE);
		page.updateButton.setVisibility(installed != null && installed.versionCode < page.newsItem.getVersionCode()
				? View.VISIBLE : View.GONE);
		if (page.currentMission != null) {
			((ProgressBar) page.findViewById(R.id.news_progress)).setProgress(page.currentMission.getProgress());
			boolean paused = page.currentMission.getState() == 2;
			page.findViewById(R.id.imageButton1).setVisibility(paused ? View.VISIBLE : View.GONE);
			page.findViewById(R.id.imageButton2).setVisibility(paused ? View.GONE : View.VISIBLE);
		}
	}
}
