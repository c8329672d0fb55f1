package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ChineseGame's static handler: any message refreshes the list while a ChineseGame adapter exists.
 */
public class ChineseGameHandler extends Handler {
	public ChineseGameHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (ChineseGame.adapter != null) {
			ChineseGame.adapter.notifyDataSetChanged();
		}
	}
}
