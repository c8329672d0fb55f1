package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Unchecks every app on face sharing's select page.
 */
class DeselectAllClickListener implements View.OnClickListener {
	private final FaceSharingSelectPage page;

	DeselectAllClickListener(FaceSharingSelectPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.appAdapter.setAllChecked(false);
	}
}
