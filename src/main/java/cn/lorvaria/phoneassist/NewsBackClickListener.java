/*
 * Click listener that finishes the page it was built with, closing the article.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Leaves the article.
 */
class NewsBackClickListener implements View.OnClickListener {

	private final AppNewsDetailPage page;

	NewsBackClickListener(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finish();
	}
}
