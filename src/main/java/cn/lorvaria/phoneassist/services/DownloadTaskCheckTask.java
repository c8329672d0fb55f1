/*
 * Runs as a periodic timer task that reads the foreground package through UsageStatsHelper and
 * compares it with the app keys of stored download tasks. It posts what 0 with the key when a
 * tracked app first reaches the foreground. It posts what 1 with a key when the foreground moves
 * to another tracked app or leaves all of them. lastAppKey and matched are static, so every
 * instance and any outside reader share one state.
 */
package cn.lorvaria.phoneassist.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;

import java.util.TimerTask;

public class DownloadTaskCheckTask extends TimerTask {

    private final Context context;
    private final Handler handler;

    /**
     * Key of the tracked app last reported as foreground, or null when none is.
     */
    private static volatile String lastAppKey;
    public static volatile boolean matched;

    public DownloadTaskCheckTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {

            String currentPk = UsageStatsHelper.getInstance(context).getForegroundPackageName(context);
            Log.d("wenbo:报名", currentPk);
            for (TaskDownloadInfo info : TaskDownloadDao
                    .getInstance(context).getTaskDownloadList()) {
                // Each non-matching entry clears matched. A match sets it and breaks, so a match
                // always ends the loop with it true.
                if (!info.getAppkey().equals(currentPk)) {
                    matched = false;
                    continue;
                }
                matched = true;
                if (lastAppKey == null) {
                    lastAppKey = currentPk;
                    Message message = new Message();
                    message.what = 0;
                    message.obj = lastAppKey;
                    this.handler.sendMessage(message);
                } else if (!lastAppKey.equals(currentPk)) {
                    lastAppKey = currentPk;
                    Message message = new Message();
                    message.what = 1;
                    message.obj = lastAppKey;
                    this.handler.sendMessage(message);
                }
                break;
            }

            // On leaving the tracked apps, the old key is reported with what 1 and then cleared,
            // so the next tracked app is announced with what 0.
            if (!matched && lastAppKey != null) {
                Message message = new Message();
                message.what = 1;
                message.obj = lastAppKey;
                this.handler.sendMessage(message);
                lastAppKey = null;
            }
        } catch (Exception e) {
            // Catching here keeps the Timer thread alive, because an exception escaping run()
            // cancels the whole Timer.
            Log.w("phoneassist", e.toString() + ">>>timeTask");
        }
    }
}
