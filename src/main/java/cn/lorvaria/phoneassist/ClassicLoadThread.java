package cn.lorvaria.phoneassist;

/**
 * The list on versions without the Volley path.
 */
public class ClassicLoadThread extends Thread {
	private final ClassicActivity activity;

	public ClassicLoadThread(ClassicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ClassicActivity.loadWithCallback(activity, activity.gameList == null ? activity.downloadListener : activity.adapterListener);
	}
}
