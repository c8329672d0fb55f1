/*
 * A click opens SearchHelperActivity from the page, passing pageType as 1.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

class MainRightIconListener implements View.OnClickListener {

	private final MainPage page;

	MainRightIconListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, SearchHelperActivity.class).putExtra("pageType", 1));
	}
}
