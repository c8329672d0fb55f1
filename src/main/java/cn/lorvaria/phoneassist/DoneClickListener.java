package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The sending page's done button, after the transfer: stops the hotspot and closes the page.
 */
class DoneClickListener implements View.OnClickListener {
	private final FaceSharingSendingPage page;

	DoneClickListener(FaceSharingSendingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.apManager.stopWifiAp();
		page.apManager.destroy(page);
		page.finish();
	}
}
