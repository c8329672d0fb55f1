/*
 * Keeps the local InstalledGameDao store of installed games in step with a remote game-data
 * service. scanInstalledGames and fetchGameInfo each start a new thread that polls HttpUtils every
 * two seconds until a network is reported, then passes the request to GameDataServiceImpl with one
 * of two callbacks. listCallback replaces the stored list after a full check and clears the
 * isFirstLoad preference. infoCallback stores one game, and requests it again when the error text
 * carries a package and a game name.
 */
package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;

import java.util.List;

/**
 * 扫描并查找手机上安装的游戏APP
 * 
 */
public class GameScanManager {

	private Context context;
	private static GameScanManager instance;

	private GameScanManager(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept for the singleton's lifetime; contexts passed to
	 * later calls are ignored.
	 */
	public static GameScanManager getInstance(Context context) {
		if (instance == null) {
			instance = new GameScanManager(context);
		}
		return instance;
	}

	/**
	 * 等待网络可用后, 验证手机上安装的游戏APP并保存到本地
	 */
	public void scanInstalledGames() {

		new Thread() {
			public void run() {

				List<PackageInfo> launchablePackages = PackageUtils2
						.getLaunchableNonSystemPackages(context);
				PackageManager pm = context.getPackageManager();
				// Waits with no time limit; an interrupt only prints its stack trace and the
				// polling goes on.
				while (!HttpUtils.isNetworkAvailable(context)) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				new GameDataServiceImpl().checkInstalledGames(pm,
						launchablePackages, listCallback, context);
			}
		}.start();
	}

	private DataCallback listCallback = new DataCallback() {

		@Override
		public void backcall(Object obj) {
			List<InstalledGameData> games = (List<InstalledGameData>) obj;
			// The stored list is cleared only when the service returned at least one game;
			// insertGames then runs with whatever list came back.
			if (games != null && games.size() > 0) {
				InstalledGameDao.getInstance(context).deleteAll();
			}
			InstalledGameDao.getInstance(context).insertGames(games);
			Log.i("phoneassist", "所有游戏APP已经正常验证.");
			markFirstLoadDone();
		}

		@Override
		public void errorBackcall(Object obj) {
			String result = (String) obj;

			// The string "false" means no installed app is a game, so stored games are cleared and
			// first load counts as done; any other error leaves both the store and the isFirstLoad
			// flag unchanged.
			if (result != null && result.equals("false")) {
				InstalledGameDao.getInstance(context).deleteAll();
				Log.i("phoneassist", "手机没有游戏APP.");
				markFirstLoadDone();
			} else {
				Log.i("phoneassist", "网络请求不正确.");
			}
		}
	};

	private void markFirstLoadDone() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"phoneassist", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isFirstLoad", false);
		editor.commit();
	}

	private DataCallback infoCallback = new DataCallback() {
		@Override
		public void backcall(Object obj) {
			InstalledGameData game = (InstalledGameData) obj;
			InstalledGameDao.getInstance(context).insertGame(game);
			Log.i("phoneassist", "正常更新游戏APP记录.");
		}

		@Override
		public void errorBackcall(Object obj) {
			String result = (String) obj;
			// Any other non-null error is read as "packageName&gameName" and the request is
			// started again on a new thread, so it repeats for as long as the service keeps
			// returning such a string.
			if (result != null && !result.equals("false")
					&& !result.equals("error")) {
				Log.i("phoneassist", "网络请求不正确, 继续请求数据");
				String params[] = result.split("&");
				fetchGameInfo(params[0], params[1]);
			} else {
				Log.i("phoneassist", "没有APP是game");
			}
		}
	};

	/**
	 * 等待网络可用后, 请求新安装的APP的游戏信息
	 */
	public void fetchGameInfo(final String packageName, final String gameName) {
		new Thread() {
			public void run() {
				while (!HttpUtils.isNetworkAvailable(context)) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				new GameDataServiceImpl().checkGameByName(packageName, gameName,
						infoCallback, context);
			}
		}.start();
	}

	/**
	 * 删除App
	 */
	public void removeGameApp(String packageName) {

		List<String> gamePackages = InstalledGameDao.getInstance(context)
				.getPackageNames();

		for (String packageItem : gamePackages) {
			if (packageName != null && packageName.equals(packageItem)) {
				InstalledGameDao.getInstance(context).deleteByPackage(
						packageName);
				Log.i("phoneassist", "删除游戏APP信息");
			}
		}
	}

}
