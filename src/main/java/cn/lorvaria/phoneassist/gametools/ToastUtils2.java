package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils2 {

	/**
	 * Shows the message briefly.
	 */
	public static void showToast(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows the message for the given Toast duration (LENGTH_SHORT or LENGTH_LONG).
	 */
	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
