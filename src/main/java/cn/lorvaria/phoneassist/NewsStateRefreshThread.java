package cn.lorvaria.phoneassist;

/**
 * Reads the game's download state again when the page comes back.
 */
class NewsStateRefreshThread extends NewsDetailRefreshThread {

	NewsStateRefreshThread(AppNewsDetailPage page) {
		super(page);
	}
}
