/*
 * checkAppUpdate posts this package's name and versionCode through the shared Volley queue and
 * hands the answer to findNewer, which parses a JSON list and returns this package's entry with a
 * higher versionCode. A hit goes to showNoticeDialog, whose confirm button calls downloadApk; the
 * download manager then fetches the APK and its success callback starts the install. isShowMsg
 * only decides whether the no-update and failure cases reach the user as toasts.
 */
package cn.lorvaria.phoneassist.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.VersionInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查本应用的新版本: asks the update address as the store's update check is asked (this package
 * and its versionCode posted as userAppInfos); a newer version is offered in a dialog and, on yes,
 * downloaded by the download manager and then installed.
 */
public class UpdateManager {

	/**
	 * Created lazily without synchronization; the class keeps no state of its own, so an extra
	 * instance would behave the same.
	 */
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * isShowMsg: the user asked, so say also when there is no newer version or the check failed.
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg, String url) {
		// Both are read once on the calling thread, so getParams and the response listener use the
		// same package name and versionCode.
		final String packageName = context.getPackageName();
		final int versionCode = VersionInfo.getVersionCode(context);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The answer may come after the page has closed; then no dialog is shown.
						if (context instanceof Activity && ((Activity) context).isFinishing()) {
							return;
						}
						AppItemData newer;
						try {
							// findNewer rethrows JSON errors, so a malformed answer ends here as a
							// failure rather than counting as "no update".
							newer = findNewer(response, packageName, versionCode);
						} catch (JsonSyntaxException e) {
							if (isShowMsg) {
								ToastUtils2.showToast(context, "检查更新失败");
							}
							return;
						}
						// null covers both an empty or "false" answer and a list without a newer
						// entry for this package.
						if (newer != null) {
							showNoticeDialog(context, newer);
						} else if (isShowMsg) {
							ToastUtils2.showToast(context, "当前已经是最新版本");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isShowMsg) {
							ToastUtils2.showToast(context, "网络异常，检查更新失败");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 格式：包名|||版本号
				Map<String, String> params = new HashMap<String, String>();
				params.put("userAppInfos", packageName + "|||" + versionCode);
				return params;
			}
		};
		// Volley's default delivery runs both listeners on the main thread, which the dialog and
		// the toasts need.
		MainApplication.requestQueue.add(request);
	}

	/**
	 * The entry for this package with a higher versionCode, or null ("false" or an empty answer
	 * means no update).
	 */
	private AppItemData findNewer(String response, String packageName, int versionCode) {
		// These answers skip parsing: "false" returns null, and checkAppUpdate then shows
		// "当前已经是最新版本" only if isShowMsg is true.
		if (response == null || "false".equals(response) || "".equals(response)) {
			return null;
		}
		try {
			List<AppItemData> apps = new Gson().fromJson(response,
					new TypeToken<List<AppItemData>>() {
					}.getType());
			for (AppItemData app : apps) {
				// The first matching entry wins, not the highest one: with installed versionCode
				// 20 and entries 20, 21 and 22 for this package in that order, 21 is returned.
				if (packageName.equals(app.getAppkey()) && app.getVersioncode() > versionCode) {
					return app;
				}
			}
		} catch (JsonSyntaxException e) {
			// Logged here and then rethrown, so the caller can report the failure.
			LogUtil.logException(e);
			throw e;
		}
		return null;
	}

	private void showNoticeDialog(final Context context, final AppItemData app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage("新版本 " + app.getVersions() + " 已发布，是否现在更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk(context, app);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void downloadApk(final Context context, AppItemData app) {
		// The same path goes to installNormal on success, so the file installed is the one this
		// download wrote.
		final String apkPath = ImageLoadUtils.getDownloadDir() + app.getTitle() + ".apk";
		try {
			DownloadService.getDownloadManager(context).addNewDownload(app.getWlink(),
					app.getTitle(), apkPath, true, false, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							PackageUtils.installNormal(context, apkPath);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils2.showToast(context, "新版本下载失败");
						}
					}, app.getDid(), app);
			// Shown as soon as the download is queued, long before it finishes; if addNewDownload
			// throws DbException, the user sees no toast and the error is only logged.
			ToastUtils2.showToast(context, "正在下载新版本，请在下载管理中查看");
		} catch (DbException e) {
			LogUtil.logException(e);
		}
	}
}
