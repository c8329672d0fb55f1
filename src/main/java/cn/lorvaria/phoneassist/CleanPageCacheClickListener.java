package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.view.View;

/**
 * The header of a cleaning page (its back arrow): closes the page.
 */
class CleanPageCacheClickListener implements View.OnClickListener {
	private final Activity page;

	CleanPageCacheClickListener(Activity page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}
