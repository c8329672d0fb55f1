package cn.lorvaria.phoneassist.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.lorvaria.phoneassist.gametools.GameScanManager;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

	/**
	 * Installs started by ApkInstaller.installApk and not yet seen to finish. Each map holds one
	 * entry, "package:" + package name -> apk path; the key is in the form of a package
	 * broadcast's data string.
	 */
	public static List<HashMap<String, String>> pendingInstallList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Once the package is added, its pending install is done and leaves the list.
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			String data = intent.getDataString();
			Iterator<HashMap<String, String>> iterator = pendingInstallList.iterator();
			while (iterator.hasNext()) {
				HashMap<String, String> map = iterator.next();
				if (map.containsKey(data)) {
					LogUtil.logInfo("installed " + data + " from " + map.get(data));
					iterator.remove();
				}
			}
			// A new app is checked with the server; a game joins the installed-games list.
			String packageName = intent.getData().getSchemeSpecificPart();
			try {
				PackageManager pm = context.getPackageManager();
				GameScanManager.getInstance(context).fetchGameInfo(packageName,
						pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString());
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.logException(e);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			GameScanManager.getInstance(context).removeGameApp(intent.getData().getSchemeSpecificPart());
		}
	}

}
