package cn.lorvaria.phoneassist;

/**
 * The pull-up at the end: the past tests are asked for again while the server said more follow.
 */
public class LoadMoreRunnable implements Runnable {
	private final NewTestActivity activity;

	public LoadMoreRunnable(NewTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.hasMore && !activity.isLoadingMore) {
			activity.isLoadingMore = true;
			activity.currentPage++;
			activity.loadHistoryTests();
		}
	}
}
