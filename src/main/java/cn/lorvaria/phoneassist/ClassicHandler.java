package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ClassicActivity's static handler: any message refreshes the list while its adapter exists.
 */
public class ClassicHandler extends Handler {
	public ClassicHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (ClassicActivity.adapter != null) {
			ClassicActivity.adapter.notifyDataSetChanged();
		}
	}
}
