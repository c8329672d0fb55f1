package cn.lorvaria.phoneassist;

/**
 * Copies the download states onto the shown list (off the UI thread).
 */
public class SyncStatesRunnable implements Runnable {
	private final NewGameActivity activity;

	public SyncStatesRunnable(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NewGameActivity.syncAppStates(activity, activity.appItems, NewGameActivity.gameAdapter);
	}
}
