package cn.lorvaria.phoneassist;

/**
 * Copies the download states onto the shown list (off the UI thread).
 */
public class ClassicStateRunnable implements Runnable {
	private final ClassicActivity activity;

	public ClassicStateRunnable(ClassicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ClassicActivity.syncMissionStates(activity, activity.gameList, ClassicActivity.adapter);
	}
}
