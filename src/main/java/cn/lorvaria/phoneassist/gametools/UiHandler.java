package cn.lorvaria.phoneassist.gametools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the Runnable that a message carries in msg.obj on this handler's looper.
 */
public class UiHandler extends Handler {

	public UiHandler(Looper looper) {
		super(looper);
	}

	public UiHandler() {
		super();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof Runnable) {
			((Runnable) msg.obj).run();
		}
	}
}
