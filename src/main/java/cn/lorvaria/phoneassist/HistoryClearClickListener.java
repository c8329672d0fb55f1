package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The history page's button: empties the sharing history and shows the empty list.
 */
class HistoryClearClickListener implements View.OnClickListener {
	private final FaceSharingHistoryPage page;

	HistoryClearClickListener(FaceSharingHistoryPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.fileManager.cleanDB();
		new HistoryLoader(page).start();
	}
}
