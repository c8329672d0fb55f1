package cn.lorvaria.phoneassist.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
		}
	}

}
