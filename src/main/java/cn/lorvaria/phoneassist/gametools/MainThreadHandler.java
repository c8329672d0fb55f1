package cn.lorvaria.phoneassist.gametools;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the looper it is given (the main one): background threads post their results to
 * the screen through it.
 */
public class MainThreadHandler extends Handler {

	public MainThreadHandler(Looper looper) {
		super(looper);
	}
}
