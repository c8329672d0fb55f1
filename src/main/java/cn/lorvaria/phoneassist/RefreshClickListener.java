package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The refresh button loads the list again from its first page. On face sharing's entry page the
 * hint loads the user's information again.
 */
public class RefreshClickListener implements View.OnClickListener {
	private final CrackGameListActivty activity;
	private final FaceSharingPage facePage;

	public RefreshClickListener(CrackGameListActivty activity) {
		this.activity = activity;
		this.facePage = null;
	}

	RefreshClickListener(FaceSharingPage page) {
		this.activity = null;
		this.facePage = page;
	}

	@Override
	public void onClick(View v) {
		if (facePage != null) {
			new FaceLoadThread(facePage).start();
			return;
		}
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
