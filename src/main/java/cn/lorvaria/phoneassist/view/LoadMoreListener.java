package cn.lorvaria.phoneassist.view;

/**
 * Hears a PullToRefreshView pulled up at its end: more is wanted.
 */
public interface LoadMoreListener {
	void onLoadMore();
}
