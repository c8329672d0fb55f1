/*
 * Refresh thread whose work fetches the game's details from the server and queues its apk with the
 * shared download manager. Its static helpers are shared by the pause, resume and favourite code.
 * fetchGame takes its result only after DownloadStarter.fetch returns, so it depends on that fetch
 * calling back on the same thread before returning.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.google.gson.Gson;

/**
 * Starts the download of the article's game, as the server describes it.
 */
class NewsDownloadStartThread extends NewsDetailRefreshThread {

	NewsDownloadStartThread(AppNewsDetailPage page) {
		super(page);
	}

	@Override
	void work() throws Exception {
		// With no answer or an unparsable one, the page's downloading flag is cleared and nothing
		// is queued.
		AppItemData game = fetchGame(page);
		if (game == null) {
			AppNewsDetailPage.clearDownloadingFlag(page);
			return;
		}
		// The apk goes into the download directory, named after the game's title.
		manager(page).addNewDownload(game.getWlink(), game.getTitle(),
				ImageLoadUtils.getDownloadDir() + game.getTitle() + ".apk", true, false, null, game.getDid(), game);
	}

	static DownloadManager manager(AppNewsDetailPage page) {
		return DownloadService.getDownloadManager(page.getApplicationContext());
	}

	/** The download of the article's game, or null. */
	static DownloadInfo download(AppNewsDetailPage page) {
		// Matches on app id among the downloads in progress; the first match wins.
		for (DownloadInfo info : manager(page).getDowningList()) {
			if (info.getAppid() == page.newsItem.getAppID()) {
				return info;
			}
		}
		return null;
	}

	/** The article's game as the server describes it (read on the caller's thread), or null. */
	static AppItemData fetchGame(AppNewsDetailPage page) {
		// One-element array so the anonymous callback can hand its result back to this method.
		final AppItemData[] game = new AppItemData[1];
		String url = NetAddress.getAppdetail(new String[][] { { "aid", String.valueOf(page.newsItem.getAppID()) } });
		DownloadStarter.fetch(url, new ResponseCallback() {
			@Override
			public void handleServerResponse(String response) {
				try {
					// A parse failure leaves null, the same as no response.
					game[0] = new Gson().fromJson(response, AppItemData.class);
				} catch (RuntimeException e) {
					game[0] = null;
				}
			}

			@Override
			public void noResponse() {
			}
		}, page);
		// When the server sends an id of 0, the aid is copied into it, so code that reads getId
		// gets the game's aid.
		if (game[0] != null && game[0].getId() == 0) {
			game[0].setId(game[0].getAid());
		}
		return game[0];
	}
}
