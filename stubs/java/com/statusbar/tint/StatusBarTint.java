// Stand-in for the status bar tint library's StatusBarTint (com.statusbar.tint), which no registry here serves.
// Colours an activity's status bar; before Lollipop the window draws no bar background and stays as it is.
package com.statusbar.tint;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarTint {
	private final Activity activity;

	private StatusBarTint(Activity activity) {
		this.activity = activity;
	}

	public static StatusBarTint with(Activity activity) {
		return new StatusBarTint(activity);
	}

	/** color: "#rrggbb" or "#aarrggbb". */
	public StatusBarTint setColor(String color) {
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(Color.parseColor(color));
		}
		return this;
	}
}
