package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * NecessaryGameActivity's static handler: any message refreshes the list while its adapter exists.
 */
public class NecessaryListHandler extends Handler {
	public NecessaryListHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (NecessaryGameActivity.adapter != null) {
			NecessaryGameActivity.adapter.notifyDataSetChanged();
		}
	}
}
