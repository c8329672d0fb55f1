package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MyotherPhoneassist's static handler: any message refreshes the list while its adapter exists.
 */
public class MyotherListHandler extends Handler {
	public MyotherListHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (MyotherPhoneassist.adapter != null) {
			MyotherPhoneassist.adapter.notifyDataSetChanged();
		}
	}
}
