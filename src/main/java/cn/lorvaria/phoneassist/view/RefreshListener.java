package cn.lorvaria.phoneassist.view;

/**
 * Hears a PullToRefreshView pulled down at its top: the content is to be loaded again.
 */
public interface RefreshListener {
	void onRefresh(PullToRefreshView view);
}
