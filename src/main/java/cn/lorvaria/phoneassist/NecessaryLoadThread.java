package cn.lorvaria.phoneassist;

/**
 * The list on versions without the Volley path.
 */
public class NecessaryLoadThread extends Thread {
	private final NecessaryGameActivity activity;

	public NecessaryLoadThread(NecessaryGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NecessaryGameActivity.requestGameList(activity, activity.loadCallback);
	}
}
