package cn.lorvaria.phoneassist.db;

import android.content.Context;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppData;
import cn.lorvaria.phoneassist.common.DownMissonData;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

/**
 * The older pages' view of the download records, which the download manager keeps, by app id.
 */
public class DownloadDb {

	private static DownloadDb instance;

	private final Context context;

	final DownloadManager manager;

	private DownloadDb(Context context) {
		this.context = context.getApplicationContext();
		manager = DownloadService.getDownloadManager(this.context);
	}

	public static synchronized DownloadDb getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDb(context);
		}
		return instance;
	}

	private DownloadInfo find(int id) {
		try {
			return DbUtils.create(context, ImageLoadUtils.dbName).findFirst(Selector.from(DownloadInfo.class).where("appid", "=", id));
		} catch (DbException e) {
			return null;
		}
	}

	/** The unfinished download of the app, or null. */
	public static DownMissonData getMission(int id) {
		DownloadInfo info = instance == null ? null : instance.find(id);
		if (info == null || info.getState() == HttpHandler.State.SUCCESS) {
			return null;
		}
		int state = info.getState() == HttpHandler.State.WAITING ? 99
				: info.getState() == HttpHandler.State.CANCELLED || info.getState() == HttpHandler.State.FAILURE ? 2 : 1;
		return new DownMissonData(id, info.getFileName(), state);
	}

	/** The finished download of the app, or null. */
	public AppData getApp(int id) {
		DownloadInfo info = find(id);
		if (info == null || info.getState() != HttpHandler.State.SUCCESS) {
			return null;
		}
		boolean installed = PackageUtils2.getPackageInfo(context, info.getAppkey()) != null;
		return new AppData(info.getFileSavePath(), installed ? 3 : 4);
	}

	public void deleteMission(int id) {
		DownloadInfo info = find(id);
		try {
			if (info != null) {
				manager.removeDownload(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
