/*
 * Starts CleanTrashPage from CleanPage through an explicit intent. CleanPage is not finished, so
 * going back returns to it.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * CleanPage's trash row: opens the trash summary.
 */
class CleanPageThumbClickListener implements View.OnClickListener {
	private final CleanPage page;

	CleanPageThumbClickListener(CleanPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, CleanTrashPage.class));
	}
}
