/*
 * When the list comes to rest with its last row showing and page.hasMore is true, this listener
 * advances page.pageIndex and queues a Volley request whose answer goes to page.moreCallback.
 */
package cn.lorvaria.phoneassist;

import android.widget.AbsListView;

/**
 * Asks for the next page of gifts when the list stops on its last row and more are left.
 */
class GiftListScrollListener implements AbsListView.OnScrollListener {

	private final GameForGiftListPage page;

	private int requestedAtCount = -1;

	private int requestedPage = -1;

	GiftListScrollListener(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// requestedAtCount and requestedPage stop a repeat request for the same end. For example,
		// coming to rest again at 20 rows with pageIndex still 2 asks for nothing.
		if (scrollState == SCROLL_STATE_IDLE && page.hasMore && view.getLastVisiblePosition() == view.getCount() - 1
				&& (view.getCount() != requestedAtCount || page.pageIndex != requestedPage)) {
			requestedAtCount = view.getCount();
			page.pageIndex++;
			requestedPage = page.pageIndex;
			GiftListResponseListener listener = new GiftListResponseListener(page.moreCallback);
			page.requestQueue.add(new GiftListRequest(page, page.getListUrl(), listener, listener));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
