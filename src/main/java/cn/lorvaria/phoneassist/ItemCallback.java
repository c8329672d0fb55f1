/*
 * The count is stored on MainPage on whatever thread calls getUpdate, while the badge is changed
 * in a Runnable sent to the page's main handler.
 */
package cn.lorvaria.phoneassist;

import android.os.Message;
import android.view.View;

import cn.lorvaria.download.UpdateCallback;
import cn.lorvaria.phoneassist.common.AppItemData;

import java.util.List;

/**
 * Counts the updates and shows their number, less the ignored ones, on FindPage's badge.
 */
class ItemCallback implements UpdateCallback {

	private final FindPage page;

	ItemCallback(FindPage page) {
		this.page = page;
	}

	@Override
	public void getUpdate(List<AppItemData> list) {
		MainPage.updatedCount = list.size();
		Message msg = Message.obtain();
		msg.obj = new Runnable() {
			@Override
			public void run() {
				// For example, 5 updates with 2 entries in featuredList show 3; a result of 0 or
				// less hides the badge.
				int count = MainPage.updatedCount - MainPage.featuredList.size();
				FindPage.downloadBadge.setText(count + "");
				FindPage.downloadBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		};
		page.mainHandler.sendMessage(msg);
	}
}
