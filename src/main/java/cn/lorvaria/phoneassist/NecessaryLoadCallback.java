package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.view.View;

import cn.lorvaria.phoneassist.common.AppListItemData;

import java.util.List;

/**
 * The must-have list arrived (it comes whole, so no page follows) and is shown; no answer shows
 * the retry footer.
 */
public class NecessaryLoadCallback extends ListResponseCallback {
	final NecessaryGameActivity activity;

	public NecessaryLoadCallback(NecessaryGameActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void onList(List<AppListItemData> list) {
		activity.gameList = list;
		activity.hasMore = false;
		NecessaryGameActivity.sendUpdateMessage(activity);
	}

	@Override
	void showRetry() {
		NecessaryGameActivity.initFooterView(activity);
		activity.progressBar.setVisibility(View.GONE);
		if (activity.footerView.getParent() == null) {
			activity.container.addView(activity.footerView);
		}
		activity.loading = false;
	}

	@Override
	Handler handler() {
		return activity.workHandler;
	}
}
