package cn.lorvaria.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A download changed: the buttons follow.
 */
class DownloadStateReceiver extends BroadcastReceiver {

	private final GameForGiftListPage page;

	DownloadStateReceiver(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast received, whatever its action or extras, makes the page recompute its
		// buttons.
		page.refreshState();
	}
}
