// Stand-in for the side menu library (ResideMenu, com.special.ResideMenu), which no registry here serves; the code
// calls it by its scrambled names (a_2, q and one-letter members), which are kept. Plain: a panel over the left of
// the activity with the user's name, opened and closed by swipe-free calls, and a receiver that refreshes the name.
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

public class a_2 {

	/** The action that makes the menu read the user's name again. */
	public static final String ACTION_REFRESH = "com.special.ResideMenu.REFRESH";

	/** The menu's receiver; the activity unregisters it when it is destroyed. */
	public static BroadcastReceiver a;

	private final Activity activity;
	private final TextView panel;
	private final List<View> ignoredViews = new ArrayList<View>();
	private q listener;

	public a_2(Activity activity) {
		this.activity = activity;
		panel = new TextView(activity);
		panel.setBackgroundColor(0xff2b3a4a);
		panel.setTextColor(0xffffffff);
		panel.setPadding(32, 32, 32, 32);
		panel.setVisibility(View.GONE);
	}

	/** Registers the refresh receiver. */
	public void b() {
		a = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				a();
			}
		};
		activity.registerReceiver(a, new IntentFilter(ACTION_REFRESH));
	}

	/** Puts the closed panel over the activity's window. */
	public void a(Activity host) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		((ViewGroup) host.getWindow().getDecorView()).addView(panel, lp);
		a();
	}

	/** A view whose swipes are its own, not the menu's. */
	public void a(View view) {
		ignoredViews.add(view);
	}

	/** Only the left side opens. */
	public void f() {
	}

	/** Swipes never open the panel here; only c() does. */
	public void d() {
	}

	public void a(q menuListener) {
		listener = menuListener;
	}

	/** Reads the user's name again. */
	public void a() {
		String name = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE).getString("name", "");
		panel.setText(name == null || name.length() == 0 ? "点击登录" : name);
	}

	/** Opens the panel. */
	public void c() {
		panel.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.a();
		}
	}

	/** Closes the panel. */
	public void e() {
		panel.setVisibility(View.GONE);
		if (listener != null) {
			listener.b();
		}
	}

	public boolean isOpened() {
		return panel.getVisibility() == View.VISIBLE;
	}
}
