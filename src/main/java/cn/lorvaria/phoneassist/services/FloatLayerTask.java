/*
 * Runs on a timer to find the package of the app in front and to check it against the package list
 * from GameDataManager. It shows or hides a floating layer by posting messages to the handler:
 * what 1 carries the getInstalledGame result and what 0 asks for a hide. The static
 * isShowFloatLayer flag limits this to one message for each change of state. nowPackagename and
 * isRunningApp are static, so every instance and any other reader share them.
 */
package cn.lorvaria.phoneassist.services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lorvaria.phoneassist.view.GameDataManager;

import java.util.List;
import java.util.TimerTask;

public class FloatLayerTask extends TimerTask{
	public static final String TAG = "LockTask";

	private final Context mContext;
	private final Handler handler;
	private final ActivityManager mActivityManager;

	/**
	 * Set to true after a show message and to false after a hide message, so ticks that stay on
	 * the same app post nothing.
	 */
	public static boolean isShowFloatLayer = false; // 悬浮窗口是否在显示

	public static boolean isRunningApp = false; // 是否在运行的应用

	public static String nowPackagename; // 正在运行的App包名
	
	public FloatLayerTask(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
		mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }
	
	@Override
	public void run() {
		try {
			// getRunningTasks(1) returns at most the most recent task, and get(0) throws when the
			// list is empty. That exception is caught below, so the tick is skipped.
			ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity; 
			String packageName = cn .getPackageName(); // 当前运行App包名
			nowPackagename = packageName;
			
			List<String> listSettedFloatName = GameDataManager.getInstance(mContext).getPackageNames();
			// With an empty list the loop below never runs, so this is the only place the flag is
			// cleared in that case.
			if(listSettedFloatName.size() == 0){ // 所有设置了窗口的游戏
				isRunningApp = false;
			}
			
			// Each package that doesn't match sets false, and the first match sets true and stops.
			// For the list [a, b] with b in front, a gives false, then b gives true and breaks.
			for(String appName :  GameDataManager.getInstance(mContext).getPackageNames()){
				if(appName.equals(packageName)) { // 在设置悬浮窗口listSettedFloatName内找到
					isRunningApp = true;
					break;
				}else{
					isRunningApp = false;
				}
			}
			
			if (isRunningApp) {
				showFloatLayer(packageName); // 显示悬浮窗口
			} else {
				dismissFloatLayer(); // 隐藏悬浮窗口
			}
		} catch (Exception e) {
			// Any failure ends the tick, and fields assigned before it, such as nowPackagename,
			// keep their new values.
			Log.w("phoneassist",e.toString()+">>>timeTask");
		}
	}

	/**
	 * 显示窗口
	 * 
	 * @param packageName
	 */
	private void showFloatLayer(String packageName){
		if(!isShowFloatLayer){
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = GameDataManager.getInstance(mContext).getInstalledGame(packageName);
			handler.sendMessage(msg);
			isShowFloatLayer = true;
		}
	}
	
	/**
	 * 隐藏窗口
	 */
	private void dismissFloatLayer(){
		if(isShowFloatLayer){
			handler.sendEmptyMessage(0);
			isShowFloatLayer = false;
		}
	}

}
