/*
 * Runs as a TaskHandler task once the game list has loaded: it wraps the activity's gameList in a
 * new adapter, installs it on the shared static listView, swaps the progress bar for the list and
 * clears the loading flag.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Shows the loaded list in place of the progress.
 */
public class NecessaryUpdateTask implements TaskHandler.Task {
	private final NecessaryGameActivity activity;

	public NecessaryUpdateTask(NecessaryGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void exec() {
		NecessaryGameActivity.adapter = new AppListAdapter(activity, activity.gameList, NecessaryGameActivity.listView);
		NecessaryGameActivity.listView.setAdapter(NecessaryGameActivity.adapter);
		NecessaryGameActivity.listView.setVisibility(View.VISIBLE);
		activity.progressBar.setVisibility(View.GONE);
		activity.loading = false;
	}
}
