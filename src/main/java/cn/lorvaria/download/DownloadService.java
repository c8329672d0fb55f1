/*
 * Android service that owns the single DownloadManager in a static field. The manager is created
 * on first request with the application context, and the service is started at the same moment.
 * When the service is destroyed, it writes every record's current state and progress to the store.
 */
package cn.lorvaria.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * 下载服务：持有应用唯一的DownloadManager，并在下载期间保持运行；服务结束时保存所有下载的状态。
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	/**
	 * 获得应用的下载管理器，第一次调用时创建（读回保存的下载记录）并启动本服务。
	 */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		// Prefers the application context, so the manager holds no activity. A context different
		// from the stored one builds a new manager, which reads the records back from the store.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (downloadManager == null || downloadManager.getContext() != app) {
			downloadManager = new DownloadManager(app);
			app.startService(new Intent(app, DownloadService.class));
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Copied to a local first, so a concurrent reassignment doesn't change the manager being
		// saved.
		DownloadManager manager = downloadManager;
		if (manager != null) {
			try {
				manager.backupDownloadInfoList();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
}
