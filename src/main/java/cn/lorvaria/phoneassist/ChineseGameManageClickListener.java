/*
 * It holds only the activity it starts from, so any Activity can use it, and
 * ClassicManageClickListener reuses it for ClassicActivity.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The manage button opens the download manager.
 */
public class ChineseGameManageClickListener implements View.OnClickListener {
	private final Activity activity;

	public ChineseGameManageClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The explicit intent opens DownloadManagerActivity on top of the current screen, which is
		// not finished.
		activity.startActivity(new Intent(activity, DownloadManagerActivity.class));
	}
}
