package cn.lorvaria.phoneassist.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * The device's Wi-Fi as face sharing's entry page reads it: the name of the hotspot last set up.
 */
public class WifiAdmin {
	private final WifiManager wifiManager;

	private WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static WifiAdmin getInstance(Context context) {
		return new WifiAdmin(context);
	}

	/** The hotspot's SSID, or null when there is none. */
	public String getApSSID() {
		WifiConfiguration config = WifiApManager.getWifiApConfiguration(wifiManager);
		return config == null ? null : config.SSID;
	}
}
