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

import java.util.ArrayList;
import java.util.List;

/**
 * The older pages' view of the download records, which the download manager keeps: by app id, and
 * as the lists that the older game lists read afresh on each call.
 */
public class DownloadDb {
	/** States of getMissionList, the same numbers as a list item's state. */
	public static final int DOWNLOADING = 1, PAUSED = 2, WAITING = 99;
	/** State of getDownloadList: the apk is downloaded. */
	public static final int DOWNLOADED = 1;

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
		int state = info.getState() == HttpHandler.State.WAITING ? WAITING
				: info.getState() == HttpHandler.State.CANCELLED || info.getState() == HttpHandler.State.FAILURE ? PAUSED : DOWNLOADING;
		int progress = info.getFileLength() > 0 ? (int) (info.getProgress() * 100 / info.getFileLength()) : 0;
		return new DownMissonData(id, info.getFileName(), state, progress);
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

	/** The finished downloads (read from the download records), each with state DOWNLOADED. */
	public static List<DownMissonData> getDownloadList() {
		List<DownMissonData> list = new ArrayList<DownMissonData>();
		try {
			List<DownloadInfo> infos = DbUtils.create(instance.context, ImageLoadUtils.dbName).findAll(DownloadInfo.class);
			for (DownloadInfo info : infos) {
				if (info.getState() == HttpHandler.State.SUCCESS) {
					list.add(new DownMissonData(info.getAppid(), info.getFileName(), DOWNLOADED));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** The unfinished downloads: waiting, downloading, or paused (stopped or failed). */
	public static List<DownMissonData> getMissionList() {
		List<DownMissonData> list = new ArrayList<DownMissonData>();
		for (DownloadInfo info : instance.manager.getDowningList()) {
			HttpHandler.State state = info.getState();
			int mission = state == HttpHandler.State.WAITING ? WAITING
					: state == HttpHandler.State.STARTED || state == HttpHandler.State.LOADING ? DOWNLOADING : PAUSED;
			list.add(new DownMissonData(info.getAppid(), info.getFileName(), mission));
		}
		return list;
	}
}
