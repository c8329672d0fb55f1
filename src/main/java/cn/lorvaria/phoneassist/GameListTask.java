package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Shows the list as loaded so far in place of the progress.
 */
public class GameListTask implements TaskHandler.Task {
	private final NewGameActivity activity;

	public GameListTask(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void exec() {
		// the adapter is static and outlives a screen: a new screen's list gets its own
		if (NewGameActivity.gameList.getAdapter() == null) {
			NewGameActivity.gameAdapter = new AppListAdapter(activity, activity.appItems, NewGameActivity.gameList);
			NewGameActivity.gameList.setAdapter(NewGameActivity.gameAdapter);
		} else {
			NewGameActivity.gameAdapter.notifyDataSetChanged();
		}
		NewGameActivity.gameList.setVisibility(View.VISIBLE);
		activity.progressBar.setVisibility(View.GONE);
		activity.loading = false;
	}
}
