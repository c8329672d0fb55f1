package cn.lorvaria.phoneassist;

import android.widget.AbsListView;

/**
 * At the list's end, while more may come and nothing is loading, the list is asked for again.
 */
public class ClassicScrollListener implements AbsListView.OnScrollListener {
	private final ClassicActivity activity;

	public ClassicScrollListener(ClassicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getLastVisiblePosition() == view.getCount() - 1 && activity.hasMore && !activity.isLoading) {
			activity.isLoading = true;
			activity.loadList();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
