package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.view.View;

/**
 * The back button of a screen: closes it.
 */
public class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
