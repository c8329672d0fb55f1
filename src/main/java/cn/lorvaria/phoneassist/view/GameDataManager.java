/*
 * Singleton that caches two package lists read from InstalledGameDao on first creation and answers
 * single-game lookups straight from the DAO.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;

import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.InstalledGameDao;

import java.util.List;

public class GameDataManager {
	private List<String> packageNames;
	private List<String> gameNames;
	private static GameDataManager instance;
	private Context context;

	/**
	 * Lists are loaded once; later database changes reach them only through the setters.
	 */
	private GameDataManager(Context context) {
		this.context = context;
		packageNames = InstalledGameDao.getInstance(context).getFloatingPackages();
		gameNames = InstalledGameDao.getInstance(context).getInstalledPackageNames();
	}

	public static GameDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new GameDataManager(context);
		}
		return instance;
	}

	public InstalledGameData getInstalledGame(String packageName) {
		return InstalledGameDao.getInstance(context).getGameByPackage(packageName);
	}
	
	public void setPackageNames(List<String> packageNames) {
		// Clears the old list in place when a different list replaces it, so a caller still
		// holding it from getPackageNames sees it emptied.
		if(this.packageNames!=null && this.packageNames!=packageNames){
			this.packageNames.clear();
		}
		this.packageNames = packageNames;
	}

	public void setGameNames(List<String> gameNames) {
		this.gameNames = gameNames;
	}

	public List<String> getPackageNames() {
		return packageNames;
	}

	public List<String> getGameNames() {
		return gameNames;
	}
	
}
