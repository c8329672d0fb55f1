package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The refresh button loads the list again from its first page.
 */
public class RefreshClickListener implements View.OnClickListener {
	private final CrackGameListActivty activity;

	public RefreshClickListener(CrackGameListActivty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.loading) {
			return;
		}
		activity.page = 1;
		activity.hasMore = true;
		if (activity.gameList != null) {
			activity.gameList.clear();
		}
		activity.loading = true;
		activity.loadList();
	}
}
