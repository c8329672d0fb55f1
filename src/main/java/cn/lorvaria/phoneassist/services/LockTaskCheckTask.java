/*
 * Runs as a periodic timer task that records the top task's package and checks it against
 * GameDataManager's package names. It sends what 1 with the matching InstalledGameData once on
 * entering a watched app, and what 0 once on leaving. The static sent flag makes each message fire
 * once per stay. FloatLayerService's handler maps these messages to show and hide.
 */
package cn.lorvaria.phoneassist.services;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lorvaria.phoneassist.view.GameDataManager;

import java.util.TimerTask;

public class LockTaskCheckTask extends TimerTask {
    public static final String TAG = "LockTask";

    private final Context context;
    private final Handler handler;
    private final ActivityManager activityManager;

    /**
     * These fields are static, so every instance shares them and they outlive any one task.
     */
    public static boolean inWatchList, sent;
    public static String currentPackage;

    public LockTaskCheckTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void run() {
        try {
            String currentPk = activityManager.getRunningTasks(1).get(0).topActivity
                    .getPackageName();
            // The top package is stored on every tick, even when it is not watched.
            currentPackage = currentPk;
            // With no watched packages the loop body never runs, so the flag is cleared here to
            // make sure the stop message goes out.
            if (GameDataManager.getInstance(context).getPackageNames().size() == 0) {
                inWatchList = false;
            }
            for (String gameName : GameDataManager
                    .getInstance(context).getPackageNames()) {
                if (!gameName.equals(currentPk)) {
                    inWatchList = false;
                    continue;
                }
                inWatchList = true;

                break;
            }
            if (inWatchList) {
                reportForegroundApp(currentPk);
            } else {
                sendStopMessage();
            }
        } catch (Exception e) {
            Log.w("phoneassist", e.toString() + ">>>timeTask");
        }
    }

    private void reportForegroundApp(String packageName) {
        // While sent is true, moving directly between two watched packages sends no new show
        // message.
        if (!sent) {
            // Message.obtain takes a pooled message instead of allocating a new one.
            Message message = Message.obtain();
            message.what = 1;
            message.obj = GameDataManager.getInstance(context)
                    .getInstalledGame(packageName);
            handler.sendMessage(message);
            sent = true;
        }
    }

    private void sendStopMessage() {
        // The hide message is sent only if a show message preceded it.
        if (sent) {
            handler.sendEmptyMessage(0);
            sent = false;
        }
    }
}
