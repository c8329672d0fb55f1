package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Shows the list as loaded so far in place of the progress.
 */
public class ClassicListUpdateTask implements TaskHandler.Task {
	private final ClassicActivity activity;

	public ClassicListUpdateTask(ClassicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void exec() {
		// the adapter is static and outlives a screen: a new screen's list gets its own
		if (ClassicActivity.listView.getAdapter() == null) {
			ClassicActivity.adapter = new AppListAdapter(activity, activity.gameList, ClassicActivity.listView);
			ClassicActivity.listView.setAdapter(ClassicActivity.adapter);
		} else {
			ClassicActivity.adapter.notifyDataSetChanged();
		}
		ClassicActivity.listView.setVisibility(View.VISIBLE);
		activity.progressBar.setVisibility(View.GONE);
		activity.isLoading = false;
	}
}
