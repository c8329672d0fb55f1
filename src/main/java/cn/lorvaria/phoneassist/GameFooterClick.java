package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The retry footer's button: the footer goes, the progress shows and the list is asked for again.
 */
public class GameFooterClick implements View.OnClickListener {
	private final NewGameActivity activity;

	public GameFooterClick(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.listLayout.removeView(activity.footerView);
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.loading = true;
		activity.loadGameList();
	}
}
