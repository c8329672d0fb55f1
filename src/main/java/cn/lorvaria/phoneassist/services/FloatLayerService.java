/*
 * Runs as a foreground service that polls LockTaskCheckTask once a second and shows or hides a
 * floating view on its messages. what 1 carries InstalledGameData to show, and what 0 hides the
 * current view. onDestroy both restarts the service directly and broadcasts the action
 * FloatReceiver listens for.
 */
package cn.lorvaria.phoneassist.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.view.FloatViewManager;

import java.util.Timer;
import java.util.TimerTask;

public class FloatLayerService extends Service {

    private FloatViewManager floatView;
    public static final int NOTIFICATION_ID = 0;
    private Timer timer;

    private void startTimer() {
        // The null guard keeps repeated onStartCommand calls from scheduling a second polling
        // task.
        if (timer == null) {
            timer = new Timer();
            TimerTask timeTask = new LockTaskCheckTask(
                    MainApplication.instance, handler);
            // The task runs immediately and then every 1000 ms on the Timer's own thread.
            timer.schedule(timeTask, 0, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                        InstalledGameData game = (InstalledGameData) msg.obj;
                        // floatView is assigned in onStartCommand before startTimer runs, so it is
                        // set before any message can arrive.
                        floatView.showFloatView(game);
                    break;
                case 0:
                    floatView.hideCurrentView();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, new Notification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (floatView == null)
            floatView = FloatViewManager.getInstance(getApplicationContext());
        startTimer();
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        // restart itself and notify FloatReceiver to start it again
        Intent intent = new Intent();
        // The service asks to be started again as it is being destroyed, in addition to the
        // broadcast below.
        intent.setClass(this, FloatLayerService.class);
        startService(intent);
        stopForeground(true);
        sendBroadcast(new Intent("com.lorvaria.floatLayer"));
        // Cancelling stops further polling, and clearing the field lets a later startTimer build a
        // new Timer.
        timer.cancel();
        timer.purge();
        timer = null;
        super.onDestroy();
    }
}
