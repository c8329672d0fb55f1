package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.view.PullToRefreshView;

/**
 * The pull-down's refresh: both lists of tests are loaded again.
 */
public class RefreshRunnable implements Runnable {
	private final NewTestActivity activity;

	public RefreshRunnable(NewTestActivity activity, PullToRefreshView view) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new TestRefreshClick(activity).onClick(null);
	}
}
