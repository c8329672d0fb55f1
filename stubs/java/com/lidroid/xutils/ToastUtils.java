/*
 * Stand-in for com.lidroid.xutils.ToastUtils, a toast helper the app imports from the xUtils
 * package (served by no registry): a short toast with the text.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
