package cn.lorvaria.phoneassist.db;

import android.content.Context;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;

/**
 * The older pages' handle on the download records, kept by the download manager.
 */
public class DownloadDb {

	private static DownloadDb instance;

	final DownloadManager manager;

	private DownloadDb(Context context) {
		manager = DownloadService.getDownloadManager(context.getApplicationContext());
	}

	public static synchronized DownloadDb getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDb(context);
		}
		return instance;
	}
}
