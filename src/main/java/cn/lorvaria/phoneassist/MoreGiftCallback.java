/*
 * Handles the answer for the next page of a game's gifts: show appends them, and noResponse undoes
 * the page step.
 */
package cn.lorvaria.phoneassist;

import android.widget.Toast;

import cn.lorvaria.phoneassist.common.AppGiftNoData;

import java.util.List;

/**
 * A later page of gifts, added below the ones shown.
 */
class MoreGiftCallback extends GiftCallback {

	MoreGiftCallback(GameForGiftListPage page) {
		super(page);
	}

	@Override
	void show(List<AppGiftNoData> gifts) {
		page.gifts.addAll(gifts);
		page.adapter.notifyDataSetChanged();
		if (!page.hasMore) {
			page.listView.removeFooterView(page.footerView);
		}
	}

	@Override
	public void noResponse() {
		// Steps pageIndex back so the failed page is asked for again; the toast is shown through
		// post.
		page.pageIndex--;
		post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(page, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
