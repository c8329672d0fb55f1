/*
 * Builds a plain-text ACTION_SEND intent holding the displayed title followed by the article's web
 * address for page.newsId, then shows the system chooser, titled with the same text.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * Shares the article's title and address.
 */
class NewsShareClickListener implements View.OnClickListener {

	private final AppNewsDetailPage page;

	NewsShareClickListener(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		String title = page.textViewTitle.getText().toString();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
				title + " http://api.example/index.php?m=Article&a=show&aid=" + page.newsId);
		page.startActivity(Intent.createChooser(share, title));
	}
}
