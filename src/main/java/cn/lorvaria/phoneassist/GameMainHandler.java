package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * NewGameActivity's static handler: any message refreshes the list while its adapter exists.
 */
public class GameMainHandler extends Handler {
	public GameMainHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (NewGameActivity.gameAdapter != null) {
			NewGameActivity.gameAdapter.notifyDataSetChanged();
		}
	}
}
