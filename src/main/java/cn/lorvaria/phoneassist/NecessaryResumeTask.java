package cn.lorvaria.phoneassist;

/**
 * Copies the download states onto the shown list (off the UI thread).
 */
public class NecessaryResumeTask implements Runnable {
	private final NecessaryGameActivity activity;

	public NecessaryResumeTask(NecessaryGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NecessaryGameActivity.syncDownloadStates(activity, activity.gameList, NecessaryGameActivity.adapter);
	}
}
