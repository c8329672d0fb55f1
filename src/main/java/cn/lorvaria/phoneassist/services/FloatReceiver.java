/*
 * Starts FloatLayerService on receiving the "com.lorvaria.floatLayer" action, which
 * FloatLayerService itself sends from onDestroy.
 */
package cn.lorvaria.phoneassist.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FloatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Any other action is ignored.
		if (intent.getAction().equals("com.lorvaria.floatLayer")) {
			Intent serverIntent = new Intent(context, FloatLayerService.class);
			context.startService(serverIntent);
		}
	}

}
