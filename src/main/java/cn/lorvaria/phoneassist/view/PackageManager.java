/*
 * Holds process-wide two lists of package names read from InstalledGameDao: those with the
 * floating layer set and all installed ones. The first getInstance call loads both from the
 * database once. After that, the setters replace them and the getters return the held list
 * objects, while per-package game data is queried from the DAO on each call.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;

import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.sqlite.InstalledGameDao;

import java.util.List;

public class PackageManager {
	private static PackageManager packageManager;
	private Context context;
	private List<String> settedFloatName;
	private List<String> allInstalledName;

	private PackageManager(Context context) {
		this.context = context;
		settedFloatName = InstalledGameDao.getInstance(context).getSettedFloatPackageName();
		allInstalledName = InstalledGameDao.getInstance(context).getAllInstalledName();
	}

	public static PackageManager getInstance(Context context) {
		if (packageManager == null) {
			packageManager = new PackageManager(context);
		}
		return packageManager;
	}

	public InstalledGameData getInstalledGameData(String packageName) {
		return InstalledGameDao.getInstance(context).getFloatLayerData(packageName);
	}

	public void setFloatName(List<String> settedName) {
		if (settedFloatName != null) {
			// The previous list is emptied before it is replaced, so any caller still holding it
			// from getFloatName sees it cleared.
			settedFloatName.clear();
		}
		settedFloatName = settedName;
	}

	public void setAllInstalledName(List<String> allName) {
		allInstalledName = allName;
	}

	public List<String> getFloatName() {
		return settedFloatName;
	}

	public List<String> getAllInstalledName() {
		return allInstalledName;
	}

}
