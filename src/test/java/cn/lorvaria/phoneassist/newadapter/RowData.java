package cn.lorvaria.phoneassist.newadapter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test support for the adapters with a download button per row: list items as the server sends
 * them (through Gson, as the pages read them), installed packages, and the download and task
 * records that the app keeps in its download database. Each test runs in a new application, so the
 * stores that are process-wide singletons are dropped first.
 */
final class RowData {
	private RowData() {
	}

	static Context freshContext() throws Exception {
		for (Class<?> c : new Class<?>[] { TaskDownloadDao.class, UsageStatsHelper.class, TaskStatusStore.class }) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		return RuntimeEnvironment.getApplication();
	}

	/** The directory the adapters save apks in, inside the test application. */
	static String apkDir(Context context) {
		File dir = new File(context.getFilesDir(), "gamed");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	static AppItemData app(String json) {
		return new Gson().fromJson(json, AppItemData.class);
	}

	static void install(Context context, String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** A download record as the download manager left it (read back when the manager starts). */
	static void storeDownload(Context context, int did, HttpHandler.State state, long length, long progress)
			throws Exception {
		DownloadInfo info = new DownloadInfo();
		info.setDid(did);
		info.setState(state);
		info.setFileLength(length);
		info.setProgress(progress);
		DbUtils.create(context, ContentDB.DNNAME).saveBindingId(info);
	}

	/**
	 * Makes a record look like a download that is running now: the given state and a live handler
	 * (not started) with a callback, as the download manager gives each download it runs.
	 */
	static void running(DownloadInfo info, HttpHandler.State state) {
		info.setState(state);
		info.setHandler(new HttpHandler<File>("http://127.0.0.1:1/g.apk", "unused.apk", true, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}));
	}

	/** A task record: state 5 is a trial being played, 6 a finished task; runTime in ms. */
	static void storeTask(Context context, int taskid, String appkey, int state, long runTime, int playtime)
			throws Exception {
		DbUtils.create(context, ContentDB.DNNAME).save(
				new TaskDownloadInfo(1, taskid, "", state, appkey, "Game", runTime, playtime));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int visibility(View row, int id) {
		return row.findViewById(id).getVisibility();
	}
}
