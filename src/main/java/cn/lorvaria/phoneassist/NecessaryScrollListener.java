package cn.lorvaria.phoneassist;

import android.widget.AbsListView;

/**
 * At the list's end, while more may come and nothing is loading, the list is asked for again.
 */
public class NecessaryScrollListener implements AbsListView.OnScrollListener {
	private final NecessaryGameActivity activity;

	public NecessaryScrollListener(NecessaryGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1 && activity.hasMore && !activity.loading) {
			activity.loading = true;
			NecessaryGameActivity.requestGameList(activity, activity.stateCallback);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
