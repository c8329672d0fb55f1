package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * CollectsubActivity's static handler: any message refreshes the list while its adapter exists.
 */
public class CollectHandler extends Handler {
	public CollectHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (CollectsubActivity.adapter != null) {
			CollectsubActivity.adapter.notifyDataSetChanged();
		}
	}
}
