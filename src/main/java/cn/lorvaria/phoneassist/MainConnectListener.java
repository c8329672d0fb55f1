package cn.lorvaria.phoneassist;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Accepts a PC's Wi-Fi connection request: starts the link service for the computer at ipAddress.
 */
class MainConnectListener implements DialogInterface.OnClickListener {

	private final MainPage page;

	MainConnectListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent service = new Intent().setComponent(new ComponentName(page, "cn.lorvaria.phoneassist.wificontent.wifiService"));
		page.startService(service.putExtra("ip", page.ipAddress));
	}
}
