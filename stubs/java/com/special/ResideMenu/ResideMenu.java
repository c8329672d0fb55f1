// Stand-in for the side menu library (ResideMenu, com.special.ResideMenu), which no registry here serves. Plain: a
// panel over the left of the activity with the user's name, opened and closed by swipe-free calls, and a receiver
// that refreshes the name. f() and d() keep the scrambled names the code calls them by: no use shows their meaning.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu {

	/** The action that makes the menu read the user's name again. */
	public static final String ACTION_REFRESH = "com.special.ResideMenu.REFRESH";

	/** The menu's receiver; the activity unregisters it when it is destroyed. */
	public static BroadcastReceiver refreshReceiver;

	private final Activity activity;
	private final TextView panel;
	private final List<View> ignoredViews = new ArrayList<View>();
	private OnMenuListener listener;

	public ResideMenu(Activity activity) {
		this.activity = activity;
		panel = new TextView(activity);
		panel.setBackgroundColor(0xff2b3a4a);
		panel.setTextColor(0xffffffff);
		panel.setPadding(32, 32, 32, 32);
		panel.setVisibility(View.GONE);
	}

	/** Registers the refresh receiver. */
	public void registerRefreshReceiver() {
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshUser();
			}
		};
		activity.registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
	}

	/** Puts the closed panel over the activity's window. */
	public void attachToActivity(Activity host) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		((ViewGroup) host.getWindow().getDecorView()).addView(panel, lp);
		refreshUser();
	}

	/** A view whose swipes are its own, not the menu's. */
	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	/** Only the left side opens. */
	public void f() {
	}

	/** Swipes never open the panel here; only openMenu() does. */
	public void d() {
	}

	public void setMenuListener(OnMenuListener menuListener) {
		listener = menuListener;
	}

	/** Reads the user's name again. */
	public void refreshUser() {
		String name = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE).getString("name", "");
		panel.setText(name == null || name.length() == 0 ? "点击登录" : name);
	}

	/** Opens the panel. */
	public void openMenu() {
		panel.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.openMenu();
		}
	}

	/** Closes the panel. */
	public void closeMenu() {
		panel.setVisibility(View.GONE);
		if (listener != null) {
			listener.closeMenu();
		}
	}

	public boolean isOpened() {
		return panel.getVisibility() == View.VISIBLE;
	}

	public interface OnMenuListener {

		/** The menu opened. */
		void openMenu();

		/** The menu closed. */
		void closeMenu();
	}
}
