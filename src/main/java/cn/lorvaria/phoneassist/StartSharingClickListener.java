package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The start button of the logged-in steps: shows the send and receive choice.
 */
class StartSharingClickListener implements View.OnClickListener {
	private final FaceSharingPage page;

	StartSharingClickListener(FaceSharingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.stepLayout.setVisibility(View.GONE);
		page.wifiLayout.setVisibility(View.VISIBLE);
	}
}
