package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Checks every app on face sharing's select page.
 */
class SelectAllClickListener implements View.OnClickListener {
	private final FaceSharingSelectPage page;

	SelectAllClickListener(FaceSharingSelectPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.appAdapter.setAllChecked(true);
	}
}
