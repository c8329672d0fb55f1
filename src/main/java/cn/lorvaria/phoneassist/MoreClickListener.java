package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The retry view's button: the retry view goes, the progress shows and the page is asked for again.
 */
public class MoreClickListener implements View.OnClickListener {
	private final CrackGameListActivty activity;

	public MoreClickListener(CrackGameListActivty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadingLayout.removeView(activity.moreView);
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.loading = true;
		activity.loadList();
	}
}
