/*
 * Polls the app in front on each tick and compares it with GameDataManager.getGameNames(). Through
 * the static runningAppName it reports changes to the handler: what 1 when a listed app comes up
 * while none is tracked, what 2 when the front app switches to a different listed app, and what 0
 * when no listed app is in front anymore.
 */
package cn.lorvaria.phoneassist.services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lorvaria.phoneassist.view.GameDataManager;

import java.util.TimerTask;

public class RunGameTimerTask extends TimerTask {
	private final Context mContext;
	private final Handler handler;
	private final ActivityManager mActivityManager;

	/**
	 * null means that no listed app is tracked, and it is only ever set to a package that was
	 * found in the list.
	 */
	private static String runningAppName = null; // 正在运行的App包名
	public static boolean isRunningApp = false; // 是否在运行程序中

	public RunGameTimerTask(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
		mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void run() {
		try {
			ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity; 
			String packageName = cn .getPackageName(); // 正在运行的App包名
			// When the list is empty the loop does nothing, so isRunningApp keeps its value from
			// the previous tick.
			for(String appName :  GameDataManager.getInstance(mContext).getGameNames()){
				if(appName.equals(packageName)) { // 在已安装游戏列表内找到
					isRunningApp = true;
					if (runningAppName == null) {
						runningAppName = packageName;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = runningAppName;
						handler.sendMessage(msg);
					} else if(!runningAppName.equals(packageName)){
						runningAppName = packageName;
						Message msg = new Message();
						msg.what = 2;
						msg.obj = runningAppName;
						handler.sendMessage(msg);
					}
					break;
				}else{
					isRunningApp = false;
				}
			}
			// Sends what 0 once on leaving, then clears the tracker so later ticks outside the
			// list stay quiet.
			if(!isRunningApp && runningAppName != null){ // 离开运行的程序
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				runningAppName = null;
			}
		} catch (Exception e) {
			Log.w("phoneassist",e.toString()+">>>timeTask");
		}
	}

}
