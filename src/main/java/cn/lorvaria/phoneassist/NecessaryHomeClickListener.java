/*
 * Returns from any activity to MainPage_New and ends the current one.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The home button goes back to the main page.
 */
public class NecessaryHomeClickListener implements View.OnClickListener {
	private final Activity activity;

	public NecessaryHomeClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// CLEAR_TOP finishes the activities above an existing MainPage_New instead of stacking a
		// second one on top.
		activity.startActivity(new Intent(activity, MainPage_New.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
	}
}
