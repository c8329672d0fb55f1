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
public class GameStateCallback extends ListResponseCallback {
	final NewGameActivity activity;

	public GameStateCallback(NewGameActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void onList(List<AppListItemData> page) {
		if (activity.appItems == null) {
			activity.appItems = new ArrayList<AppListItemData>();
		}
		activity.appItems.addAll(page);
		activity.loadingEnabled = page.size() >= 30;
		NewGameActivity.sendListMessage(activity);
	}

	@Override
	void showRetry() {
		NewGameActivity.initFooterView(activity);
		activity.progressBar.setVisibility(View.GONE);
		if (activity.footerView.getParent() == null) {
			activity.listLayout.addView(activity.footerView);
		}
		activity.loading = false;
	}

	@Override
	Handler handler() {
		return activity.uiHandler;
	}
}
