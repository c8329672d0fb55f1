/*
 * A tap on FaceSharingPage's status image starts FaceSharingHistoryPage, with the page itself as
 * the intent's context.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * The status image opens the sharing history.
 */
class FaceImageClickListener implements View.OnClickListener {
	private final FaceSharingPage page;

	FaceImageClickListener(FaceSharingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, FaceSharingHistoryPage.class));
	}
}
