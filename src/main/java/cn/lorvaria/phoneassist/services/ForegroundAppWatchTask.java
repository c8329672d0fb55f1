/*
 * Runs as a periodic timer task that reads the top task's package from ActivityManager and
 * compares it with GameDataManager's game names. It posts what 1 with the package on first
 * entering a watched app, and what 2 on switching between watched apps. It posts what 0, with no
 * object, on leaving them. lastPackage and inWatchList are static, so all instances share them.
 */
package cn.lorvaria.phoneassist.services;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lorvaria.phoneassist.view.GameDataManager;

import java.util.TimerTask;

public class ForegroundAppWatchTask extends TimerTask {

    private static String lastPackage;

    private final Context context;
    private final Handler handler;
    private final ActivityManager activityManager;

    public static boolean inWatchList;

    public ForegroundAppWatchTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void run() {
        try {
            // getRunningTasks(1) returns at most the top task. An empty list makes get(0) throw,
            // which the catch below absorbs.
            String currentPk = activityManager.getRunningTasks(1).get(0).topActivity
                    .getPackageName();
            for (String gameName : GameDataManager.getInstance(context)
                    .getGameNames()) {
                // Each miss clears inWatchList, and a hit sets it and breaks, so a hit always
                // leaves it true.
                if (!gameName.equals(currentPk)) {
                    inWatchList = false;
                    continue;
                }
                inWatchList = true;
                if (lastPackage == null) {
                    lastPackage = currentPk;
                    Message message = new Message();
                    message.what = 1;
                    message.obj = lastPackage;
                    this.handler.sendMessage(message);
                } else if (!lastPackage.equals(currentPk)) {
                    lastPackage = currentPk;
                    Message message = new Message();
                    message.what = 2;
                    message.obj = lastPackage;
                    this.handler.sendMessage(message);
                }
                break;
            }

            // lastPackage is cleared after the exit message, so the next watched app starts again
            // with what 1.
            if (!inWatchList && lastPackage != null) {
                Message message = new Message();
                message.what = 0;
                this.handler.sendMessage(message);
                lastPackage = null;
            }
        } catch (Exception e) {
            // A failing tick is only logged, and the Timer keeps running.
            Log.w("phoneassist", e.toString() + ">>>timeTask");
        }
    }
}
