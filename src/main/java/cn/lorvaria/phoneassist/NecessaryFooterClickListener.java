package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The retry footer's button: the footer goes, the progress shows and the list is asked for again.
 */
public class NecessaryFooterClickListener implements View.OnClickListener {
	private final NecessaryGameActivity activity;

	public NecessaryFooterClickListener(NecessaryGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.container.removeView(activity.footerView);
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.loadGameList();
	}
}
