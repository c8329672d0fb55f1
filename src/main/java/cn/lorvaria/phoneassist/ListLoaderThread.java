package cn.lorvaria.phoneassist;

/**
 * The current page on versions without the Volley path.
 */
public class ListLoaderThread extends Thread {
	private final CrackGameListActivty activity;

	public ListLoaderThread(CrackGameListActivty activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CrackGameListActivty.requestPage(activity, activity.gameList == null ? activity.itemCallback : activity.pageCallback);
	}
}
