package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * One of FindPage's menu entries: opens the screen it stands for.
 */
class FindMenuClickListener implements View.OnClickListener {

	final FindPage page;

	private final Class<?> screen;

	FindMenuClickListener(FindPage page, Class<?> screen) {
		this.page = page;
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(intent());
	}

	Intent intent() {
		return new Intent(page, screen);
	}
}
