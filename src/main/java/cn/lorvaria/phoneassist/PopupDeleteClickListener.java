/*
 * Dismisses the popup, deletes the download record for the current appData's id, then refreshes,
 * so the redraw no longer sees the deleted record.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The popup's delete removes the game's download record.
 */
class PopupDeleteClickListener implements View.OnClickListener {

	private final GameForGiftListPage page;

	PopupDeleteClickListener(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.popupWindow.dismiss();
		page.appDb.deleteMission(page.appData.getId());
		page.refreshState();
	}
}
