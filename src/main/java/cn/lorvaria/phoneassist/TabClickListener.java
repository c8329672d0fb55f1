package cn.lorvaria.phoneassist;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns a pager to the page of the tab that was tapped.
 */
class TabClickListener implements View.OnClickListener {

	private final ViewPager pager;

	private final int page;

	TabClickListener(ViewPager pager, int page) {
		this.pager = pager;
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		pager.setCurrentItem(page);
	}
}
