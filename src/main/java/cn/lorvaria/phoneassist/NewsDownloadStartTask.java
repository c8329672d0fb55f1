/*
 * UI runnable that hides the install and open rows and shows the progress row in its running
 * state, with the go-on button hidden and the pause button shown; NewsDownloadResumeTask reuses it
 * unchanged.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Shows the download's progress row with its pause control.
 */
class NewsDownloadStartTask implements Runnable {

	final AppNewsDetailPage page;

	NewsDownloadStartTask(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.installLayout.setVisibility(View.GONE);
		page.openLayout.setVisibility(View.GONE);
		page.progressLayout.setVisibility(View.VISIBLE);
		page.findViewById(R.id.imageButton1).setVisibility(View.GONE);
		page.findViewById(R.id.imageButton2).setVisibility(View.VISIBLE);
	}
}
