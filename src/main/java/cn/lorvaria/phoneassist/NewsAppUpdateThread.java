package cn.lorvaria.phoneassist;

/**
 * Downloads the server's newer version of the installed game.
 */
class NewsAppUpdateThread extends NewsDownloadStartThread {

	NewsAppUpdateThread(AppNewsDetailPage page) {
		super(page);
	}
}
