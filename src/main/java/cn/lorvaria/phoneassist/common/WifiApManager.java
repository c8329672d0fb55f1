/*
 * Runs both sides of face sharing's Wi-Fi link. The sender calls startWifiAp, which turns Wi-Fi
 * off and enables an open hotspot through hidden WifiManager methods. The receiver calls
 * startScan; each scan-results broadcast then makes the receiver join the first hotspot whose SSID
 * contains the prefix. The constructor registers one receiver for eight actions and forwards each
 * one to the listener. connecting, set by the join attempt, decides whether a FAILED network state
 * is reported, and destroy must be called with the same context to unregister the receiver.
 */
package cn.lorvaria.phoneassist.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Face sharing's Wi-Fi: the sender's hotspot ("lorvaria_" and the user's name), and the receiver's
 * scan that joins such a hotspot. What Android broadcasts about Wi-Fi goes to the listener.
 */
public class WifiApManager {
	/** WifiManager's hidden hotspot states and broadcast. */
	public static final int WIFI_AP_STATE_ENABLED = 13;
	/**
	 * Also reported when the reflective calls fail, so a screen learns of a failure through the
	 * same callback as real hotspot states.
	 */
	static final int WIFI_AP_STATE_FAILED = 14;
	static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	/**
	 * Used both to build the sender's SSID and to match scan results; the match uses contains, so
	 * an SSID with the prefix anywhere in it counts.
	 */
	static final String HOTSPOT_PREFIX = "lorvaria_";

	private final WifiManager wifiManager;
	private final WifiStateListener listener;
	/**
	 * Set only by joinHotspot, true when the network was both added and enabled; it stays as it is
	 * until the next join attempt.
	 */
	private boolean connecting;

	/**
	 * What a face sharing screen hears about Wi-Fi.
	 */
	public interface WifiStateListener {
		void onWifiStateChanged(int state, int previousState);

		void onScanFinished(List<ScanResult> results);

		void onPickWifiNetwork();

		void onConnectionPreparing(String SSID);

		void onConnectionPrepared(boolean canConnect, String SSID);

		void onConnectNetworkSucceeded(NetworkInfo networkInfo, WifiInfo wifiInfo);

		void onConnectNetworkFailed(NetworkInfo networkInfo);

		void onSupplicantStateChanged(SupplicantState supplicantState, int error);

		void onRSSIChanged(int rssi);

		void onNetworkIdsChanged();

		void onWifiApStateChanged(int state);

		void onSupplicantConnectionChanged(boolean connected);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
				// The hidden broadcast's state extra; a missing extra reads as 0.
				listener.onWifiApStateChanged(intent.getIntExtra("wifi_state", 0));
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				listener.onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0),
						intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, 0));
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				// Every scan broadcast also tries a join, so a later scan adds and enables the
				// hotspot network again even when it is already connected.
				List<ScanResult> results = wifiManager.getScanResults();
				listener.onScanFinished(results);
				joinHotspot(results);
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Any connected Wi-Fi network counts as success here, whether or not joinHotspot
				// started the connection.
				if (info != null && info.isConnected()) {
					listener.onConnectNetworkSucceeded(info, wifiManager.getConnectionInfo());
				} else if (info != null && connecting
						&& info.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
					listener.onConnectNetworkFailed(info);
				}
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				listener.onSupplicantStateChanged(
						(SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE),
						intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				listener.onRSSIChanged(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0));
			} else if (WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)) {
				listener.onNetworkIdsChanged();
			} else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
				listener.onSupplicantConnectionChanged(
						intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));
			}
		}
	};

	public WifiApManager(Context context, WifiStateListener listener) {
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { WIFI_AP_STATE_CHANGED_ACTION,
				WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION,
				WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION,
				WifiManager.RSSI_CHANGED_ACTION, WifiManager.NETWORK_IDS_CHANGED_ACTION,
				WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION }) {
			filter.addAction(action);
		}
		// Registered on the context passed in, so destroy needs that same context; until then
		// every broadcast reaches the listener.
		context.registerReceiver(receiver, filter);
	}

	public WifiManager getWifiManager() {
		return wifiManager;
	}

	/**
	 * Opens the hotspot "lorvaria_NAME" (open, no password); Android then broadcasts its state.
	 */
	public void startWifiAp(String name) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = HOTSPOT_PREFIX + name;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// Wi-Fi is switched off before the hotspot is enabled; startScan turns it back on.
		wifiManager.setWifiEnabled(false);
		setWifiApEnabled(config, true);
	}

	public void stopWifiAp() {
		// Reuses the configuration read back from the system, so stopping needs no name; if that
		// read fails, null is what gets passed on.
		setWifiApEnabled(getWifiApConfiguration(), false);
	}

	/**
	 * setWifiApEnabled and getWifiApConfiguration are hidden in WifiManager: reached by reflection.
	 */
	private void setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			// The configuration is stored first and then enabled; a missing method or a refused
			// call lands in the catch and is reported as WIFI_AP_STATE_FAILED.
			Method set = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
			set.invoke(wifiManager, config);
			Method enable = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			enable.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onWifiApStateChanged(WIFI_AP_STATE_FAILED);
		}
	}

	public WifiConfiguration getWifiApConfiguration() {
		return getWifiApConfiguration(wifiManager);
	}

	/**
	 * Static and package-private, so WifiAdmin can read the hotspot's SSID without building a
	 * WifiApManager and registering its receiver.
	 */
	static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
		try {
			Method get = wifiManager.getClass().getMethod("getWifiApConfiguration");
			return (WifiConfiguration) get.invoke(wifiManager);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Turning Wi-Fi on first lets the scan run after a hotspot has switched it off; the results
	 * arrive later through the scan broadcast, which calls joinHotspot.
	 */
	public void startScan() {
		wifiManager.setWifiEnabled(true);
		wifiManager.startScan();
	}

	/**
	 * Joins the first face sharing hotspot among the results, telling the listener.
	 */
	private void joinHotspot(List<ScanResult> results) {
		for (ScanResult result : results) {
			if (result.SSID != null && result.SSID.contains(HOTSPOT_PREFIX)) {
				listener.onPickWifiNetwork();
				listener.onConnectionPreparing(result.SSID);
				WifiConfiguration config = new WifiConfiguration();
				// addNetwork expects a plain SSID in quotes: lorvaria_phone becomes
				// "lorvaria_phone".
				config.SSID = "\"" + result.SSID + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				int id = wifiManager.addNetwork(config);
				// addNetwork returns -1 on failure, in which case enableNetwork is skipped;
				// connecting is true only when both calls succeed, and enableNetwork(id, true)
				// also disables the other saved networks.
				connecting = id != -1 && wifiManager.enableNetwork(id, true);
				listener.onConnectionPrepared(connecting, result.SSID);
				// Only the first matching hotspot is tried; any later ones in the same scan are
				// ignored.
				return;
			}
		}
	}

	/**
	 * Can be called more than once, because a second unregister throws IllegalArgumentException,
	 * which is swallowed below.
	 */
	public void destroy(Context context) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// already unregistered
		}
	}
}
