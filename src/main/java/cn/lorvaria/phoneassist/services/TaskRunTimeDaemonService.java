package cn.lorvaria.phoneassist.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.lorvaria.phoneassist.common.NotificationUtils;

/**
 * 后台守护服务: WelcomePage starts it in the foreground, so the app's process, with the timing of
 * task apps and the local download server, stays alive in the background; START_STICKY has the
 * system start it again after a kill.
 */
public class TaskRunTimeDaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and higher a service started with startForegroundService must go to the
        // foreground; this call does it on the shared channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationUtils.createNotificationChannel(this);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
