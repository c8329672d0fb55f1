/*
 * Starts SearchHelperActivity on top of GameMainPage, which is not finished and stays underneath.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * GameMainPage's search icon opens the search page.
 */
class SearchClickListener implements View.OnClickListener {

	private final GameMainPage page;

	SearchClickListener(GameMainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// The extra "pageType" is set to 1; SearchHelperActivity decides what that value selects.
		page.startActivity(new Intent(page, SearchHelperActivity.class).putExtra("pageType", 1));
	}
}
