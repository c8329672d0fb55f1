package cn.lorvaria.phoneassist;

/**
 * Asks for the collection's next page; no other page is asked for until it has come or failed.
 */
public class LoadMoreAlbumThread extends Thread {
	private final CollectsubActivity activity;

	public LoadMoreAlbumThread(CollectsubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.canLoad = false;
		activity.pageNumber++;
		CollectsubActivity.requestAlbumGames(activity);
	}
}
