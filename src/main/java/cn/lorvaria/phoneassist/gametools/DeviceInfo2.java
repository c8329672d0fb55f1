package cn.lorvaria.phoneassist.gametools;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identity sent with the task and gift requests ("imei", "mac"), and the checks made
 * before a page is opened from the background.
 */
public class DeviceInfo2 {

	/**
	 * The phone's device id (IMEI); the Android id when the phone gives none, e.g. without the
	 * phone-state permission.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * MAC address of the Wi-Fi interface, "" when it cannot be read.
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifiManager.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			LogUtil.logException(e);
			return "";
		}
	}

	/**
	 * Whether the app may show its windows over other apps (checked without throwing).
	 */
	public static boolean isOpNoThrowAllowed(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
				context.getApplicationInfo().uid, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	public static boolean isXiaomi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
