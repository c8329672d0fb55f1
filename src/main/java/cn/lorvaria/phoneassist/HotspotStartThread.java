package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.DataSender;

import java.io.IOException;

/**
 * Once the hotspot is up: sends the chosen files to the receiver that joins it; when none comes,
 * the page says that the hotspot could not be joined.
 */
class HotspotStartThread extends Thread {
	private final FaceSharingSendingPage page;

	HotspotStartThread(FaceSharingSendingPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.dataSender = new DataSender(page, page.files, page);
		try {
			page.dataSender.send();
		} catch (IOException e) {
			e.printStackTrace();
			final String ssid = page.apManager.getWifiApConfiguration().SSID;
			page.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					page.onConnectionPrepared(false, ssid);
				}
			});
		}
	}
}
