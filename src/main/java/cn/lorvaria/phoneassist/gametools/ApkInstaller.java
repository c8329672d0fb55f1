/*
 * Package helpers for the app. A recursive scan gathers matching APK files with their modification
 * times, and other calls hand install, uninstall and launch requests to the system through the
 * MainApplication.instance context. Installing also records the archive's package name and path in
 * the shared static BootReceiver.pendingInstallList. Every Intent carries FLAG_ACTIVITY_NEW_TASK
 * because it is started from an application context.
 */
package cn.lorvaria.phoneassist.gametools;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.common.ApklastTime;
import cn.lorvaria.phoneassist.services.BootReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApkInstaller {
	public static int unzipCount = 0;
	public static float progress;
	private static NotificationManager notificationManager;
	private static Application application;
	private static Notification unzipNotification;
	private static String sdcardPath = "/mnt/sdcard/";
	public static String apkPath;

	/**
	 * 判断一个文件夹是顶级目录吗
	 */
	public boolean isTopLevelPath(String path) {
		// Keeps the text from after the first slash up to two characters before the last slash,
		// and returns true when that text holds at most one slash; equal indexes also cover the
		// no-slash result of -1. Example: "/a/b/c" gives "a/", so the result is true. A path with
		// no slash gives an end index of -2, and substring throws.
		String topPath = path.substring(path.indexOf("/") + 1,
				path.lastIndexOf("/") - 1);
		int firstSlash = topPath.indexOf("/");
		int lastSlash = topPath.lastIndexOf("/");
		if (firstSlash == lastSlash) {
			return true;
		}
		return false;
	}

	/**
	 * Results accumulate in this instance field across the recursion and across calls, so a second
	 * scan on the same instance keeps the first scan's entries.
	 */
	List<ApklastTime> apkTimes = new ArrayList<ApklastTime>();
	/**
	 * 递归扫描文件夹，收集名称符合条件的apk文件及其修改时间
	 * 
	 * @param file 要扫描的文件或文件夹
	 * @return 扫描到的apk记录
	 */
	public List<ApklastTime> scanApkFiles(File file, Context context) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					scanApkFiles(files[i], context);
				}
			}
		} else if (file.isFile()) {
			// 指定格式的文件
			int index = file.getName().lastIndexOf(".");
			if(index>-1&&index<file.getName().length()){
				// The extension after the last dot must be exactly ".apk", which is
				// case-sensitive, so "game.APK" is skipped. After that, only names containing one
				// of the three markers are recorded.
				if (file.getName().substring(index, file.getName().length())
						.equals(".apk")) {
					Log.i("ceshifankui",file.getName());
					if(file.getName().contains("zhushou_gao")||file.getName().contains("zhushou_kam")||file.getName().contains("zhushou_zq")){
						ApklastTime  apkTime = new ApklastTime();
						apkTime.setTime(file.lastModified());
						apkTime.setName(file.getName());
						apkTimes.add(apkTime);
					}
				}
			}
		}
		return apkTimes;
	}
	/**
	 * 安装apk
	 * 
	 * @param path 安装包路径
	 */
	public static void installApk(String path) {
		File file = new File(path);
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			MainApplication.instance.startActivity(intent);
			
			// 记录包名与安装包路径
			PackageManager pm = MainApplication.instance.getPackageManager();
			// The package name is read from the archive itself; a null result, for example from an
			// unparsable file, skips the recording.
			PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
			if (info != null) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("package:" + info.packageName, file.getAbsolutePath());
				// List.contains compares maps by content, so the same package and path pair is not
				// queued twice.
				if (!BootReceiver.pendingInstallList.contains(map)) {
					BootReceiver.pendingInstallList.add(map);
				}
			}
			
			// startActivity returns without waiting for the user, so this log runs as soon as the
			// installer screen is requested.
			LogUtil.logDebugAt("\u5b89\u88c5\u5b8c\u6210");
		} else {
			Toast.makeText(MainApplication.instance, "\u5b89\u88c5\u5305\u4e0d\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d",
					Toast.LENGTH_LONG).show();
		}
	}

	public static void setApplication(Application application) {
		ApkInstaller.application = application;
	}

	
	public static void uninstallApp(String pkgName){
		Uri packageUri = Uri.parse("package:" + pkgName);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainApplication.instance.startActivity(intent);
	}
	public static void launchApp(String pkgName){
		try {
            Intent launchIntent = new Intent();
            PackageManager packageManager = MainApplication.instance.getPackageManager();
            // Returns null when the package is absent or has no launcher activity, in which case
            // nothing is started.
            launchIntent = packageManager.getLaunchIntentForPackage(pkgName);
            if(launchIntent !=null){
            	launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	MainApplication.instance.startActivity(launchIntent);
            }
        } catch (Exception e) {
            Log.e("phoneassist", e.toString() + ">>>>>appRun");
        }
	}
	/**
	 * 取消所有的通知消息
	 */
	public static void cancelAllNotifications(){
		LogUtil.logDebugAt("cancelAllUnzipNotifyMSG");
		notificationManager.cancelAll();
	}
 
}
