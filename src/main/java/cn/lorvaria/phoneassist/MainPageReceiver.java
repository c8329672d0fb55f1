package cn.lorvaria.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens MainPage's side menu, or its gift tab, when another screen asks.
 */
class MainPageReceiver extends BroadcastReceiver {

	private final MainPage page;

	MainPageReceiver(MainPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("cn.lorvaria.OPENLEFTMENU".equals(intent.getAction())) {
			page.resideMenu.openMenu();
		} else if ("cn.lorvaria.GIFTOPEN".equals(intent.getAction())) {
			page.getTabHost().setCurrentTab(1);
		}
	}
}
