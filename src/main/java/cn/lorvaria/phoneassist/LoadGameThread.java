package cn.lorvaria.phoneassist;

/**
 * The list on versions without the Volley path.
 */
public class LoadGameThread extends Thread {
	private final NewGameActivity activity;

	public LoadGameThread(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NewGameActivity.runCallback(activity, activity.appItems == null ? activity.stateCallback : activity.installCallback);
	}
}
