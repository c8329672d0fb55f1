/*
 * One click listener shared by the detail page's controls. It tells the install and update buttons
 * apart by object identity and the others by id, then calls the matching static AppNewsDetailPage
 * action or opens the comments.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * AppNewsDetailPage's install, open, update, go-on, pause, cancel, delete and comment controls.
 */
class NewsDetailClickListener implements View.OnClickListener {

	private final AppNewsDetailPage page;

	NewsDetailClickListener(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (v == page.installButton) {
			AppNewsDetailPage.installApp(page);
		} else if (v.getId() == R.id.open_button) {
			AppNewsDetailPage.openApp(page);
		} else if (v == page.updateButton) {
			AppNewsDetailPage.updateApp(page);
		} else if (v.getId() == R.id.imageButton1) {
			AppNewsDetailPage.resumeDownload(page);
		} else if (v.getId() == R.id.imageButton2) {
			AppNewsDetailPage.pauseDownload(page);
		} else if (v.getId() == R.id.imageButton3 || v.getId() == R.id.imageButton4) {
			// Both of these buttons lead to the same cancel action.
			AppNewsDetailPage.cancelDownload(page);
		} else if (v.getId() == R.id.comment_button) {
			// CommentListActivity gets the article id as a string extra "aid" and the title as it
			// is currently displayed.
			page.startActivity(new Intent(page, CommentListActivity.class)
					.putExtra("aid", String.valueOf(page.newsId))
					.putExtra("title", page.textViewTitle.getText().toString()));
		}
	}
}
