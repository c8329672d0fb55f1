package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The refresh button loads the list again in place of the one shown.
 */
public class GameRefreshClick implements View.OnClickListener {
	private final NewGameActivity activity;

	public GameRefreshClick(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.loading) {
			return;
		}
		if (activity.appItems != null) {
			activity.appItems.clear();
		}
		activity.loading = true;
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.loadGameList();
	}
}
