/*
 * Opens the current ad on a click, at most once while adHandled stays true.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * Opens the shown ad: status 1 its page, status 2 its app's detail.
 */
class MainMiddleIconListener implements View.OnClickListener {

	private final MainPage page;

	MainMiddleIconListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (page.adInfo == null || page.adHandled) {
			return;
		}
		// Cancelling adTimer stops its pending task before the ad is marked handled.
		page.adTimer.cancel();
		page.adHandled = true;
		// Any other adIndex still cancels the timer and marks the ad handled, but opens nothing.
		if (page.adIndex == 1) {
			page.startActivity(new Intent(page, PrefecturePage.class).putExtra("urlshure", page.adInfo.getUrl()));
		} else if (page.adIndex == 2) {
			new MainOpenItemThread(page, String.valueOf(page.adInfo.getAid())).start();
		}
	}
}
