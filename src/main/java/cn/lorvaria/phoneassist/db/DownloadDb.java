package cn.lorvaria.phoneassist.db;

import android.content.Context;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.common.DownMissonData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The download manager's records as the older game lists read them. getInstance names the context;
 * the lists are read afresh on each call.
 */
public class DownloadDb {
	/** States of getMissionList, the same numbers as a list item's state. */
	public static final int DOWNLOADING = 1, PAUSED = 2, WAITING = 99;
	/** State of getDownloadList: the apk is downloaded. */
	public static final int DOWNLOADED = 1;

	private static final DownloadDb INSTANCE = new DownloadDb();
	private static Context context;

	public static DownloadDb getInstance(Context ctx) {
		context = ctx.getApplicationContext();
		return INSTANCE;
	}

	/**
	 * The finished downloads (read from the download records), each with state DOWNLOADED.
	 */
	public static List<DownMissonData> getDownloadList() {
		List<DownMissonData> list = new ArrayList<DownMissonData>();
		try {
			List<DownloadInfo> infos = DbUtils.create(context, ContentDB.DNNAME).findAll(DownloadInfo.class);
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

	/**
	 * The unfinished downloads: waiting, downloading, or paused (stopped or failed).
	 */
	public static List<DownMissonData> getMissionList() {
		List<DownMissonData> list = new ArrayList<DownMissonData>();
		for (DownloadInfo info : DownloadService.getDownloadManager(context).getDowningList()) {
			HttpHandler.State state = info.getState();
			int mission = state == HttpHandler.State.WAITING ? WAITING
					: state == HttpHandler.State.STARTED || state == HttpHandler.State.LOADING ? DOWNLOADING : PAUSED;
			list.add(new DownMissonData(info.getAppid(), info.getFileName(), mission));
		}
		return list;
	}
}
