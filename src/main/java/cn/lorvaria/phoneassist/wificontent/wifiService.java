/*
 * Hands an existing client socket from CaptureActivity to a ThreadReadWriterIOSocket worker and
 * keeps the battery level in a static field. onStartCommand registers the battery receiver and
 * starts a thread that launches the worker. onDestroy reverses this: it clears both static flags,
 * closes both CaptureActivity sockets, releases the worker's static wake lock and unregisters the
 * receiver. The socket and lock state is shared through static fields, not passed around.
 */
package cn.lorvaria.phoneassist.wificontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import cn.lorvaria.phoneassist.CaptureActivity;
import cn.lorvaria.phoneassist.usbcontent.ThreadReadWriterIOSocket;

import java.io.IOException;
import java.net.ServerSocket;

public class wifiService extends Service {
	/**
	 * Public static, so other classes read it without a service reference; onStartCommand sets it
	 * true and onDestroy sets it false.
	 */
	public static Boolean serviceActive = true;

	public static Boolean connectionActive = true;

    ServerSocket serverSocket = null;

	/**
	 * Raw EXTRA_LEVEL from the last battery broadcast, not divided by the scale: level 45 with
	 * scale 100 stores 45, and a missing extra stores 0.
	 */
	public static int batteryLevel;
	final int serverPort = 5043;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("chl", "androidService----->onStartCommand()");
		serviceActive = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs right after
		// registration and batteryLevel is filled without waiting for a change.
		registerReceiver(batteryReceiver, filter);

		new Thread() {
			@Override
			public void run() {
				startSocketThread();
			}
		}.start();

		// Not sticky: if the system kills the process, the service is not recreated until
		// something starts it again.
		return START_NOT_STICKY;
	}

	private void startSocketThread(){
		try {
			if(CaptureActivity.clientSocket != null)
				new Thread(new ThreadReadWriterIOSocket(wifiService.this, CaptureActivity.clientSocket, CaptureActivity.serverSocket)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		serviceActive = false;
		connectionActive = false;
		try {
			if(CaptureActivity.clientSocket != null)
				CaptureActivity.clientSocket.close();
			if(CaptureActivity.serverSocket != null)
				CaptureActivity.serverSocket.close();
			// Checking isHeld first avoids the exception that releasing an unheld
			// reference-counted wake lock throws.
			if(ThreadReadWriterIOSocket.wakeLock != null && ThreadReadWriterIOSocket.wakeLock.isHeld())
				ThreadReadWriterIOSocket.wakeLock.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		unregisterReceiver(batteryReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

				int statusExtra = intent.getIntExtra(
						BatteryManager.EXTRA_STATUS, 0);
				int healthExtra = intent.getIntExtra(
						BatteryManager.EXTRA_HEALTH, 0);
				boolean presentExtra = intent.getBooleanExtra(
						BatteryManager.EXTRA_PRESENT, false);
				batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
						0);
				int maxExtra = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				int iconSmallExtra = intent.getIntExtra(
						BatteryManager.EXTRA_ICON_SMALL, 0);
				int pluggedExtra = intent.getIntExtra(
						BatteryManager.EXTRA_PLUGGED, 0);
				int voltageExtra = intent.getIntExtra(
						BatteryManager.EXTRA_VOLTAGE, 0);
				int temperatureExtra = intent.getIntExtra(
						BatteryManager.EXTRA_TEMPERATURE, 0);
				String technologyExtra = intent
						.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

				switch (statusExtra) {
				default:
					break;
				}

			}
		}
	};
}
