package cn.lorvaria.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "cn.lorvaria.REFRESHCLEAN", sent when a cleaning page has deleted something: CleanPage scans again.
 */
class RefreshCleanReceiver extends BroadcastReceiver {
	private final CleanPage page;

	RefreshCleanReceiver(CleanPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		page.scanning = true;
		page.scanLineIcon.setVisibility(android.view.View.VISIBLE);
		page.loadData();
	}
}
