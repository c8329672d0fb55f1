/*
 * Click listener that dismisses the page's popup and then opens DownloadManagerActivity.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * The popup's download status opens the download list.
 */
class PopupStatusClickListener implements View.OnClickListener {

	private final GameForGiftListPage page;

	PopupStatusClickListener(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.popupWindow.dismiss();
		page.startActivity(new Intent(page, DownloadManagerActivity.class));
	}
}
