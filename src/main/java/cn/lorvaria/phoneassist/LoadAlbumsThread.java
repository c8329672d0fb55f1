package cn.lorvaria.phoneassist;

import android.widget.RelativeLayout;

/**
 * Asks for the collection's current page of games.
 */
public class LoadAlbumsThread extends Thread {
	private final CollectsubActivity activity;

	public LoadAlbumsThread(CollectsubActivity activity, RelativeLayout layout) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CollectsubActivity.requestAlbumGames(activity);
	}
}
