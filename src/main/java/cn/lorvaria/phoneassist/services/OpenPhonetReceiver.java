/*
 * Starts TaskRunTimeService on any broadcast it receives. ContextCompat uses
 * startForegroundService from API 26 and plain startService below that.
 */
package cn.lorvaria.phoneassist.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

public class OpenPhonetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, TaskRunTimeService.class);
		serviceIntent.setPackage(context.getPackageName());
		ContextCompat.startForegroundService(context, serviceIntent);
	}

}
