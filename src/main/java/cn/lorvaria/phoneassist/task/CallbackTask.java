package cn.lorvaria.phoneassist.task;

import android.content.Context;

import cn.lorvaria.phoneassist.net.ResponseCallback;

/**
 * The same list as ResponseTask, started with run(callback, context).
 */
public class CallbackTask extends ResponseTask {
	public void run(ResponseCallback callback, Context context) {
		execute(callback, context);
	}
}
