package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * CrackGameListActivty's static handler: any message refreshes the list while its adapter exists.
 */
public class MainLooperHandler extends Handler {
	public MainLooperHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (CrackGameListActivty.adapter != null) {
			CrackGameListActivty.adapter.notifyDataSetChanged();
		}
	}
}
