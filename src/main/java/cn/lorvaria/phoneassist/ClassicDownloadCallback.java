package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.view.View;

import cn.lorvaria.phoneassist.common.AppListItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The list arrived: its games are added and shown; fewer than a page (30) is the last. No answer
 * shows the retry footer.
 */
public class ClassicDownloadCallback extends ListResponseCallback {
	final ClassicActivity activity;

	public ClassicDownloadCallback(ClassicActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void onList(List<AppListItemData> page) {
		if (activity.gameList == null) {
			activity.gameList = new ArrayList<AppListItemData>();
		}
		activity.gameList.addAll(page);
		activity.hasMore = page.size() >= 30;
		ClassicActivity.postListUpdate(activity);
	}

	@Override
	void showRetry() {
		ClassicActivity.ensureFooterView(activity);
		activity.progressBar.setVisibility(View.GONE);
		if (activity.footerView.getParent() == null) {
			activity.contentLayout.addView(activity.footerView);
		}
		activity.isLoading = false;
	}

	@Override
	Handler handler() {
		return activity.handler;
	}
}
