package cn.lorvaria.phoneassist;

import android.widget.AbsListView;

/**
 * At the list's end, while pages remain and none is loading, the next page is asked for.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {
	private final CrackGameListActivty activity;

	public ListScrollListener(CrackGameListActivty activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1 && activity.hasMore && !activity.loading) {
			activity.loading = true;
			activity.loadList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
