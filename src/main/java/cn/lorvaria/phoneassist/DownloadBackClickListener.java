/*
 * Back control of DownLoadActivity: a tap finishes the activity.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

class DownloadBackClickListener implements View.OnClickListener {

	private final DownLoadActivity activity;

	DownloadBackClickListener(DownLoadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
