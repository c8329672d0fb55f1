/*
 * Polls the app in front through UsageStatsHelper on each tick and compares it with the app keys
 * of the TaskDownloadDao entries. The static runningAppName tracks which listed app is in front.
 * what 0 is sent with the package when a listed app first comes up. what 1 is sent both when the
 * front switches to another listed app (obj is the new package) and when no listed app is in front
 * (obj is the package being left).
 */
package cn.lorvaria.phoneassist.services;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;

import java.util.TimerTask;

public class TaskRunTimerTask extends TimerTask {
	private final Context mContext;
	private final Handler handler;
	private final ActivityManager mActivityManager;

	private static String runningAppName = null; // 正在运行的App包名
	public static boolean isRunningApp = false; // 是否在运行程序中

	public TaskRunTimerTask(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
		mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void run() {
		try {
			String packageName = UsageStatsHelper.getInstance(mContext).getForegroundPackageName(mContext);
			
			// Checks entries in list order; the first entry whose getAppkey() equals the package
			// sets true and stops the loop.
			for(TaskDownloadInfo taskInfo :  TaskDownloadDao.getInstance(mContext).getTaskDownloadList()){
				if(taskInfo.getAppkey().equals(packageName)) { // 在任务下载列表内找到
					isRunningApp = true;
					if (runningAppName == null) {
						runningAppName = packageName;
						Message msg = new Message();
						msg.what = 0;
						msg.obj = runningAppName;
						handler.sendMessage(msg);
					} else if(!runningAppName.equals(packageName)){
						// runningAppName is reassigned before the message is built, so obj is the
						// new package here.
						runningAppName = packageName;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = runningAppName;
						handler.sendMessage(msg);
					}
					break;
				}else{
					isRunningApp = false;
				}
			}
			// obj is read before runningAppName is cleared, so the handler gets the package that
			// was left.
			if(!isRunningApp && runningAppName != null){ // 离开运行的程序
				Message msg = new Message();
				msg.what = 1;
				msg.obj = runningAppName;
				handler.sendMessage(msg);
				runningAppName = null;
			}
		} catch (Exception e) {
			Log.w("phoneassist",e.toString()+">>>timeTask");
		}
	}

}
