package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Shows the list as loaded so far in place of the progress.
 */
public class ListUpdateTask implements TaskHandler.Task {
	private final CrackGameListActivty activity;

	public ListUpdateTask(CrackGameListActivty activity) {
		this.activity = activity;
	}

	@Override
	public void exec() {
		// the adapter is static and outlives a screen: a new screen's list gets its own
		if (CrackGameListActivty.listView.getAdapter() == null) {
			CrackGameListActivty.adapter = new AppListAdapter(activity, activity.gameList, CrackGameListActivty.listView);
			CrackGameListActivty.listView.setAdapter(CrackGameListActivty.adapter);
		} else {
			CrackGameListActivty.adapter.notifyDataSetChanged();
		}
		CrackGameListActivty.listView.setVisibility(View.VISIBLE);
		activity.loadingLayout.setVisibility(View.GONE);
		activity.loading = false;
	}
}
