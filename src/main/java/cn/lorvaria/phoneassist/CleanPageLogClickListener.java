package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * CleanPage's app cache row: opens the list of app caches.
 */
class CleanPageLogClickListener implements View.OnClickListener {
	private final CleanPage page;

	CleanPageLogClickListener(CleanPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, CleanRAMPage.class));
	}
}
