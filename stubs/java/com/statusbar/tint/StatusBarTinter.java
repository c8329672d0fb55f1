// Stand-in for the status bar tint library's StatusBarTinter (com.statusbar.tint), which no registry here serves.
// Makes an activity's status bar transparent, its content drawn beneath it, and pads the title bar
// by the bar's height so that the title stays below it.
package com.statusbar.tint;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusBarTinter {
	private final Activity activity;
	private boolean transparent;
	private View titleBar;

	private StatusBarTinter(Activity activity) {
		this.activity = activity;
	}

	public static StatusBarTinter with(Activity activity) {
		return new StatusBarTinter(activity);
	}

	public StatusBarTinter transparentStatusBar() {
		transparent = true;
		return this;
	}

	public StatusBarTinter titleBar(View view) {
		titleBar = view;
		return this;
	}

	public void init() {
		if (!transparent || Build.VERSION.SDK_INT < 21) {
			return;
		}
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		if (titleBar != null) {
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
			titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
					titleBar.getPaddingRight(), titleBar.getPaddingBottom());
		}
	}
}
