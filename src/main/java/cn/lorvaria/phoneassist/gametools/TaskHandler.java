/*
 * Runs each posted Task on this handler's Looper thread; every message sent here must carry a
 * non-null Task in obj.
 */
package cn.lorvaria.phoneassist.gametools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TaskHandler extends Handler {

	public TaskHandler(Looper looper) {
		super(looper);
	}

	public TaskHandler() {
		super();
	}

	@Override
	public void handleMessage(Message msg) {
		Task task = (Task) msg.obj;
		task.exec();
	}

	public static interface Task {
		public void exec();
	}
}
