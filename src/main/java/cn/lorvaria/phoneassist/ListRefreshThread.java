package cn.lorvaria.phoneassist;

/**
 * Copies the download states onto the shown list (off the UI thread).
 */
public class ListRefreshThread implements Runnable {
	private final CrackGameListActivty activity;

	public ListRefreshThread(CrackGameListActivty activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CrackGameListActivty.updateItemStates(activity, activity.gameList, CrackGameListActivty.adapter);
	}
}
