package cn.lorvaria.phoneassist;

import android.widget.AbsListView;

/**
 * At the list's end, while more may come and nothing is loading, the list is asked for again.
 */
public class GameScrollListener implements AbsListView.OnScrollListener {
	private final NewGameActivity activity;

	public GameScrollListener(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1 && activity.loadingEnabled && !activity.loading) {
			activity.loading = true;
			activity.loadGameList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
