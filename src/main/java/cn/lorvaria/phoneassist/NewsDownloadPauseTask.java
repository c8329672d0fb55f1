package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The download stopped: its progress row shows the go-on control.
 */
class NewsDownloadPauseTask implements Runnable {

	private final AppNewsDetailPage page;

	NewsDownloadPauseTask(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.findViewById(R.id.imageButton2).setVisibility(View.GONE);
		page.findViewById(R.id.imageButton1).setVisibility(View.VISIBLE);
	}
}
