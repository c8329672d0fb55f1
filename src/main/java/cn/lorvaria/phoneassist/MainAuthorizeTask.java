package cn.lorvaria.phoneassist;

import android.content.Intent;

/**
 * Opens the zone page ("zq") with the extras MainPage was started with.
 */
class MainAuthorizeTask implements Runnable {

	private final MainPage page;

	MainAuthorizeTask(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.startActivity(new Intent(page, PrefecturePage.class).putExtras(page.getIntent()));
	}
}
